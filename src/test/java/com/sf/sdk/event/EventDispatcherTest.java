/*
 * Checks that SDK events tracked while offline are kept and sent to the report server once the
 * network returns, in the order they were tracked. The test launches the game, notes which
 * /data/report events the backend already has and how many events AppsFlyer has logged, then
 * tracks one ad revenue offline and one online. Only the ad ids added after that starting point
 * are compared.
 */
package com.sf.sdk.event;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;


import com.appsflyer.AppsFlyerLib;
import com.dranelio.game.MainActivity;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.data.SFAdRevenue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The SDK's own events on their way to the report server (the network monitor registers its callback once per JVM). */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    /**
     * Collects the ad_id of each event the backend got on /data/report, in order received;
     * optString gives an empty string when the id is absent.
     */
    private static List<String> reportedAdUnits() throws Exception {
        List<String> units = new ArrayList<>();
        JSONArray events = BackendServer.events();
        for (int i = 0; i < events.length(); i++) {
            if ("/data/report".equals(events.getJSONObject(i).getString("source"))) {
                units.add(events.getJSONObject(i).getJSONObject("properties").optString("ad_id"));
            }
        }
        return units;
    }

    /**
     * Only the ad unit changes between calls, which tells the two reports apart.
     */
    private static SFAdRevenue revenue(String adUnit) {
        return new SFAdRevenue.Builder().setPlatform("Admob").setCountry("US").setAdUnitId(adUnit)
                .setAdFormat("REWARDED").setPlacement("shop").setNetworkName("admob").setCurrency("USD")
                .setRevenue(0.02).build();
    }

    @Test
    public void eventsTrackedOfflineAreKeptAndReportedOnceOnline() throws Exception {
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        int appsFlyer = AppsFlyerLib.getInstance().getLoggedEvents().size();
        List<String> before = reportedAdUnits();

        Host.setOnline(false);
        Host.settle();
        SFPlatform.getInstance().trackAdRevenue(revenue("rw_offline"), "Dranelio");
        Host.settle();
        // Nothing new reaches the server while offline.
        assertEquals(before, reportedAdUnits());

        Host.setOnline(true);
        Host.settle();
        SFPlatform.getInstance().trackAdRevenue(revenue("rw_online"), "Dranelio");
        Host.settle();
        List<String> after = reportedAdUnits();
        // The kept offline event is sent first, then the online one.
        assertEquals(asList("rw_offline", "rw_online"), after.subList(before.size(), after.size()));
        // "Dranelio" alone names the report server only.
        assertEquals(appsFlyer, AppsFlyerLib.getInstance().getLoggedEvents().size());
    }
}
