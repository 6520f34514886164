/*
 * Loads and shows one AdMob rewarded interstitial at a time, and reports each stage to delegates
 * and analytics. The constructor gathers services, builds the delegate list, reads test device
 * ids, listens for connectivity changes and calls initAdmob. Once consent is known, initAdmob
 * applies the consent flags and starts the SDK, and the end callback then reaches handleCaching,
 * which calls cacheAd. mStatus moves NotCached, Caching, Cached, Showing, then back to NotCached,
 * and a new load starts only from NotCached. A failed load retries after a delay while the app is
 * in the foreground, and every dismissal schedules a re-cache one second later.
 */
package com.privotec.ttplugins.tt_plugins_interstitials;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.privotec.ttplugins.tt_plugins_interstitials.android.TTPNativeRewardedInterstitialDelegate;
import com.privotec.ttplugins.tt_plugins_interstitials.unity.TTPUnityRewardedInterstitialDelegate;
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.TTPSessionMgr;
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.BannersNotifier;
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider;
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the rewarded-interstitial service, as a TTID listener, and as the reward listener passed
 * to RewardedInterstitialAd.show, so onUserEarnedReward fires on this object.
 */
public class TTPRewardedInterstitialImpl  implements RewardedInterstitials, TTIDProvider.Listener, OnUserEarnedRewardListener {

    private static final String TAG = TTPRewardedInterstitialImpl.class.getSimpleName();
    private static final String ADMOB_KEY = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Key of the optional JSON array of test device ids in the customSettings passed to the
     * constructor.
     */
    private static final String TEST_DEVICES = "testDevices";
    /**
     * Milliseconds to wait before handleCaching runs again after a failed load (30000 ms = 30 s).
     */
    private static final long INTERSTITIAL_CACHING_DELAY = 30000;

    /**
     * Filled once in the constructor and handed to setTestDeviceIds on every setGlobalConsentFlags
     * call.
     */
    private final List<String> mTestDevices = new ArrayList<>();
    private final String mKey;

    /**
     * Holds the pending retry after a failed load, or null; onPaused and each new failure cancel
     * it, so at most one retry is queued.
     */
    private Timer mTimer = null;
    /**
     * Starts false and is written only by the connectivity receiver, so handleCaching loads
     * nothing until that receiver has reported a connection.
     */
    private boolean mConnected;
    private boolean mApplicationInBG;
    /**
     * Set by onUserEarnedReward during a show and cleared when a show starts and after dismissAds
     * reports it to listeners.
     */
    private boolean mRewarded;

    /**
     * Per-instance counts of views and rewards, used for the "Times Per Session" analytics value.
     */
    private int viewCounter = 0;
    private int rewardCounter = 0;
    /**
     * mAdNetwork is the converted mediation adapter name of the last loaded ad; mAdId is a fresh
     * UUID made for each load request.
     */
    private String mAdNetwork, mAdId;

    private RewardedInterstitialAd mRewardedInterstitialAd;
    private String mLocation;
    /**
     * Load state; most writes happen inside synchronized(this) because callbacks arrive on the UI
     * thread, on Timer threads and from the receiver.
     */
    private InterstitialsStatus mStatus;
    /**
     * Notified in insertion order: first the Unity or native delegate, then the internal delegate
     * that drives the popup manager and banners.
     */
    private List<TTPRewardedInterstitialDelegate> mListeners;

    @Nullable
    private final PopupMgr mPopupMgr;
    @Nullable
    private final PrivacySettings mPrivacySettings;
    private final TTPAppInfo mAppInfo;
    @Nullable
    private final Analytics mAnalytics;
    private BannersNotifier mBannersNotifier;

