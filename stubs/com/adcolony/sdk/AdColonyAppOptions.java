/*
 * Stand-in for the AdColony SDK's AdColonyAppOptions: it logs the GDPR options it is given.
 */
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyAppOptions {
    private static final String TAG = "AdColonyAppOptions";

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        Log.d(TAG, "setGDPRConsentString " + consentString);
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        Log.d(TAG, "setGDPRRequired " + required);
        return this;
    }
}
