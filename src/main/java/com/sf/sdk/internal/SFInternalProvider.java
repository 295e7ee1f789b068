/*
 * A static bridge over SDK internals: shared-preference strings, the AppLovin SDK key from the SDK
 * config storage, the current role data and generic event tracking. One SFAdRevenue record can be
 * reported to SFAnalytics, AppsFlyer, ThinkingData or Firebase, each through its own call with no
 * state shared between them. The three direct senders catch and print every exception, so a failed
 * report never reaches the caller.
 */
package com.sf.sdk.internal;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.analytics.SFAnalytics;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFAdRevenue;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SFInternalProvider {

    public static final String TAG = "SFSDK";

    public static void putString(String key, String value) {
        SpUtils.putString(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return SpUtils.getStringOrDefault(key, defaultValue);
    }

    public static String getApplovinSdkKey() {
        return SdkManager.getInstance().getStorage().getApplovinSdkKey();
    }

    /**
     * Maps a free-form platform string to an AppsFlyer MediationNetwork in three tries. First it
     * looks for a case-insensitive match against each constant's getValue() string, then it calls
     * valueOf on the upper-cased text, and when valueOf throws it runs a substring search. Null,
     * empty or unmatched text gives CUSTOM_MEDIATION. Example: "Google AdMob" becomes "GOOGLE
     * ADMOB"; if no value string matches, valueOf throws because constant names have no spaces,
     * and the "GOOGLE" check returns GOOGLE_ADMOB.
     */
    private static MediationNetwork getMediationNetwork(String networkType) {
        if (TextUtils.isEmpty(networkType)) {
            return MediationNetwork.CUSTOM_MEDIATION;
        }

        String type = networkType.toUpperCase();
        try {
            for (MediationNetwork network : MediationNetwork.values()) {
                if (networkType.equalsIgnoreCase(network.getValue())) {
                    return network;
                }
            }

            return MediationNetwork.valueOf(type);
        } catch (Exception e) {
            // The first hit wins, so text containing "MAX" anywhere maps to APPLOVIN_MAX before
            // any later keyword is tried.
            if (type.contains("APPLOVIN") || type.contains("MAX")) {
                return MediationNetwork.APPLOVIN_MAX;
            } else if (type.contains("GOOGLE") || type.contains("ADMOB")) {
                return MediationNetwork.GOOGLE_ADMOB;
            } else if (type.contains("IRONSOURCE")) {
                return MediationNetwork.IRONSOURCE;
            } else if (type.contains("FYBER")) {
                return MediationNetwork.FYBER;
            } else if (type.contains("APPODEAL")) {
                return MediationNetwork.APPODEAL;
            } else if (type.contains("ADMOST")) {
                return MediationNetwork.ADMOST;
            } else if (type.contains("TOPON")) {
                return MediationNetwork.TOPON;
            } else if (type.contains("TRADPLUS")) {
                return MediationNetwork.TRADPLUS;
            } else if (type.contains("YANDEX")) {
                return MediationNetwork.YANDEX;
            } else if (type.contains("CHARTBOOST")) {
                return MediationNetwork.CHARTBOOST;
            } else if (type.contains("UNITY")) {
                return MediationNetwork.UNITY;
            } else if (type.contains("TOPON_PTE")) {
                return MediationNetwork.TOPON_PTE;
            }

            return MediationNetwork.CUSTOM_MEDIATION;
        }
    }

    public static void trackAdRevenue(SFAdRevenue adRevenue) {
        SFAnalytics.trackAdRevenue(adRevenue);
    }

    /**
     * Sends the record to AppsFlyer with networkName as the monetization network and the mapped
     * platform as mediation network; country, ad unit, format and placement go as extra
     * parameters. Any exception, including one from a null record, is printed and dropped.
     */
    public static void logAdRevenue(SFAdRevenue adRevenue) {
        try {
            MediationNetwork network = getMediationNetwork(adRevenue.getPlatform());
            AFAdRevenueData afAdRevenueData = new AFAdRevenueData(adRevenue.getNetworkName(), //monetization network
                    network,
                    adRevenue.getCurrency(), //currency
                    adRevenue.getRevenue()); //revenue

            HashMap<String, Object> additionalParameters = new HashMap<>();
            additionalParameters.put("country", adRevenue.getCountry());
            additionalParameters.put("ad_unit", adRevenue.getAdUnitId());
            additionalParameters.put("ad_type", adRevenue.getAdFormat());
            additionalParameters.put("placement", adRevenue.getPlacement());

            AppsFlyerLib.getInstance().logAdRevenue(afAdRevenueData, additionalParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the same record to ThinkingData as "sdk_ad_revenue" under its own keys (ad unit id
     * as "ad_id"), adding app and SDK versions; a failure while building the JSON or tracking is
     * only printed.
     */
    public static void trackAdRevenueData(SFAdRevenue adRevenue) {
        try {
            JSONObject extraData = new JSONObject();
            extraData.put("ad_platform", adRevenue.getPlatform());
            extraData.put("ad_id", adRevenue.getAdUnitId());
            extraData.put("ad_type", adRevenue.getAdFormat());
            extraData.put("ad_place", adRevenue.getPlacement());
            extraData.put("ad_network_name", adRevenue.getNetworkName());
            extraData.put("ad_money", adRevenue.getRevenue());
            extraData.put("currency", adRevenue.getCurrency());
            extraData.put("country_code", adRevenue.getCountry());
            extraData.put("app_version", SdkUtils.getAppVersion());
            extraData.put("sdk_version", SdkUtils.getSdkVersion());
            TDAnalytics.track("sdk_ad_revenue", extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Firebase gets no country or placement; revenue goes in as a double under "value".
     */
    public static void trackAdImpression(SFAdRevenue adRevenue) {
        try {
            Application application = ApplicationHolder.getApplication();
            Bundle params = new Bundle();
            params.putString("ad_platform", adRevenue.getPlatform());
            params.putString("ad_source", adRevenue.getNetworkName());
            params.putString("ad_unit_name", adRevenue.getAdUnitId());
            params.putString("ad_format", adRevenue.getAdFormat());
            params.putDouble("value", adRevenue.getRevenue());
            params.putString("currency", adRevenue.getCurrency());
            FirebaseAnalytics.getInstance(application).logEvent("ad_impression", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SFRoleData getRoleData() {
        return SdkPlatform.getInstance().getRoleData();
    }

    /**
     * Forwards to AnalyticsManager with null as the third argument.
     */
    public static void trackEvent(String event, Map<String, Object> map) {
        AnalyticsManager.getInstance().trackEvent(event, map, null);
    }
}
