/*
 * Stand-in for the Google Mobile Ads SDK's AdapterStatus.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State {
        NOT_READY,
        READY
    }

    String getDescription();
    State getInitializationState();
    int getLatency();
}
