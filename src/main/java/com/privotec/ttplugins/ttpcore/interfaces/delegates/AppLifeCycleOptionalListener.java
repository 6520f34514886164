package com.privotec.ttplugins.ttpcore.interfaces.delegates;

import com.privotec.ttplugins.ttpcore.TTPSessionMgr;

/**
 * Hears the app's Activity pause and resume; a listener overrides only what it wants.
 */
public interface AppLifeCycleOptionalListener {
    default void onPaused() {
    }

    default void onResume(TTPSessionMgr.SessionState sessionState) {
    }
}
