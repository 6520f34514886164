/*
 * Stand-in for the Mintegral SDK's factory and SDK: it logs the private info setting it is given.
 */
package com.mintegral.msdk.out;

import android.content.Context;
import android.util.Log;

public class MIntegralSDKFactory {
    private static final MIntegralSDK sMIntegralSDK = new MIntegralSDK();

    public static MIntegralSDK getMIntegralSDK() {
        return sMIntegralSDK;
    }

    public static class MIntegralSDK {
        public void setUserPrivateInfoType(Context context, String key, int status) {
            Log.d("MIntegralSDK", "setUserPrivateInfoType " + key + " " + status);
        }
    }
}
