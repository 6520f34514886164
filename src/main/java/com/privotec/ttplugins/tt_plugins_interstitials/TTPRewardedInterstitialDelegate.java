/*
 * Callbacks for a rewarded interstitial's readiness, display, reward-bearing close and failed
 * show.
 */
package com.privotec.ttplugins.tt_plugins_interstitials;

public interface TTPRewardedInterstitialDelegate {
    void adIsNotReady();
    void adIsReady();
    void onShown();
    void onClosedWithResult(boolean result);
    void onShowFailed();
}
