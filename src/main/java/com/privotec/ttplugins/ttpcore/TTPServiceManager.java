package com.privotec.ttplugins.ttpcore;

import android.app.Activity;

import com.privotec.ttplugins.tt_plugins_interstitials.TTPRewardedInterstitialImpl;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.BannersNotifier;
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in's start. The host app hands in its Activity, its custom settings and the optional
 * services it has (null where it has none; its PrivacySettings must also be a TTIDProvider), and
 * gets the RewardedInterstitials service back.
 */
public class TTPServiceManager {

    /**
     * The services by the class they are asked for under; a service the host did not hand in is
     * null.
     */
    public static class ServiceMap {
        private final Map<Class<?>, Object> mServices = new HashMap<>();

        public Object getService(Class<?> serviceClass) {
            return mServices.get(serviceClass);
        }
    }

    public static RewardedInterstitials start(Activity activity, JSONObject customSettings, Analytics analytics,
                                              PopupMgr popupMgr, PrivacySettings privacySettings,
                                              BannersNotifier bannersNotifier, TTPUnityMessenger unityMessenger) {
        ServiceMap services = new ServiceMap();
        services.mServices.put(TTPAppInfo.class, new TTPAppInfo(activity));
        services.mServices.put(TTPAppLifeCycleMgr.class, new TTPAppLifeCycleMgr(activity));
        services.mServices.put(Analytics.class, analytics);
        services.mServices.put(PopupMgr.class, popupMgr);
        services.mServices.put(PrivacySettings.class, privacySettings);
        services.mServices.put(BannersNotifier.class, bannersNotifier);
        services.mServices.put(TTPUnityMessenger.class, unityMessenger);
        return new TTPRewardedInterstitialImpl(services, customSettings);
    }
}
