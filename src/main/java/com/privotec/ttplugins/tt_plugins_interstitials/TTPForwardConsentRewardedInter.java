/*
 * Pushes one user consent decision into each ad network SDK the app bundles and reports it to
 * analytics. setConsent is the single entry point: it drops the call when the granted/denied flag
 * matches the last one applied, otherwise it records the new flag and runs the per-network setters
 * in a fixed order. Each setter configures its SDK and then calls forwardConsentMode, which builds
 * a small JSON event for that network and logs it; one last event goes out under "admob". The only
 * shared state is the last applied flag, held by the process-wide instance that sharedInstance
 * returns.
 */
package com.privotec.ttplugins.tt_plugins_interstitials;

import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.ironsource.mediationsdk.IronSource;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPForwardConsentRewardedInter {
    private static final String TAG = TTPForwardConsentRewardedInter.class.getSimpleName();

    /**
     * Last consent flag applied: -1 before any call, 1 for granted, 0 for denied; only setConsent
     * reads and writes it.
     */
    private int mConsentMode = -1;

    private static TTPForwardConsentRewardedInter instance = null;

    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static TTPForwardConsentRewardedInter sharedInstance() {
        if (instance == null) {
            synchronized (TTPForwardConsentRewardedInter.class) {
                if (instance == null) {
                    instance = new TTPForwardConsentRewardedInter();
                }
            }
        }

        return instance;
    }

    /**
     * Private so that sharedInstance is the only way to get an instance, which keeps a single
     * mConsentMode for the process.
     */
    private TTPForwardConsentRewardedInter() {
    }

    /**
     * Only gotConsent decides whether anything is applied: if gotConsent matches the last applied
     * value, nothing is re-applied, even when isUnderAgeConsent, iabConsent or isConsentRequired
     * have changed.
     */
    protected void setConsent(Context context, boolean gotConsent, boolean isUnderAgeConsent, String iabConsent,
                              boolean isConsentRequired, Analytics analytics) {
        // Example: a first call with true sees -1 and proceeds, storing 1; a second call with true
        // gives (1 == 1) == true and returns; a later call with false gives true == false, which
        // is false, so it proceeds and stores 0.
        if ((mConsentMode != -1) && ((mConsentMode == 1) == gotConsent)) {
            Log.d(TAG, "setConsent No need to set consent - consent has not changed.");
            return;
        }

        // The flag is stored before any SDK call, so if a setter throws, the remaining networks
        // are skipped and a repeat call with the same value returns early.
        mConsentMode = gotConsent ? 1 : 0;

        // Each setter touches its own SDK and then logs one event, so with analytics present a
        // change yields nine per-network events followed by the admob one.
        setConsentApplovin(context, gotConsent, isUnderAgeConsent, isConsentRequired, analytics);
        setConsentIronSource(gotConsent, isUnderAgeConsent, isConsentRequired, analytics);
        setConsentVungle(gotConsent, isUnderAgeConsent, iabConsent, isConsentRequired, analytics);
        setConsentUnityAds(context, gotConsent, isUnderAgeConsent, isConsentRequired, analytics);
        setConsentMopub(gotConsent, isUnderAgeConsent, isConsentRequired, analytics);
        setConsentMintegral(context, gotConsent, isUnderAgeConsent, isConsentRequired, analytics);
        setConsentAdColony(gotConsent, isUnderAgeConsent, iabConsent, isConsentRequired, analytics);
        setConsentInMobi(gotConsent, isUnderAgeConsent, isConsentRequired, analytics);
        setConsentChartboost(context, gotConsent, isUnderAgeConsent, isConsentRequired, analytics);

        // No SDK call is made for this network here; only the analytics event is sent.
        forwardConsentMode(analytics, "admob", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentApplovin(Context context, boolean gotConsent, boolean isUnderAgeConsent,
                                    boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentApplovin gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        // Of all the setters, this is the only one that hands the under-age flag to an SDK; the
        // others only log it and pass it to analytics.
        AppLovinPrivacySettings.setHasUserConsent(gotConsent, context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isUnderAgeConsent, context);

        forwardConsentMode(analytics, "applovin", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentIronSource(boolean gotConsent, boolean isUnderAgeConsent, boolean isConsentRequired,
                                      Analytics analytics) {
        Log.d(TAG, "setConsentIronSource gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        IronSource.setConsent(gotConsent);

        forwardConsentMode(analytics, "ironsource", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentVungle(boolean gotConsent, boolean isUnderAgeConsent, String iabConsent,
                                  boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentVungle gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        Vungle.Consent consentStatus = gotConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
        String consentMessageVersion;

        // A null iabConsent falls back to "1.0" as the consent message version; any non-null value
        // is passed through as is.
        if (iabConsent != null) {
            consentMessageVersion = iabConsent;
        } else {
            consentMessageVersion = "1.0";
        }

        VungleConsent.updateConsentStatus(consentStatus, consentMessageVersion);

        forwardConsentMode(analytics, "vungle", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentUnityAds(Context context, boolean gotConsent, boolean isUnderAgeConsent,
                                    boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentUnityAds gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        // Consent goes through the Unity Ads metadata store under the "gdpr.consent" key, and the
        // value set is only applied once commit() runs.
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", gotConsent);
        gdprMetaData.commit();

        forwardConsentMode(analytics, "unityads", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentMopub(boolean gotConsent, boolean isUnderAgeConsent,
                                 boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentMopub gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // If MoPub returns no personal info manager, the grant or revoke is skipped, but the
        // analytics event below is still sent.
        if (personalInfoManager != null) {
            if (gotConsent) {
                personalInfoManager.grantConsent();
            } else {
                personalInfoManager.revokeConsent();
            }
        }

        forwardConsentMode(analytics, "mopub", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentMintegral(Context context, boolean gotConsent, boolean isUnderAgeConsent,
                                     boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentMintegral gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        // The "authority_all_info" private-info type is set to 1 when consent was given and 0
        // otherwise.
        MIntegralSDKFactory.getMIntegralSDK().setUserPrivateInfoType(context, "authority_all_info",
                   gotConsent ? 1 : 0);

        forwardConsentMode(analytics, "mintegral", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    protected void setConsentAdColony(boolean gotConsent, boolean isUnderAgeConsent, String iabConsent,
                                      boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentAdColony gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();

        // iabConsent is passed unchanged, with no null fallback, unlike the Vungle setter.
        options.setGDPRConsentString(iabConsent);
        options.setGDPRRequired(gotConsent);

        forwardConsentMode(analytics, "adcolony", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentInMobi(boolean gotConsent, boolean isUnderAgeConsent, boolean isConsentRequired,
                                  Analytics analytics) {
        Log.d(TAG, "setConsentInMobi gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        // The payload always marks GDPR as applying ("gdpr" = "1") and carries gotConsent as
        // "gdpr_consent_available"; if a put throws, the exception is printed and whatever was
        // added so far is still sent.
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", gotConsent);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consentObject);

        forwardConsentMode(analytics, "inmobi", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    private void setConsentChartboost(Context context, boolean gotConsent, boolean isUnderAgeConsent,
                                      boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentChartboost gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAgeConsent ?"YES" :"NO"));
        forwardConsentMode(analytics, "chartboost", isUnderAgeConsent, gotConsent, isConsentRequired);
    }

    /**
     * Logs one "forwardConsentMode" event for adNetwork, and only when analytics is non-null.
     * Callers pass gotConsent as requestPersonalizedAds, so that field records whether consent was
     * granted. On a JSONException the trace is printed and the event is dropped.
     */
    private void forwardConsentMode(Analytics analytics, String adNetwork, boolean isUnderAgeConsent,
                                    boolean requestPersonalizedAds, boolean isConsentRequired) {
        if (analytics != null) {
            try {
                JSONObject parameters = new JSONObject();
                parameters.put("adNetwork", adNetwork);
                parameters.put("isConsentRequired", isConsentRequired);
                parameters.put("isUnderAge", isUnderAgeConsent);
                parameters.put("requestPersonalizedAds", requestPersonalizedAds);

                analytics.logEvent(1L, "forwardConsentMode",
                                    parameters, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
