/*
 * Stand-in for the Vungle mediation adapter's consent: it logs what it is given.
 */
package com.vungle.mediation;

import android.util.Log;

import com.vungle.warren.Vungle;

public class VungleConsent {
    public static void updateConsentStatus(Vungle.Consent consentStatus, String consentMessageVersion) {
        Log.d("VungleConsent", "updateConsentStatus " + consentStatus + " " + consentMessageVersion);
    }
}
