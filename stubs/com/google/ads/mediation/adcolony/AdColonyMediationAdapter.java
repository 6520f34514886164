/*
 * Stand-in for the AdColony mediation adapter: it hands out the app options.
 */
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {
    private static final AdColonyAppOptions sAppOptions = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }
}
