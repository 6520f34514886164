/*
 * Stand-in for the InMobi mediation adapter's consent: it logs what it is given.
 */
package com.google.ads.mediation.inmobi;

import android.util.Log;

import org.json.JSONObject;

public class InMobiConsent {
    public static void updateGDPRConsent(JSONObject consentObject) {
        Log.d("InMobiConsent", "updateGDPRConsent " + consentObject);
    }
}
