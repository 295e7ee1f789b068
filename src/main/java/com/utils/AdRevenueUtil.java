/*
 * Reports one ad revenue event. It reads the unit id, type, network and placement from the JSON,
 * then builds an SFAdRevenue with the current country code and revenue in USD. The event is sent
 * through the SDK platform singleton to a list of named destinations, with Firebase added only
 * when logInFb is true.
 */
package com.utils;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.data.SFAdRevenue;
import com.dranelio.game.LanguageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRevenueUtil {

    /**
     * 上报广告收益
     *
     * @param adInfo    adInfo
     * @param revenue   收益
     */
    public static void logAdRevenue(JSONObject adInfo, double revenue, String platform, boolean logInFb) {

        try {

            // getString throws JSONException when any of these four keys is missing. That is
            // caught below, so the event is not reported at all.
            String adUnitId = adInfo.getString("adUnitId");
            String adType = adInfo.getString("adType");
            String adSourceName = adInfo.getString("network");
            String adPlacement = adInfo.getString("adPlacement");

            SFAdRevenue sfAdRevenue = new SFAdRevenue.Builder()
                    .setPlatform(platform)
                    .setCountry(LanguageHelper.getCountryCodeCode())
                    .setAdUnitId(adUnitId)
                    .setAdFormat(adType)
                    .setPlacement(adPlacement)
                    .setNetworkName(adSourceName)
                    .setCurrency("USD")
                    .setRevenue(revenue)
                    .build();
            // The flag only decides whether Firebase is among the destinations; the other three
            // are the same in both branches.
            if (logInFb) {
                SFPlatform.getInstance().trackAdRevenue(sfAdRevenue, "AppsFlyer", "Dranelio", "Firebase", "ThinkingData");

            } else {
                SFPlatform.getInstance().trackAdRevenue(sfAdRevenue, "AppsFlyer", "Dranelio", "ThinkingData");


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
