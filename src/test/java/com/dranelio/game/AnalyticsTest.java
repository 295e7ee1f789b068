/*
 * Checks how game messages fan out to AppsFlyer, Firebase, ThinkingData and the SDK's /data/report
 * uploads, and also checks remote config and Crashlytics keys. launch() records each channel's log
 * size after start-up in the four marks. The new* helpers then return only the entries after those
 * marks, so start-up events never reach an assertion, and the *Names helpers reduce those entries
 * to event names. Each test sends messages through MainActivity.getMsg, calls Host.settle, and
 * compares names and properties channel by channel.
 */
package com.dranelio.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelvira.cookingclash.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.thinkingdata.analytics.TDAnalytics;

/** Analytics, ad revenue, remote config and crash keys as the game starts them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Log sizes taken at the end of launch(); a test that reads the new* helpers without calling
     * launch() first starts from 0 and sees start-up events too.
     */
    private int afMark;
    private int fbMark;
    private int tdMark;
    private int reportMark;

    /** The game is up and its start-up events are behind the marks. */
    private void launch() throws Exception {
        Host.GAME_MESSAGES.clear();
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        afMark = AppsFlyerLib.getInstance().getLoggedEvents().size();
        fbMark = firebase().size();
        tdMark = TDAnalytics.getTrackedEvents().size();
        reportMark = reports().size();
    }

    private static List<FirebaseAnalytics.Event> firebase() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
    }

    /**
     * Keeps only backend events whose source is "/data/report"; because the list is rebuilt on
     * each call, reportMark counts report events only, not every backend event.
     */
    private static List<JSONObject> reports() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray events = BackendServer.events();
        for (int i = 0; i < events.length(); i++) {
            if ("/data/report".equals(events.getJSONObject(i).getString("source"))) {
                list.add(events.getJSONObject(i));
            }
        }
        return list;
    }

    private List<AppsFlyerLib.Event> newAf() {
        List<AppsFlyerLib.Event> all = AppsFlyerLib.getInstance().getLoggedEvents();
        // subList views the range from the mark to the current end; it throws
        // IndexOutOfBoundsException if the log has become shorter than the mark.
        return all.subList(afMark, all.size());
    }

    private List<FirebaseAnalytics.Event> newFb() {
        List<FirebaseAnalytics.Event> all = firebase();
        return all.subList(fbMark, all.size());
    }

    private List<JSONObject> newTd() {
        List<JSONObject> all = TDAnalytics.getTrackedEvents();
        return all.subList(tdMark, all.size());
    }

    private List<JSONObject> newReports() throws Exception {
        List<JSONObject> all = reports();
        return all.subList(reportMark, all.size());
    }

    private List<String> afNames() {
        List<String> names = new ArrayList<>();
        newAf().forEach(e -> names.add(e.name));
        return names;
    }

    private List<String> fbNames() {
        List<String> names = new ArrayList<>();
        newFb().forEach(e -> names.add(e.name));
        return names;
    }

    private List<String> tdNames() {
        List<String> names = new ArrayList<>();
        // ThinkingData entries hold their name under "#event_name", while report entries hold it
        // under "event_name".
        newTd().forEach(e -> names.add(e.optString("#event_name")));
        return names;
    }

    private List<String> reportNames() throws Exception {
        List<String> names = new ArrayList<>();
        newReports().forEach(e -> names.add(e.optString("event_name")));
        return names;
    }

    @Test
    public void gameEventsReachTheChannelsTheyName() throws Exception {
        launch();
        // The routing follows from the assertions below: eventType 1 goes to AppsFlyer, Firebase
        // and ThinkingData, 3 goes to AppsFlyer only and 4 goes to ThinkingData only. logAF goes
        // to AppsFlyer only and firebaseLogEvent to Firebase only, and each is logged under its
        // sub_event.
        assertEquals("", MainActivity.getMsg("SfSdkLogEvent",
                "{\"LogEvtName\":\"SfSdkLogEvent\",\"sub_event\":\"order_served\",\"eventType\":1,\"dish\":\"soup\"}"));
        MainActivity.getMsg("SfSdkLogEvent", "{\"LogEvtName\":\"SfSdkLogEvent\",\"sub_event\":\"level_up\",\"eventType\":3,\"level\":4}");
        MainActivity.getMsg("logAF", "{\"LogEvtName\":\"logAF\",\"sub_event\":\"tutorial_done\",\"step\":2}");
        MainActivity.getMsg("firebaseLogEvent", "{\"LogEvtName\":\"firebaseLogEvent\",\"sub_event\":\"shop_open\",\"tab\":\"gems\"}");
        // Sent between the two ThinkingData events (order_served before it, dish_cooked after), so
        // only the later one can carry chef_rank.
        MainActivity.getMsg("setSuperProgerties", "{\"chef_rank\":\"gold\"}");
        MainActivity.getMsg("SfSdkLogEvent", "{\"LogEvtName\":\"SfSdkLogEvent\",\"sub_event\":\"dish_cooked\",\"eventType\":4,\"dish\":\"pie\"}");
        Host.settle();

        assertEquals(asList("order_served", "level_up", "tutorial_done"), afNames());
        assertEquals(asList("order_served", "shop_open"), fbNames());
        assertEquals(asList("order_served", "dish_cooked"), tdNames());
        // The report server takes the SDK's own events, not the game's.
        assertEquals(asList(), reportNames());
        // The game's keys are the properties; the message's own keys are not.
        Map<String, Object> served = newAf().get(0).values;
        assertEquals("soup", served.get("dish"));
        // The routing keys LogEvtName, sub_event and eventType are stripped from the event's
        // properties.
        assertFalse(served.containsKey("LogEvtName") || served.containsKey("sub_event") || served.containsKey("eventType"));
        assertEquals("soup", newFb().get(0).params.getString("dish"));
        // The super property joins the ThinkingData events tracked after it was set.
        assertFalse(newTd().get(0).getJSONObject("properties").has("chef_rank"));
        JSONObject cooked = newTd().get(1).getJSONObject("properties");
        assertEquals("gold", cooked.getString("chef_rank"));
        assertEquals("pie", cooked.getString("dish"));
    }

    @Test
    public void adRevenueReachesEachChannelAndTheCumulativeRevenueEvent() throws Exception {
        launch();
        // AppLovin revenue 0.004 USD; the running total of 0.004 is still under 0.01, so no
        // Total_Ads_Revenue_001 is logged.
        MainActivity.getMsg("applovinOnAdPaid", "{\"applovinPrecision\":\"estimated\",\"applovinRevenue\":0.004,"
                + "\"currencyCode\":\"USD\",\"adUnitId\":\"inter_main\",\"adType\":\"INTER\",\"network\":\"AppLovin\",\"adPlacement\":\"level_end\"}");
        Host.settle();
        // Under a cent in all: no cumulative event yet.
        assertEquals(asList("af_ad_revenue"), afNames());
        MainActivity.getMsg("adMobOnAdPaid", "{\"precision\":\"exact\",\"revenue\":0.007,"
                + "\"currencyCode\":\"USD\",\"adUnitId\":\"rw_shop\",\"adType\":\"REWARDED\",\"network\":\"admob\",\"adPlacement\":\"shop\"}");
        Host.settle();

        // AdMob's 0.007 brings the total to 0.011, crossing 0.01. On AppsFlyer the total event is
        // logged before AdMob's own af_ad_revenue, while on Firebase it comes last.
        assertEquals(asList("af_ad_revenue", "Total_Ads_Revenue_001", "af_ad_revenue"), afNames());
        // The expected map is compared whole, so AppsFlyer must carry exactly these keys.
        // adUnitId, adType and adPlacement are renamed ad_unit, ad_type and placement, and
        // mediation_network and country are added.
        Map<String, Object> applovin = new HashMap<>();
        applovin.put("monetization_network", "AppLovin");
        applovin.put("mediation_network", "applovinmax");
        applovin.put("currency", "USD");
        applovin.put("revenue", 0.004);
        applovin.put("country", "US");
        applovin.put("ad_unit", "inter_main");
        applovin.put("ad_type", "INTER");
        applovin.put("placement", "level_end");
        assertEquals(applovin, newAf().get(0).values);
        // AdMob ads report mediation_network "googleadmob", while AppLovin ads report
        // "applovinmax".
        assertEquals("googleadmob", newAf().get(2).values.get("mediation_network"));

        // Firebase: the game's revenue event for both, ad_impression for AppLovin only, then the total.
        assertEquals(asList("Ad_Impression_Revenue", "ad_impression", "Ad_Impression_Revenue", "Total_Ads_Revenue_001"), fbNames());
        // The message's precision "estimated" arrives as precisionType "ESTIMATED".
        assertEquals("ESTIMATED", newFb().get(0).params.getString("precisionType"));
        Bundle impression = newFb().get(1).params;
        // ad_impression carries the platform as "Applovin" and the message's network as ad_source.
        assertEquals("Applovin", impression.getString("ad_platform"));
        assertEquals("AppLovin", impression.getString("ad_source"));
        assertEquals("inter_main", impression.getString("ad_unit_name"));
        assertEquals(0.004, impression.getDouble("value"), 0);
        Bundle total = newFb().get(3).params;
        assertEquals("Admob", total.getString("ad_platform"));
        assertEquals("rw_shop", total.getString("ad_unit_name"));
        // The total event carries the latest ad's platform and unit and a value of 0.004 + 0.007 =
        // 0.011. It is compared with a 1e-6 tolerance because a floating-point sum need not equal
        // 0.011 exactly.
        assertEquals(0.011, ((Number) total.get("value")).doubleValue(), 1e-6);

        assertEquals(asList("sdk_ad_revenue", "sdk_ad_revenue"), tdNames());
        assertEquals("level_end", newTd().get(0).getJSONObject("properties").getString("ad_place"));
        // Each ad gives one sdk_ad_revenue event; adPlacement becomes ad_place and revenue becomes
        // ad_money.
        assertEquals(0.007, newTd().get(1).getJSONObject("properties").getDouble("ad_money"), 0);

        assertEquals(asList("sdk_ad_revenue", "sdk_ad_revenue"), reportNames());
        JSONObject report = newReports().get(1);
        // The second report is AdMob's, uploaded under the game's current uid as account_id.
        assertEquals(MainActivity.getMsg("getSdkUid", ""), report.getString("account_id"));
        assertEquals(0.007, report.getJSONObject("properties").getDouble("ad_money"), 0);
        assertEquals("Admob", report.getJSONObject("properties").getString("ad_platform"));
    }

    @Test
    public void remoteConfigIsFetchedAtStartAndReadByKey() throws Exception {
        launch();
        // The start-up fetch reports status "1" with an empty payload.
        assertTrue(Host.GAME_MESSAGES.contains("JavaBack.backRemotConfigFetch(\"SfSdk\",\"1\",\"\");"));
        assertEquals("[{\"langkey\":\"push_kitchen_title\",\"en\":\"Your kitchen misses you!\",\"fr\":\"Votre cuisine vous attend !\"},"
                        + "{\"langkey\":\"push_kitchen_body\",\"en\":\"Fresh orders are waiting. Come back and cook!\","
                        + "\"fr\":\"De nouvelles commandes arrivent. Revenez cuisiner !\"}]",
                MainActivity.getMsg("getRemoteConfig", "messagelanguage"));
        // A key that is present returns its raw JSON string, while a key that is absent returns
        // "".
        assertEquals("", MainActivity.getMsg("getRemoteConfig", "no_such_key"));
    }

    @Test
    public void crashKeysFromTheGameAreKept() throws Exception {
        launch();
        assertEquals("", MainActivity.getMsg("firebaseCrashCustomKey", "{\"stage\":\"kitchen_3\",\"coins\":1200}"));
        Map<String, String> keys = FirebaseCrashlytics.getInstance().getCustomKeys();
        assertEquals("kitchen_3", keys.get("stage"));
        // firebaseCrashCustomKey returns "" to the game; the number 1200 is kept as the string
        // "1200".
        assertEquals("1200", keys.get("coins"));
    }
}
