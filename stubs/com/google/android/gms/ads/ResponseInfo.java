/*
 * Stand-in for the Google Mobile Ads SDK's ResponseInfo: which adapter served an ad, and the
 * response's id.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mMediationAdapterClassName;
    private final String mResponseId;

    public ResponseInfo(String mediationAdapterClassName, String responseId) {
        mMediationAdapterClassName = mediationAdapterClassName;
        mResponseId = responseId;
    }

    public String getMediationAdapterClassName() {
        return mMediationAdapterClassName;
    }

    public String getResponseId() {
        return mResponseId;
    }
}
