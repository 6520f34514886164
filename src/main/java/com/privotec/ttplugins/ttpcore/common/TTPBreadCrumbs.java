package com.privotec.ttplugins.ttpcore.common;

import android.util.Log;

/**
 * Leaves a trail of what the plug-in did in the log, to read back after a fault.
 */
public class TTPBreadCrumbs {
    private static final String TAG = TTPBreadCrumbs.class.getSimpleName();

    public static void writeBreadCrumb(String breadCrumb) {
        Log.i(TAG, breadCrumb);
    }
}
