/*
 * Stand-in for the Google Mobile Ads SDK's AdError: no ad server can be reached here.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String mMessage;

    public AdError(int code, String message, String domain) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
