package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * The host app's banners, handed in at start: paused while a full-screen ad shows.
 */
public interface BannersNotifier {
    enum Action {
        PAUSE,
        RESUME
    }

    void requestBannerAction(Action action, String requester);
}
