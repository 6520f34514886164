package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * The service that the host app gets from TTPServiceManager.
 */
public interface RewardedInterstitials {
    boolean show(String location);
    boolean isReady();
}
