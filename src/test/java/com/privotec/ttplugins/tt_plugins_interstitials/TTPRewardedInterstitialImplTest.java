/*
 * Each test starts the plug-in through TTPServiceManager with a FakeHost that plays every host
 * service at once, triggers caching with a connectivity broadcast, and checks the outcome through
 * recorded local broadcasts, FakeHost's analytics events, the MobileAds request configuration and
 * the popup and banner calls. The main looper must be idled after each trigger, because results
 * arrive through posted work. Reflection reaches private members: the statics reset in setUp and
 * addExtrasToRequest.
 */
package com.privotec.ttplugins.tt_plugins_interstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.BannersNotifier;
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the plug-in as a host app does: started through TTPServiceManager on a Robolectric
 * Activity, with the ad SDK stand-ins behind it and fakes of the services the host hands in.
 */
@RunWith(RobolectricTestRunner.class)
public class TTPRewardedInterstitialImplTest {
    /**
     * The four actions the plug-in posts through LocalBroadcastManager when no Unity messenger is
     * handed in.
     */
    private static final String READY = "rewardedInterstitialIsReady";
    private static final String NOT_READY = "rewardedInterstitialIsNotReady";
    private static final String SHOWN = "onRewardedInterstitialShown";
    private static final String CLOSED = "onRewardedInterstitialClosedWithResult";

    private ActivityController<Activity> controller;
    private Activity activity;
    private FakeHost host;
    /**
     * Every intent the receiver gets, in arrival order; actions() reduces it to action names.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // One per process: each test starts as a fresh process would.
        setStatic(TTPAdProviderInitializer.class, "instance", null);
        setStatic(TTPForwardConsentRewardedInter.class, "instance", null);
        // Reset as well, so the adapters-loaded check in the consent test cannot pass on a flag
        // left by an earlier test.
        setStatic(TTPUtils.class, "sAdditionalAdaptersEnabled", false);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        host = new FakeHost();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {READY, NOT_READY, SHOWN, CLOSED}) {
            filter.addAction(action);
        }
        // Registered before any start call, so no broadcast from the plug-in is missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * FakeHost is always handed in as analytics, popup manager and banners; as privacy settings
     * and Unity messenger only when asked, and null otherwise. Calling this again in one test
     * starts another instance on the same Activity.
     */
    private TTPRewardedInterstitialImpl start(boolean withPrivacy, boolean withUnity) throws Exception {
        JSONObject settings = new JSONObject("{\"testDevices\":[\"device-1\",\"device-2\"]}");
        return (TTPRewardedInterstitialImpl) TTPServiceManager.start(activity, settings, host, host,
                withPrivacy ? host : null, host, withUnity ? host : null);
    }

