/*
 * Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAd: no ad server can be reached
 * here. A load answers on the main looper with an ad that the AdMob adapter served; a show plays,
 * on the main looper, a user who watches to the end: shown, one paid event, one reward, dismissed.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.UUID;

public class RewardedInterstitialAd {
    private static final long VALUE_MICROS = 25000;

    private final ResponseInfo mResponseInfo =
            new ResponseInfo(AdMobAdapter.class.getName(), UUID.randomUUID().toString());
    private FullScreenContentCallback mFullScreenContentCallback;
    private OnPaidEventListener mOnPaidEventListener;

    /**
     * The context, ad unit id and request are ignored, and the failure callback is never called.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedInterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onRewardedInterstitialAdLoaded(new RewardedInterstitialAd());
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        mFullScreenContentCallback = fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        mOnPaidEventListener = onPaidEventListener;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mFullScreenContentCallback != null) {
                    mFullScreenContentCallback.onAdShowedFullScreenContent();
                }
                if (mOnPaidEventListener != null) {
                    // Every show reports a fixed 25000 micros in USD, marked estimated; the SDK
                    // reports the served ad's real value.
                    mOnPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", VALUE_MICROS));
                }
                // The reward is always type reward with amount 1; the SDK takes these from the ad
                // unit's reward settings.
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                if (mFullScreenContentCallback != null) {
                    mFullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
