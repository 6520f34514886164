/*
 * Turns rewarded interstitial callbacks into local broadcasts within the app process so that
 * native Android receivers can react. Each callback builds an Intent whose action names the event
 * and sends it through the LocalBroadcastManager of the stored Context. Readiness and shown events
 * repeat the action in a "message" extra, while the close event carries the boolean reward result
 * in "result". A failed show is reported as a close without reward.
 */
package com.privotec.ttplugins.tt_plugins_interstitials.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotec.ttplugins.tt_plugins_interstitials.TTPRewardedInterstitialDelegate;

public class TTPNativeRewardedInterstitialDelegate implements TTPRewardedInterstitialDelegate {
    private static final String TAG = TTPNativeRewardedInterstitialDelegate.class.getSimpleName();
    private Context mContext;

    public TTPNativeRewardedInterstitialDelegate(Context context) {
        mContext = context;
    }

    @Override
    public void adIsNotReady() {
        Log.d(TAG, "adIsNotReady");
        Intent intent = new Intent("rewardedInterstitialIsNotReady");
        intent.putExtra("message", "rewardedInterstitialIsNotReady");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void adIsReady() {
        Log.d(TAG, "adIsReady");
        Intent intent = new Intent("rewardedInterstitialIsReady");
        intent.putExtra("message", "rewardedInterstitialIsReady");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onShown() {
        Log.d(TAG, "onShown");
        Intent intent = new Intent("onRewardedInterstitialShown");
        intent.putExtra("message", "onRewardedInterstitialShown");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onClosedWithResult(boolean result) {
        Log.d(TAG, "onClosedWithResult");
        Intent intent = new Intent("onRewardedInterstitialClosedWithResult");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onShowFailed() {
        // Receivers get a failed show as the close action with result false, so they cannot tell
        // it apart from a close that earned no reward.
        onClosedWithResult(false);
    }
}
