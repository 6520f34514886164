/*
 * Registers itself with the Application when built, then filters every Activity callback down to
 * the one Activity it was given and turns that Activity's resumes and pauses into listener calls,
 * in registration order. The first resume it sees is reported as NEW_SESSION and each later one as
 * CONTINUED_SESSION.
 */
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the host app's Activity and tells registered listeners when it pauses and resumes.
 */
public class TTPAppLifeCycleMgr implements Application.ActivityLifecycleCallbacks {
    private final Activity mActivity;
    private final List<AppLifeCycleOptionalListener> mListeners = new ArrayList<>();
    /**
     * Set by the first resume of mActivity and never cleared, so only that resume counts as a new
     * session.
     */
    private boolean mResumedBefore;

    public TTPAppLifeCycleMgr(Activity activity) {
        mActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void register(AppLifeCycleOptionalListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Callbacks arrive for every Activity in the Application; any other Activity is ignored by
        // identity, not by class.
        if (activity != mActivity) {
            return;
        }
        // Chosen before the flag is set, so on the first resume it still reads false and gives
        // NEW_SESSION.
        TTPSessionMgr.SessionState sessionState = mResumedBefore ? TTPSessionMgr.SessionState.CONTINUED_SESSION
                : TTPSessionMgr.SessionState.NEW_SESSION;
        mResumedBefore = true;
        for (AppLifeCycleOptionalListener listener : mListeners) {
            listener.onResume(sessionState);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity != mActivity) {
            return;
        }
        for (AppLifeCycleOptionalListener listener : mListeners) {
            listener.onPaused();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