    /**
     * Any service can be missing except TTPAppLifeCycleMgr and TTPAppInfo, which are dereferenced
     * directly; the rest are null-checked before use.
     */
    public TTPRewardedInterstitialImpl(TTPServiceManager.ServiceMap services, JSONObject customSettings) {
        Log.d(TAG, "Rewarded Interstitials start.");

        TTPAppLifeCycleMgr appLifeCycleMgr = (TTPAppLifeCycleMgr) services.getService(TTPAppLifeCycleMgr.class);
        appLifeCycleMgr.register(new AppLifeCycleOptionalListener() {
            @Override
            public void onResume(TTPSessionMgr.SessionState sessionState) {
                // On resume the app counts as foreground again and a load is attempted if none is
                // cached or in progress.
                mApplicationInBG = false;
                Log.d(TAG, "onResume");
                handleCaching();
            }

            @Override
            public void onPaused() {
                // Marking the app as background stops handleCaching and the failure-retry
                // scheduling; cancelling the timer drops any retry already queued.
                mApplicationInBG = true;
                if (mTimer!=null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });

        mBannersNotifier = (BannersNotifier)services.getService(BannersNotifier.class);
        mAnalytics = (Analytics)services.getService(Analytics.class);
        mAppInfo = (TTPAppInfo)services.getService(TTPAppInfo.class);
        mPopupMgr = (PopupMgr)services.getService(PopupMgr.class);
        mPrivacySettings = (PrivacySettings) services.getService(PrivacySettings.class);
        // Registration goes through the TTIDProvider view of the privacy service, so the cast
        // requires that service to implement TTIDProvider.
        if (mPrivacySettings != null) {
            ((TTIDProvider) mPrivacySettings).registerToTTID(this);
        }

        mListeners = new ArrayList<>();
        TTPUnityMessenger ttpUnityMessenger = (TTPUnityMessenger) services.getService(TTPUnityMessenger.class);
        // Delegate choice depends only on whether a TTPUnityMessenger service exists; without it
        // the native delegate is bound to the current activity.
        if(ttpUnityMessenger != null) {
            mListeners.add(new TTPUnityRewardedInterstitialDelegate(ttpUnityMessenger));
        }
        else {
            mListeners.add(new TTPNativeRewardedInterstitialDelegate(mAppInfo.getActivity()));
        }

        // popupMgr
        mListeners.add(new TTPRewardedInterstitialDelegate() {
            @Override
            public void onShown() {
                // Showing an ad notifies the popup manager and pauses banners, and closing or
                // failing to show resumes them, so these calls must stay paired.
                if (mPopupMgr != null)
                    mPopupMgr.onShow(TTPsourceType.TTP_INTERSTITIAL);

                if (mBannersNotifier != null)
                    mBannersNotifier.requestBannerAction(BannersNotifier.Action.PAUSE, TTPRewardedInterstitialImpl.this.getClass().getSimpleName());
            }

            @Override
            public void onClosedWithResult(boolean rewarded) {
                if (mPopupMgr != null)
                    mPopupMgr.onClose(TTPsourceType.TTP_INTERSTITIAL);

                if (mBannersNotifier != null)
                    mBannersNotifier.requestBannerAction(BannersNotifier.Action.RESUME, TTPRewardedInterstitialImpl.this.getClass().getSimpleName());
            }

            @Override
            public void onShowFailed() {
                if (mPopupMgr != null)
                    mPopupMgr.onShowFailed(TTPsourceType.TTP_INTERSTITIAL);

                if (mBannersNotifier != null)
                    mBannersNotifier.requestBannerAction(BannersNotifier.Action.RESUME, TTPRewardedInterstitialImpl.this.getClass().getSimpleName());
            }

            @Override
            public void adIsNotReady() {
            }

            @Override
            public void adIsReady() {
            }
        });

        mKey = ADMOB_KEY;
        Log.v(TAG, "initRewardedInterstitialService:key="+ mKey);

        mStatus = InterstitialsStatus.NotCached;
        mApplicationInBG = false;
        JSONArray testDevices = null;
        if (customSettings!=null) {
            testDevices = customSettings.optJSONArray(TEST_DEVICES);
        }
        if (testDevices != null) {
            // Entries that come back null are skipped, so a missing array, or one with no usable
            // entries, leaves mTestDevices empty.
            for (int index=0;index<testDevices.length();index++) {
                String deviceId = testDevices.optString(index, null);
                if(deviceId!=null) {
                    mTestDevices.add(deviceId);
                }
            }
        }

        // On each connectivity change: when connected, a cached ad is re-announced as ready and
        // otherwise a load is attempted; when disconnected, listeners hear adIsNotReady while
        // mStatus and any cached ad stay untouched.
        mAppInfo.getActivity().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.getActivity());
                Log.d(TAG, "onConnectivityChanged:: connected - "+mConnected);
                if (mConnected) {
                    if(mRewardedInterstitialAd != null && mStatus ==  InterstitialsStatus.Cached) {
                        for (TTPRewardedInterstitialDelegate listener : mListeners) {
                            listener.adIsReady();
                        }
                    }
                    else {
                        handleCaching();
                    }
                }else {
                    for (TTPRewardedInterstitialDelegate listener: mListeners) {
                        listener.adIsNotReady();
                    }
                }
            }
        }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // initAdmob returns at once while consent is UNKNOWN; in that case onConsentUpdate is what
        // later starts the SDK and caching.
        initAdmob();
    }

    /**
     * Pushes global AdMob request settings from the privacy service, then forwards consent through
     * TTPForwardConsentRewardedInter. Child-directed is set for CHILDREN or MIXED_CHILDREN
     * audiences, and under-age-of-consent is set for consent UA. Without privacy settings both
     * stay FALSE.
     */
    private void setGlobalConsentFlags() {
        int tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
        if((mPrivacySettings!=null) && (mPrivacySettings.getAudienceMode() == AudienceMode.CHILDREN || mPrivacySettings.getAudienceMode() == AudienceMode.MIXED_CHILDREN) ) {
            tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
        }

        int tagForUnderAgeOfConsent = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE;
        if((mPrivacySettings!=null) && mPrivacySettings.getConsent() == ConsentType.UA) {
            Log.v(TAG, "addExtrasToRequest tagForUnderAgeOfConsent - YES");
            tagForUnderAgeOfConsent = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE;
        }

        Log.v(TAG, "addExtrasToRequest tagForChildDirectedTreatment "+((tagForChildDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE ) ? "YES" : "NO"));
        // Builds on the current global configuration, so settings made elsewhere are kept and only
        // these three are replaced.
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                        .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                        .setTestDeviceIds(mTestDevices)
                        .build());

        Log.v(TAG, "addExtrasToRequest tagForChildDirectedTreatment "+((tagForChildDirectedTreatment == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE ) ? "YES" : "NO"));

        // gotConsent is true for NE or PA consent. isConsentRequired is true for any consent other
        // than NE. With no privacy settings, both are false and version is null.
        boolean gotConsent = ((mPrivacySettings!=null) && (mPrivacySettings.getConsent() == ConsentType.NE || mPrivacySettings.getConsent() == ConsentType.PA));
        String version = (mPrivacySettings!=null) ? mPrivacySettings.getVersion() : null;
        boolean isConsentRequired = ((mPrivacySettings!=null) && (mPrivacySettings.getConsent() != ConsentType.NE));
        TTPForwardConsentRewardedInter.sharedInstance().setConsent(mAppInfo.getActivity(), gotConsent, tagForUnderAgeOfConsent == RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, version, isConsentRequired, mAnalytics);
    }

    /**
     * Bails out while consent is UNKNOWN. Otherwise it re-applies consent flags on every call and
     * hands the shared TTPAdProviderInitializer a listener: initCallback starts MobileAds and
     * reports completion through onPerformEndCallback, and endCallback is where this class begins
     * caching.
     */
    private void initAdmob() {

        if((mPrivacySettings!=null) && mPrivacySettings.getConsent() == ConsentType.UNKNOWN) {
            return;
        }

        Log.d(TAG, "initAdmob");
        setGlobalConsentFlags();

        // init AdMob
        TTPAdProviderInitializer initializer = TTPAdProviderInitializer.getInstance();
        initializer.performOnce(new TTPAdProviderInitializer.Listener() {

            @Override
            public void initCallback() {
                Log.d(TAG, "initAdmob");
                MobileAds.initialize(mAppInfo.getActivity(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        StringBuilder log = new StringBuilder();

                        Log.d(TAG, "initAdmob: AdMob initialization complete");
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        // Adapter statuses are only collected into a log string; a null status
                        // entry is skipped.
                        for(String adapterName : statusMap.keySet()) {
                            AdapterStatus adapterStatus = statusMap.get(adapterName);
                            if(adapterStatus == null) {
                                continue;
                            }
                            log.append("Adapter:").append(adapterName).append(", status: ").append(adapterStatus.getDescription()).append(" state: ").append(adapterStatus.getInitializationState().toString()).append(" latency : ").append(adapterStatus.getLatency()).append('\n');
                        }
                        Log.d(TAG, "initAdmob: AdMob initialization complete. Adapter Statuses: "+log.toString());
                        TTPAdProviderInitializer.getInstance().onPerformEndCallback();
                    }
                });
            }

            @Override
            public void endCallback() {
                handleCaching();
            }
        });
    }

    /**
     * Builds the per-request AdRequest. Under CCPA jurisdiction or do-not-sell mode the key is
     * "rdp" and personalization is off only in do-not-sell mode. Otherwise the key is "npa" and
     * personalization is allowed only for consent NE or PA. Example: CCPA jurisdiction without
     * do-not-sell attaches no extras, while consent UA outside CCPA attaches npa=1. With no
     * privacy settings no extras bundle is added.
     */
    private AdRequest addExtrasToRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        String key = "";
        boolean personalizedAdsAllowed = true;
        if(mPrivacySettings!=null)
        {
            if( mPrivacySettings.isCcpaJurisdiction()||mPrivacySettings.isCcpaDoNotSellMode()  )
            {
                key = "rdp";
                personalizedAdsAllowed = !mPrivacySettings.isCcpaDoNotSellMode();
            } else {
                personalizedAdsAllowed = (mPrivacySettings.getConsent() == ConsentType.NE || mPrivacySettings.getConsent() == ConsentType.PA);
                key = "npa";
            }
        }

        Bundle extras = null;
        if(!personalizedAdsAllowed) {
            extras = new Bundle();
            Log.v(TAG, "addExtrasToRequest "+key+" - 1");
            extras.putString(key, "1");
        }

        if(extras!=null) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return adRequestBuilder.build();
    }

    /**
     * Moves to Caching before the key check, which keeps handleCaching from starting a second load
     * while this one is pending.
     */
    private void cacheAd() {
        Log.d(TAG, "cacheAd");
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialImpl::cacheAd");
        mStatus = InterstitialsStatus.Caching;
        final AdRequest adRequest = addExtrasToRequest();
        if(mKey == null || mKey.isEmpty()) {
            Log.d(TAG, "Missing interstitial key - ad will not load");
        } else {
            // RewardedInterstitialAd.load is posted to the UI thread because callers include the
            // Timer thread and the connectivity receiver.
            mAppInfo.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    RewardedInterstitialAd.load(mAppInfo.getActivity(), mKey, adRequest, rewardedInterstitialAdLoadCallback);
                    // A new UUID per load request becomes the "Unique Ad ID" reported by every
                    // analytics event about this ad.
                    mAdId = UUID.randomUUID().toString();
                }
            });
        }
    }

    /**
     * Receives load results. Success stores the ad, wires the paid and full-screen callbacks,
     * marks Cached and tells listeners adIsReady. Failure clears the ad, marks NotCached, tells
     * listeners adIsNotReady and, in the foreground only, schedules a single retry.
     */
    RewardedInterstitialAdLoadCallback rewardedInterstitialAdLoadCallback = new RewardedInterstitialAdLoadCallback() {
        @Override
        public void onRewardedInterstitialAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            ResponseInfo responseInfo = rewardedInterstitialAd.getResponseInfo();
            // A null ResponseInfo passes a null adapter name to convertAdMobMedName.
            String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            mAdNetwork = TTPUtils.convertAdMobMedName(adapterClassName);

            Log.d(TAG, "onRewardedInterstitialAdLoaded:adNetwork="+mAdNetwork);
            TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialImpl:onRewardedInterstitialAdLoaded:adNetwork="+mAdNetwork);

            mRewardedInterstitialAd = rewardedInterstitialAd;
            // Both callbacks are attached before the status becomes Cached, so a show requested
            // right after can already report show and revenue events.
            mRewardedInterstitialAd.setOnPaidEventListener(mPaidEventListener);
            mRewardedInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);

            synchronized (TTPRewardedInterstitialImpl.this) {
                mStatus = InterstitialsStatus.Cached;
            }

            logAdIsReady(true);

            for (TTPRewardedInterstitialDelegate listener: mListeners) {
                listener.adIsReady();
            }
        }

        @Override
        public void onRewardedInterstitialAdFailedToLoad(LoadAdError loadAdError) {
            mRewardedInterstitialAd = null;
            Log.d(TAG, "onAdFailedToLoad: "+loadAdError.getMessage());
            TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialImpl:onAdFailedToLoad:adNetwork="+mAdNetwork+" error="+loadAdError.getMessage());

            synchronized (TTPRewardedInterstitialImpl.this) {
                mStatus = InterstitialsStatus.NotCached;
            }

            logAdIsReady(false);

            for (TTPRewardedInterstitialDelegate listener: mListeners) {
                listener.adIsNotReady();
            }

            // No retry is queued in the background; onResume calls handleCaching instead.
            if (!mApplicationInBG) {
                if (mTimer!=null) {
                    mTimer.cancel();
                }
                mTimer = null;
                mTimer = new Timer();

                // The TimerTask runs handleCaching on the Timer's own thread, and cacheAd then
                // hops to the UI thread for the load.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handleCaching();
                    }
                }, INTERSTITIAL_CACHING_DELAY);
            }
        }
    };

    /**
     * Routes show failure and dismissal through dismissAds, so both end with listeners getting
     * onClosedWithResult and a re-cache one second later.
     */
    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            Log.d(TAG, "onAdFailedToShowFullScreenContent:adNetwork="+mAdNetwork+"  code="+adError.getMessage());
            TTPBreadCrumbs.writeBreadCrumb(TAG+":onAdFailedToShowFullScreenContent:adNetwork="+mAdNetwork+" error="+adError.getMessage());
            // A failed show goes through the close path, so listeners get onClosedWithResult with
            // the current reward flag rather than onShowFailed.
            dismissAds();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Resets the reward flag at the start of each show so a reward from an earlier show
            // cannot carry over.
            mRewarded = false;
            Log.d(TAG, "onAdShowedFullScreenContent");
            Log.v(TAG, "local log - adShow , params - "+getAdShowEventParams());
            TTPBreadCrumbs.writeBreadCrumb(TAG+":onAdShowedFullScreenContent:adNetwork="+mAdNetwork);

            synchronized (TTPRewardedInterstitialImpl.this) {
                mStatus = InterstitialsStatus.Showing;
            }

            // Fires three show events in order: the adShowOld event, an adShow event of type 4
            // that merges ILRD fields (revenue 0, currency "NA"), and a plain adShow event of type
            // 2.
            sendAdShowOldEvent(mLocation);
            sendAdShowEvent(4, createILRDParametersFor());
            sendAdShowEvent(2, null);

            // Counts this as a view and logs "Rewarded Ads View" with the incremented view
            // counter.
            logAnalyticsForProvider(false);

            for (TTPRewardedInterstitialDelegate listener: mListeners) {
                listener.onShown();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, "onAdDismissedFullScreenContent: mRewarded="+mRewarded);
            TTPBreadCrumbs.writeBreadCrumb(TAG+":onAdDismissedFullScreenContent:adNetwork="+mAdNetwork+" mRewarded="+mRewarded);
            // dismissAds reads mRewarded, which onUserEarnedReward set during this show if the
            // user earned the reward.
            dismissAds();
        }
    };

    /**
     * Logs each paid event as type 4 "ttpPaidEventTriggered" with revenue taken from the AdValue.
     */
    private OnPaidEventListener mPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            Log.d(TAG, "onRewardedInterstitialAdLoaded: paidEventHandler block called");
            if(mAnalytics != null) {
                mAnalytics.logEvent(4, "ttpPaidEventTriggered", createILRDParametersFor(adValue), false, true);
            }
        }
    };

    @Override
    public boolean show(String location) {
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialImpl:show:adNetwork="+mAdNetwork+" location="+location);
        Log.d(TAG, "show: "+location);
        // The location is stored before the readiness check, so even a refused call updates the
        // location that later events report.
        mLocation = location;
        // Returns false with no delegate calls when nothing is cached or the popup manager vetoes
        // the show.
        if (!isReady()) {
            return false;
        }

        if (mPopupMgr != null) {
            mPopupMgr.onRequestShow(TTPsourceType.TTP_INTERSTITIAL);
        }

        if (mStatus == InterstitialsStatus.Cached) {
            // The actual show is posted to the UI thread, while the status turns Showing right
            // away, so a repeated show call fails isReady before the SDK reports anything.
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedInterstitialAd.show(mAppInfo.getActivity(), TTPRewardedInterstitialImpl.this);
                }
            });

            synchronized (TTPRewardedInterstitialImpl.this) {
                mStatus = InterstitialsStatus.Showing;
            }

            for (TTPRewardedInterstitialDelegate listener: mListeners) {
                listener.adIsNotReady();
            }
        } else {
            // Reached only if mStatus changed after the isReady check; listeners then get
            // onShowFailed and adIsNotReady, yet the method still returns true.
            Log.e(TAG, "show:: isLoaded returned false");

            for (TTPRewardedInterstitialDelegate listener: mListeners) {
                listener.onShowFailed();
            }

            // sanity
            for (TTPRewardedInterstitialDelegate listener: mListeners) {
                listener.adIsNotReady();
            }
        }

        return true;
    }

    /**
     * True only when an ad is Cached and the popup manager is either absent or allows a
     * TTP_INTERSTITIAL now.
     */
    @Override
    public boolean isReady() {
        if (mStatus == InterstitialsStatus.Cached) {
            if (mPopupMgr == null || mPopupMgr.shouldShow(TTPsourceType.TTP_INTERSTITIAL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a load only when consent is not UNKNOWN, the app is in the foreground, a connection
     * has been reported, and the status is NotCached. Caching, Showing and Cached all do nothing,
     * which keeps a single load in flight.
     */
    private void handleCaching() {
        Log.d(TAG, "handleCaching");

        InterstitialsStatus localStatus;
        synchronized (TTPRewardedInterstitialImpl.this) {
            localStatus = mStatus;
        }
        if((mPrivacySettings!=null) && mPrivacySettings.getConsent() == ConsentType.UNKNOWN) {
            Log.d(TAG, "handleCaching - no consent yet, delaying caching.");
            return;
        }

        if (!mApplicationInBG && mConnected) {
            if (mRewardedInterstitialAd != null && mStatus == InterstitialsStatus.Cached) {
                // already cached
            }
            else if (localStatus == InterstitialsStatus.NotCached) {
                cacheAd();
            }
        }
    }

    @Override
    public void onReceivedTTID(String s) {

    }

    /**
     * May first load extra mediation adapters via TTPUtils, then re-runs initAdmob; this is what
     * starts the SDK when consent was UNKNOWN at construction.
     */
    @Override
    public void onConsentUpdate() {
        Log.d(TAG, "onConsentUpdate");
        if (TTPUtils.isNeededLoadAdditionalAdapters(mPrivacySettings)
                && !TTPUtils.isAdditionalAdaptersEnabled()) {
            TTPUtils.loadAdditionalAdapters(mAppInfo.getActivity());
        }
        initAdmob();
    }

    /**
     * Shared end of a show, reached on dismissal or show failure. It resets the status, records
     * the reward, notifies listeners and logs the close, then clears the reward flag and queues
     * handleCaching.
     */
    private void dismissAds() {
        synchronized (TTPRewardedInterstitialImpl.this) {
            mStatus = InterstitialsStatus.NotCached;
        }

        if (mRewarded) {
            // The reward is logged before listeners are notified, and the flag is cleared only
            // after onClosedWithResult has received it.
            logAnalyticsForProvider(true);
        }

        for (TTPRewardedInterstitialDelegate listener: mListeners) {
            listener.onClosedWithResult(mRewarded);
        }

        logAdEvent("Rewarded Ads Complete View");
        mRewarded = false;
        // new Handler() binds to the calling thread's Looper, so this needs a thread with a
        // Looper; the SDK callbacks that reach here provide one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleCaching();
            }
        }, 1000);
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        Log.d(TAG, "onRewarded: rewardItem="+rewardItem.getType()+" amount="+rewardItem.getAmount());
        TTPBreadCrumbs.writeBreadCrumb(TAG+":onRewarded:adNetwork="+mAdNetwork+" rewardItem="+rewardItem.getType()+" amount="+rewardItem.getAmount());
        mRewarded = true;
    }

    /**
     * Logs a type 1 view or reward event with a per-instance counter that saturates at "10+".
     * Example: the 9th view reports "9", and the 10th and later report "10+". Reward and view
     * counts are kept apart.
     */
    private void logAnalyticsForProvider(boolean rewardAchieved) {
        if(mAnalytics != null) {
            String eventName = rewardAchieved?"Rewarded Ads Reward Achieved":"Rewarded Ads View";

            String timesPerSession;
            if(rewardAchieved) {
                timesPerSession = ++rewardCounter >= 10 ? "10+":Integer.toString(rewardCounter);
            }
            else {
                timesPerSession = ++viewCounter >= 10 ? "10+":Integer.toString(viewCounter);
            }
            try {
                JSONObject complexEvent = new JSONObject();
                complexEvent.put("adProvider", mAdNetwork != null ? mAdNetwork : "admob-unknown");
                complexEvent.put("Times Per Session", timesPerSession);
                complexEvent.put("Unique Ad ID", mAdId != null ? mAdId : "NA");
                complexEvent.put("location", mLocation != null ? mLocation : "NA");
                mAnalytics.logEvent(1, eventName, complexEvent, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "Log Analytics Event :: " + eventName+" adProvider="+mAdNetwork+" Times Per Session="+timesPerSession);
        }
    }

    /**
     * Logs the given event name, then a type 6 "adClosed" event with fixed values for click, eCPM,
     * versions and status.
     */
    private void logAdEvent(String eventName) {
        if(mAnalytics != null) {
            try {
                JSONObject complexEvent = new JSONObject();
                complexEvent.put("adProvider", mAdNetwork != null ? mAdNetwork : "admob-unknown");
                complexEvent.put("Unique Ad ID", mAdId != null ? mAdId : "NA");
                complexEvent.put("location", mLocation != null ? mLocation : "NA");
                mAnalytics.logEvent(1, eventName, complexEvent, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject adClosedEvent = new JSONObject();
                adClosedEvent.put("adClicked", false);
                adClosedEvent.put("adEcpm", 0);
                adClosedEvent.put("adLeftApplication", false);
                adClosedEvent.put("adProvider", mAdNetwork != null ? mAdNetwork : "admob-unknown");
                adClosedEvent.put("adProviderVersion", "NA");
                adClosedEvent.put("adSdkVersion", "NA");
                adClosedEvent.put("adType", "REWARDED_VIDEO");
                adClosedEvent.put("adStatus", "NA");
                adClosedEvent.put("platform", "ANDROID");
                mAnalytics.logEvent(6, "adClosed", adClosedEvent, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs "Rewarded Ads Ad Is Ready" with true after a load succeeds and false after it fails.
     */
    private void logAdIsReady(boolean ready) {
        if(mAnalytics != null) {
            try {
                JSONObject complexEvent = new JSONObject();
                complexEvent.put("adProvider", mAdNetwork != null ? mAdNetwork : "admob-unknown");
                complexEvent.put("Ad Is Ready", ready);
                mAnalytics.logEvent(1, "Rewarded Ads Ad Is Ready", complexEvent, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //fun for sending event - (name -> adShowOld)
    private void sendAdShowOldEvent(String adLocation) {
        // The event is built even without analytics and only sent when mAnalytics exists; the
        // location comes from mLocation.
        try {
            JSONObject complexEvent = new JSONObject();
            complexEvent.put("adProvider", mAdNetwork != null ? mAdNetwork : "admob-unknown");
            complexEvent.put("adType", "REWARDED_VIDEO");
            complexEvent.put("adStatus", "SHOWN");
            complexEvent.put("rvShown", 1);
            complexEvent.put("interShown", 0);
            complexEvent.put("bannerShown", 0);
            complexEvent.put("location", mLocation != null ? mLocation : "NA");
            complexEvent.put("ecpm", 0.0);
            complexEvent.put("incentivizedAd", true);

            if(mAnalytics != null) {
                mAnalytics.logEvent(6, "adShowOld", complexEvent, false, true);
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed to create complexEvent to log rewarded interstitial onShow. exception -" + e.toString());
        }
    }
    //fun for sending event - (name -> adShow)
    private void sendAdShowEvent(long type, JSONObject additionalParams) {
        // Starts from the shared adShow fields and copies every additional key over them, so an
        // additional key with the same name replaces the base value.
        if(mAnalytics == null) {return;}
        JSONObject params = getAdShowEventParams();
        if(additionalParams!=null){
            Iterator<String> keys = additionalParams.keys();
            while (keys.hasNext()){
                String key = keys.next();
                try {
                    params.put(key, additionalParams.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mAnalytics.logEvent(type, "adShow", params, false, true);
    }

    //fun for creating ILRD params
    private JSONObject createILRDParametersFor() {
        // Used at show time when no AdValue exists, so revenue and precision are 0 and currency is
        // "NA"; it reads mRewardedInterstitialAd, which the show path needs to be non-null.
        JSONObject ilrdParams = new JSONObject();
        try {
            if(mRewardedInterstitialAd.getResponseInfo()!= null) {
                ilrdParams.put("responseId", mRewardedInterstitialAd.getResponseInfo().getResponseId());
                ilrdParams.put("network", mRewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName());
            }
            ilrdParams.put("ilrd_publisher_revenue", 0);
            ilrdParams.put("ilrd_currency", "NA");
            ilrdParams.put("ilrd_precision", 0);
        } catch (JSONException e) {
            Log.e(TAG, "failed to create ILRD params. exception - " + e.toString());
            e.printStackTrace();
        }
        return ilrdParams;
    }

    private JSONObject createILRDParametersFor(AdValue adValue){
        JSONObject ilrdParams = new JSONObject();
        try {
            if(mRewardedInterstitialAd.getResponseInfo()!= null) {
                ilrdParams.put("responseId", mRewardedInterstitialAd.getResponseInfo().getResponseId());
                ilrdParams.put("network", mRewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName());
            }
            // Converts micro-units to currency units, e.g. 2500000 micros gives 2.5.
            ilrdParams.put("ilrd_publisher_revenue", adValue.getValueMicros()/1000000.0);
            ilrdParams.put("ilrd_currency", adValue.getCurrencyCode());
            ilrdParams.put("ilrd_precision", TTPUtils.convertPrecisionType(adValue.getPrecisionType()));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create ILRD params. exception - " + e.toString());
            e.printStackTrace();
        }
        return ilrdParams;
    }

    /**
     * The same fields as adShowOld without ecpm; the method returns null only if building the JSON
     * throws.
     */
    private JSONObject getAdShowEventParams() {
        try {
            JSONObject complexEvent = new JSONObject();
            complexEvent.put("adProvider", mAdNetwork != null ? mAdNetwork : "admob-unknown");
            complexEvent.put("adType", "REWARDED_VIDEO");
            complexEvent.put("adStatus", "SHOWN");
            complexEvent.put("rvShown", 1);
            complexEvent.put("interShown", 0);
            complexEvent.put("bannerShown", 0);
            complexEvent.put("location", mLocation != null ? mLocation : "NA");
            complexEvent.put("incentivizedAd", true);

            return complexEvent;
        } catch (JSONException e) {
            Log.e(TAG, "failed to create params for adShow event. exception - " + e.toString());
        }
        return null;
    }
}
