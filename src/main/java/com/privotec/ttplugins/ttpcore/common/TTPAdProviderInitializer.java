package com.privotec.ttplugins.ttpcore.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises the ad provider once per process. The first listener's initCallback starts the
 * initialisation and must call onPerformEndCallback when it ends; then every listener's
 * endCallback runs, at once for a listener that comes after that.
 */
public class TTPAdProviderInitializer {

    public interface Listener {
        void initCallback();
        void endCallback();
    }

    private static TTPAdProviderInitializer instance = null;

    private final List<Listener> mWaitingListeners = new ArrayList<>();
    private boolean mPerformed;
    private boolean mEnded;

    public static synchronized TTPAdProviderInitializer getInstance() {
        if (instance == null) {
            instance = new TTPAdProviderInitializer();
        }
        return instance;
    }

    private TTPAdProviderInitializer() {
    }

    public void performOnce(Listener listener) {
        boolean endNow;
        boolean initNow = false;
        synchronized (this) {
            endNow = mEnded;
            if (!endNow) {
                mWaitingListeners.add(listener);
                initNow = !mPerformed;
                mPerformed = true;
            }
        }
        if (endNow) {
            listener.endCallback();
        } else if (initNow) {
            listener.initCallback();
        }
    }

    public void onPerformEndCallback() {
        List<Listener> listeners;
        synchronized (this) {
            mEnded = true;
            listeners = new ArrayList<>(mWaitingListeners);
            mWaitingListeners.clear();
        }
        for (Listener listener : listeners) {
            listener.endCallback();
        }
    }
}
