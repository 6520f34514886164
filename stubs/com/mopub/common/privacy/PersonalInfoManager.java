/*
 * Stand-in for the MoPub SDK's PersonalInfoManager: it logs the consent it is given.
 */
package com.mopub.common.privacy;

import android.util.Log;

public class PersonalInfoManager {
    public void grantConsent() {
        Log.d("PersonalInfoManager", "grantConsent");
    }

    public void revokeConsent() {
        Log.d("PersonalInfoManager", "revokeConsent");
    }
}
