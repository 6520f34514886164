/*
 * Stand-in for the AppLovin SDK's privacy settings: it logs what it is given.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static final String TAG = "AppLovinPrivacySettings";

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.d(TAG, "setHasUserConsent " + hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.d(TAG, "setIsAgeRestrictedUser " + isAgeRestrictedUser);
    }
}
