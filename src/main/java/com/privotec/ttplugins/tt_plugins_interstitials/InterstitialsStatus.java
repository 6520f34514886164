package com.privotec.ttplugins.tt_plugins_interstitials;

/**
 * Where the one rewarded interstitial stands: see TTPRewardedInterstitialImpl.
 */
enum InterstitialsStatus {
    NotCached,
    Caching,
    Cached,
    Showing
}
