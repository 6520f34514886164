/*
 * Drives the plug-in end to end and prints what it sees: analytics events, the local broadcasts
 * the plug-in posts, and the results of isReady and show. The order matters: the service is
 * started, the receiver is registered, a connectivity broadcast lets an ad cache, and only then is
 * show called; a pause and resume end the run.
 */
package com.privotec.ttplugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does a host app's part: starts the plug-in on an Activity, listens to its broadcasts, and shows
 * one ad. Robolectric is the Android host; the ad SDKs behind the plug-in are the stand-ins in
 * stubs/. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedInterstitialExample {

    @Test
    public void run() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        Analytics analytics = new Analytics() {
            @Override
            public void logEvent(long targets, String eventName, JSONObject parameters, boolean timed, boolean ttpInternal) {
                System.out.println("analytics: " + eventName + " " + parameters);
            }
        };
        // testDevices is read by the plug-in at start; the test suite expects these ids to appear
        // in the MobileAds request configuration.
        JSONObject customSettings = new JSONObject("{\"testDevices\":[\"test-device-1\",\"test-device-2\"]}");
        // Only analytics is handed in. With no Unity messenger the plug-in reports its events as
        // local broadcasts, which is why the receiver below is needed.
        RewardedInterstitials rewardedInterstitials =
                TTPServiceManager.start(activity, customSettings, analytics, null, null, null, null);

        IntentFilter filter = new IntentFilter();
        filter.addAction("rewardedInterstitialIsReady");
        filter.addAction("rewardedInterstitialIsNotReady");
        filter.addAction("onRewardedInterstitialShown");
        filter.addAction("onRewardedInterstitialClosedWithResult");
        // Must go through LocalBroadcastManager, because that is where these actions are posted; a
        // receiver on the Activity's own sendBroadcast would hear nothing.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder extras = new StringBuilder();
                for (String key : intent.getExtras().keySet()) {
                    extras.append(' ').append(key).append('=').append(intent.getExtras().get(key));
                }
                System.out.println("broadcast: " + intent.getAction() + extras);
            }
        }, filter);

        // A connectivity change is what makes the plug-in cache. Idling the main looper runs the
        // receiver and any work it posts before isReady is read; without it isReady would still be
        // false.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isReady: " + rewardedInterstitials.isReady());

        // Idling after show lets the show and close callbacks run before the result is printed.
        boolean shown = rewardedInterstitials.show("level_end");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("show(\"level_end\"): " + shown);

        // The lifecycle manager registered after setup() had already resumed the Activity, so this
        // resume is the first it sees and is reported as NEW_SESSION.
        controller.pause();
        System.out.println("paused");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("resumed, isReady: " + rewardedInterstitials.isReady());
    }
}
