package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdValue;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;

import java.util.Locale;

public class TTPUtils {

    /**
     * A part of a mediation adapter's class name, in lower case, and the network name that the
     * events report for it. AdMob comes last, so a mediated network's adapter is named for that
     * network.
     */
    private static final String[][] AD_NETWORK_NAMES = {
            {"applovin", "applovin"},
            {"ironsource", "ironsource"},
            {"vungle", "vungle"},
            {"unity", "unityads"},
            {"mopub", "mopub"},
            {"mintegral", "mintegral"},
            {"adcolony", "adcolony"},
            {"inmobi", "inmobi"},
            {"chartboost", "chartboost"},
            {"admob", "admob"}
    };

    private static boolean sAdditionalAdaptersEnabled;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns null for a class name it does not know, so that the events report "admob-unknown".
     */
    public static String convertAdMobMedName(String adapterClassName) {
        if (adapterClassName == null) {
            return null;
        }
        String lowerCaseName = adapterClassName.toLowerCase(Locale.US);
        for (String[] adNetworkName : AD_NETWORK_NAMES) {
            if (lowerCaseName.contains(adNetworkName[0])) {
                return adNetworkName[1];
            }
        }
        return null;
    }

    public static String convertPrecisionType(int precisionType) {
        switch (precisionType) {
            case AdValue.PrecisionType.PRECISE:
                return "exact";
            case AdValue.PrecisionType.ESTIMATED:
                return "estimated";
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                return "publisher_defined";
            default:
                return "undefined";
        }
    }

    /**
     * The additional adapters wait for the host's privacy settings: an app without them never
     * needs them.
     */
    public static boolean isNeededLoadAdditionalAdapters(PrivacySettings privacySettings) {
        return privacySettings != null;
    }

    public static boolean isAdditionalAdaptersEnabled() {
        return sAdditionalAdaptersEnabled;
    }

    public static void loadAdditionalAdapters(Context context) {
        sAdditionalAdaptersEnabled = true;
        TTPBreadCrumbs.writeBreadCrumb("TTPUtils:loadAdditionalAdapters:package=" + context.getPackageName());
    }
}
