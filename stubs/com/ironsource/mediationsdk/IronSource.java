/*
 * Stand-in for the ironSource SDK: it logs the consent it is given.
 */
package com.ironsource.mediationsdk;

import android.util.Log;

public class IronSource {
    public static void setConsent(boolean consent) {
        Log.d("IronSource", "setConsent " + consent);
    }
}