    private void connectivityChanged() {
        // Delivered to receivers on the Activity's context; idling runs them and whatever caching
        // they start.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling runs the show and close callbacks; the extra second of looper time also lets delayed
     * work run, which the tests rely on for the next ad to cache and announce READY.
     */
    private void showAndRecache(TTPRewardedInterstitialImpl impl) {
        assertTrue(impl.show("level_end"));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void nativeDelegateBroadcastsEachEventWithoutUnityMessenger() throws Exception {
        // Without a Unity messenger the whole cycle is broadcast: READY on caching, NOT_READY as
        // the shown ad is used up, SHOWN, CLOSED with result true because the reward was earned,
        // then READY for the next ad.
        TTPRewardedInterstitialImpl impl = start(false, false);
        connectivityChanged();
        showAndRecache(impl);

        assertEquals(Arrays.asList(READY, NOT_READY, SHOWN, CLOSED, READY), actions());
        assertTrue(broadcasts.get(3).getBooleanExtra("result", false));
        assertTrue(host.unityMessages.isEmpty());
    }

    @Test
    public void unityDelegateSendsMessagesWithUnityMessenger() throws Exception {
        // The same cycle arrives as Unity messages with JSON bodies; a messenger replaces the
        // broadcasts rather than adding to them. No extra idle time, so no second ready message.
        TTPRewardedInterstitialImpl impl = start(false, true);
        connectivityChanged();
        assertTrue(impl.show("level_end"));
        idle();

        assertEquals(Arrays.asList(
                "OnRewardedInterstitialReady {\"loaded\":true}",
                "OnRewardedInterstitialReady {\"loaded\":false}",
                "OnRewardedInterstitialShown ",
                "OnRewardedInterstitialClosed {\"shouldReward\":true}"), host.unityMessages);
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void setUpWritesRequestFlagsThenInitialisesAndCaches() throws Exception {
        // Worked cases for the request tags: PA with no audience mode gives both FALSE;
        // MIXED_CHILDREN with UA gives both TRUE; CHILDREN with NE gives child-directed TRUE and
        // under-age FALSE. Each start rewrites the process-wide configuration, so each check reads
        // the latest start.
        host.consent = ConsentType.PA;
        start(true, false);
        assertFlags(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        assertEquals(Arrays.asList("device-1", "device-2"), MobileAds.getRequestConfiguration().getTestDeviceIds());
        // Checked after the first start only; the later starts are checked for their flags alone.
        connectivityChanged();
        assertEquals(Arrays.asList(READY), actions());

        host.audienceMode = AudienceMode.MIXED_CHILDREN;
        host.consent = ConsentType.UA;
        start(true, false);
        assertFlags(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
        host.audienceMode = AudienceMode.CHILDREN;
        host.consent = ConsentType.NE;
        start(true, false);
        assertFlags(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
    }

    private void assertFlags(int childDirected, int underAge) {
        assertEquals(childDirected, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertEquals(underAge, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
    }

    @Test
    public void consentIsForwardedToEveryNetworkOncePerFlag() throws Exception {
        // Without privacy settings, consent is forwarded at start to each of the ten networks, in
        // the same order as TTPUtils.AD_NETWORK_NAMES, with personalised ads off.
        start(false, false);
        List<String> networks = new ArrayList<>();
        for (JSONObject parameters : host.events("forwardConsentMode")) {
            networks.add(parameters.getString("adNetwork"));
            assertFalse(parameters.getBoolean("requestPersonalizedAds"));
        }
        assertEquals(Arrays.asList("applovin", "ironsource", "vungle", "unityads", "mopub", "mintegral",
                "adcolony", "inmobi", "chartboost", "admob"), networks);

        // Repeating the flags already forwarded adds nothing (still 10); changing the first two
        // flags forwards to all ten again, 20 in all, the last with personalised ads on.
        TTPForwardConsentRewardedInter.sharedInstance().setConsent(activity, false, true, "2", true, host);
        assertEquals(10, host.events("forwardConsentMode").size());
        TTPForwardConsentRewardedInter.sharedInstance().setConsent(activity, true, false, null, true, host);
        assertEquals(20, host.events("forwardConsentMode").size());
        assertTrue(host.events("forwardConsentMode").get(19).getBoolean("requestPersonalizedAds"));
    }

    @Test
    public void cachingFollowsConnectivity() throws Exception {
        start(false, false);
        connectivityChanged();
        assertEquals(1, host.events("Rewarded Ads Ad Is Ready").size());
        assertTrue(host.events("Rewarded Ads Ad Is Ready").get(0).getBoolean("Ad Is Ready"));
        assertEquals("admob", host.events("Rewarded Ads Ad Is Ready").get(0).getString("adProvider"));

        // A cached ad is announced again without a new load.
        connectivityChanged();
        assertEquals(1, host.events("Rewarded Ads Ad Is Ready").size());

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network TTPUtils.isNetworkAvailable returns false, and the next change
        // reports NOT_READY instead of loading.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        connectivityChanged();
        assertEquals(Arrays.asList(READY, READY, NOT_READY), actions());
    }

    @Test
    public void requestExtrasFollowPrivacySettings() throws Exception {
        // Worked cases for the AdMob network extras: no privacy settings gives no bundle; PA gives
        // none; UA gives npa=1; a CCPA jurisdiction alone gives none again; adding do-not-sell
        // gives rdp=1 and no npa, though UA is still set. The host fields are read at each call,
        // so no restart is needed between cases.
        TTPRewardedInterstitialImpl withoutPrivacy = start(false, false);
        assertNull(extras(withoutPrivacy));

        TTPRewardedInterstitialImpl impl = start(true, false);
        host.consent = ConsentType.PA;
        assertNull(extras(impl));
        host.consent = ConsentType.UA;
        assertEquals("1", extras(impl).getString("npa"));
        host.ccpaJurisdiction = true;
        assertNull(extras(impl));
        host.ccpaDoNotSell = true;
        assertEquals("1", extras(impl).getString("rdp"));
        assertNull(extras(impl).getString("npa"));
    }

    private Bundle extras(TTPRewardedInterstitialImpl impl) throws Exception {
        // Private, so reached by reflection; the AdMobAdapter bundle of the returned request is
        // null when no extras were added.
        Method addExtrasToRequest = TTPRewardedInterstitialImpl.class.getDeclaredMethod("addExtrasToRequest");
        addExtrasToRequest.setAccessible(true);
        return ((AdRequest) addExtrasToRequest.invoke(impl)).getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void isReadyNeedsACachedAdThatThePopupManagerAllows() throws Exception {
        // Before caching, isReady and show both fail. Once cached, isReady also asks the popup
        // manager; a refusal makes show fail with no popup or banner call at all.
        TTPRewardedInterstitialImpl impl = start(false, false);
        assertFalse(impl.isReady());
        assertFalse(impl.show("level_end"));
        connectivityChanged();
        assertTrue(impl.isReady());

        host.popupAllows = false;
        assertFalse(impl.isReady());
        assertFalse(impl.show("level_end"));
        assertTrue(host.popupCalls.isEmpty());
    }

    @Test
    public void showRewardsLogsRevenueAndCachesAgain() throws Exception {
        TTPRewardedInterstitialImpl impl = start(false, false);
        connectivityChanged();
        // Counted first so that only this view's events are compared.
        int before = host.eventNames.size();
        showAndRecache(impl);

        assertEquals(Arrays.asList("adShowOld", "adShow", "adShow", "Rewarded Ads View", "ttpPaidEventTriggered",
                "Rewarded Ads Reward Achieved", "Rewarded Ads Complete View", "adClosed",
                "Rewarded Ads Ad Is Ready"), host.eventNames.subList(before, host.eventNames.size()));
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", host.events("adShow").get(0).getString("network"));
        assertEquals("level_end", host.events("Rewarded Ads View").get(0).getString("location"));
        assertEquals("1", host.events("Rewarded Ads View").get(0).getString("Times Per Session"));
        // Revenue 0.025 in USD at estimated precision, the name convertPrecisionType gives
        // ESTIMATED.
        JSONObject paid = host.events("ttpPaidEventTriggered").get(0);
        assertEquals(0.025, paid.getDouble("ilrd_publisher_revenue"), 1e-9);
        assertEquals("USD", paid.getString("ilrd_currency"));
        assertEquals("estimated", paid.getString("ilrd_precision"));
        // The ad is bracketed: banners pause after onShow and resume after onClose.
        assertEquals(Arrays.asList("onRequestShow", "onShow", "PAUSE", "onClose", "RESUME"), host.popupCalls);
        assertTrue(impl.isReady());
    }

    @Test
    public void timesPerSessionTurnsTenPlusAtTheTenthView() throws Exception {
        // Times Per Session counts views as a string: the ninth view reports 9 and the tenth 10+.
        TTPRewardedInterstitialImpl impl = start(false, false);
        connectivityChanged();
        for (int view = 0; view < 10; view++) {
            showAndRecache(impl);
        }
        List<JSONObject> views = host.events("Rewarded Ads View");
        assertEquals("9", views.get(8).getString("Times Per Session"));
        assertEquals("10+", views.get(9).getString("Times Per Session"));
    }

    @Test
    public void closeWithoutRewardAndFailedShowCloseWithFalse() throws Exception {
        TTPRewardedInterstitialImpl impl = start(false, false);
        connectivityChanged();
        // Callbacks are driven directly: a dismiss with no reward between closes with result
        // false, and a failed show also closes with false; neither logs a reward.
        impl.fullScreenContentCallback.onAdShowedFullScreenContent();
        impl.fullScreenContentCallback.onAdDismissedFullScreenContent();
        impl.fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(0, "failed", "test"));
        idle();

        assertEquals(Arrays.asList(READY, SHOWN, CLOSED, CLOSED), actions());
        assertFalse(broadcasts.get(2).getBooleanExtra("result", true));
        assertFalse(broadcasts.get(3).getBooleanExtra("result", true));
        assertTrue(host.events("Rewarded Ads Reward Achieved").isEmpty());
    }

    @Test
    public void failedLoadThenPauseHoldsCachingUntilResume() throws Exception {
        TTPRewardedInterstitialImpl impl = start(false, false);
        // A failed load reports NOT_READY and logs Ad Is Ready as false. While the Activity is
        // paused a connectivity change does not cache; the resume is what starts the next load.
        impl.rewardedInterstitialAdLoadCallback.onRewardedInterstitialAdFailedToLoad(new LoadAdError(3, "no fill", "test"));
        idle();
        assertEquals(Arrays.asList(NOT_READY), actions());
        assertFalse(host.events("Rewarded Ads Ad Is Ready").get(0).getBoolean("Ad Is Ready"));

        controller.pause();
        connectivityChanged();
        assertFalse(impl.isReady());

        controller.resume();
        idle();
        assertTrue(impl.isReady());
    }

    @Test
    public void consentUnknownHoldsSetUpUntilConsentUpdate() throws Exception {
        // With UNKNOWN consent set-up waits: an update that is still unknown forwards and caches
        // nothing, yet already loads the additional adapters. The update to PA forwards to all ten
        // networks and caches, and the adapters are loaded once in total, counted from the
        // TTPBreadCrumbs log.
        host.consent = ConsentType.UNKNOWN;
        TTPRewardedInterstitialImpl impl = start(true, false);
        connectivityChanged();
        host.listener.onConsentUpdate();
        idle();
        assertTrue(host.events("forwardConsentMode").isEmpty());
        assertFalse(impl.isReady());
        assertTrue(TTPUtils.isAdditionalAdaptersEnabled());

        host.consent = ConsentType.PA;
        host.listener.onConsentUpdate();
        idle();
        assertEquals(10, host.events("forwardConsentMode").size());
        assertTrue(impl.isReady());
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTPBreadCrumbs")) {
            loads += item.msg.startsWith("TTPUtils:loadAdditionalAdapters") ? 1 : 0;
        }
        assertEquals(1, loads);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself; passing null as the target
        // works because these fields are static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Every service a host can hand in, recording what it hears. */
    private static class FakeHost implements Analytics, PopupMgr, PrivacySettings, TTIDProvider, BannersNotifier,
            TTPUnityMessenger {
        /**
         * Parallel to eventParameters: index i of one matches index i of the other, which
         * events(name) relies on.
         */
        final List<String> eventNames = new ArrayList<>();
        final List<JSONObject> eventParameters = new ArrayList<>();
        final List<String> unityMessages = new ArrayList<>();
        /**
         * Popup calls and banner actions share one list, so their relative order can be asserted.
         */
        final List<String> popupCalls = new ArrayList<>();
        /**
         * NE by default; audienceMode stays null unless a test sets it.
         */
        ConsentType consent = ConsentType.NE;
        AudienceMode audienceMode;
        boolean ccpaJurisdiction;
        boolean ccpaDoNotSell;
        boolean popupAllows = true;
        /**
         * Kept from registerToTTID so a test can fire onConsentUpdate itself; only the last
         * registration is kept.
         */
        TTIDProvider.Listener listener;

        List<JSONObject> events(String name) {
            List<JSONObject> events = new ArrayList<>();
            for (int index = 0; index < eventNames.size(); index++) {
                if (name.equals(eventNames.get(index))) {
                    events.add(eventParameters.get(index));
                }
            }
            return events;
        }

        @Override
        public void logEvent(long targets, String eventName, JSONObject parameters, boolean timed, boolean ttpInternal) {
            eventNames.add(eventName);
            eventParameters.add(parameters);
        }

        @Override
        public boolean shouldShow(TTPsourceType sourceType) {
            return popupAllows;
        }

        @Override
        public void onRequestShow(TTPsourceType sourceType) {
            popupCalls.add("onRequestShow");
        }

        @Override
        public void onShow(TTPsourceType sourceType) {
            popupCalls.add("onShow");
        }

        @Override
        public void onClose(TTPsourceType sourceType) {
            popupCalls.add("onClose");
        }

        @Override
        public void onShowFailed(TTPsourceType sourceType) {
            popupCalls.add("onShowFailed");
        }

        @Override
        public void requestBannerAction(Action action, String requester) {
            popupCalls.add(action.name());
        }

        @Override
        public AudienceMode getAudienceMode() {
            return audienceMode;
        }

        @Override
        public ConsentType getConsent() {
            return consent;
        }

        @Override
        public String getVersion() {
            // The same version the repeated setConsent call in the consent test passes.
            return "2";
        }

        @Override
        public boolean isCcpaJurisdiction() {
            return ccpaJurisdiction;
        }

        @Override
        public boolean isCcpaDoNotSellMode() {
            return ccpaDoNotSell;
        }

        @Override
        public void registerToTTID(TTIDProvider.Listener listener) {
            this.listener = listener;
        }

        @Override
        public void unitySendMessage(String methodName, String message) {
            unityMessages.add(methodName + " " + message);
        }
    }
}
