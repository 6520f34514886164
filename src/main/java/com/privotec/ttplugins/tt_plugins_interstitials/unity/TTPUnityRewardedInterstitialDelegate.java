/*
 * Relays rewarded interstitial callbacks to the Unity side as string messages through the supplied
 * TTPUnityMessenger. Both readiness states use the "OnRewardedInterstitialReady" message and
 * differ only in a JSON "loaded" flag. The shown event sends an empty payload, and closes send
 * "shouldReward" with the result. A failed show is sent as a close with shouldReward false.
 */
package com.privotec.ttplugins.tt_plugins_interstitials.unity;

import android.util.Log;

import com.privotec.ttplugins.tt_plugins_interstitials.TTPRewardedInterstitialDelegate;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPUnityRewardedInterstitialDelegate implements TTPRewardedInterstitialDelegate {
    private static final String TAG = TTPUnityRewardedInterstitialDelegate.class.getSimpleName();
    private TTPUnityMessenger mUnityMessenger;

    public TTPUnityRewardedInterstitialDelegate(TTPUnityMessenger unityMessenger) {
        mUnityMessenger = unityMessenger;
    }

    @Override
    public void adIsNotReady() {
        Log.d(TAG, "adIsNotReady");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("loaded", false);
        } catch (JSONException e) {
        }
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialReady", jsonObj.toString());
    }

    @Override
    public void adIsReady() {
        Log.d(TAG, "adIsReady");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("loaded", true);
        } catch (JSONException e) {
        }
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialReady", jsonObj.toString());
    }

    @Override
    public void onShown() {
        Log.d(TAG, "onShown");
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialShown", "");
    }

    @Override
    public void onClosedWithResult(boolean result) {
        Log.d(TAG, "onClosedWithResult result: " + (result ? "YES" : "NO"));
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("shouldReward", result);
        } catch (JSONException e) {
        }
        mUnityMessenger.unitySendMessage("OnRewardedInterstitialClosed", jsonObj.toString());
    }

    @Override
    public void onShowFailed() {
        // Unity receives a failed show as OnRewardedInterstitialClosed with shouldReward false,
        // the same as a close that earned no reward.
        onClosedWithResult(false);
    }
}
