package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;

/**
 * The host app's Activity, which the plug-in shows its ads over.
 */
public class TTPAppInfo {
    private final Activity mActivity;

    public TTPAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
