/*
 * Shows two purchase failures reaching the game as backPayRet with status -1: the backend refusing
 * an unknown product, and a purchase attempted offline. Neither leaves an order on the backend.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;


import com.pelvira.cookingclash.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFailureTest {

    @Test
    public void serverRefusalAndOfflineReachTheGameAsFailedPurchases() throws Exception {
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        // Message count after login, so only the two purchases' callbacks are compared below.
        int before = Host.GAME_MESSAGES.size();

        MainActivity.postMsg("sdkPay", pay("cookingclash_unknown"), true);
        Host.settle();
        // Going offline only after the first purchase has settled keeps its refusal a server
        // answer rather than a network error.
        Host.setOnline(false);
        MainActivity.postMsg("sdkPay", pay("cookingclash_gems_100"), true);
        Host.settle();

        assertEquals(Arrays.asList("JavaBack.backPayRet(\"SfSdk\",\"-1\",\"product does not exist\");",
                        "JavaBack.backPayRet(\"SfSdk\",\"-1\",\"Network error, please check your connection.\");"),
                Host.GAME_MESSAGES.subList(before, Host.GAME_MESSAGES.size()));
        assertEquals(0, BackendServer.state().getJSONObject("orders").length());
    }

    /**
     * Builds a pay request in which only productId varies; the other fields are fixed.
     */
    private static String pay(String productId) {
        return "{\"cpOrderID\":\"cp-3\",\"productId\":\"" + productId + "\",\"productName\":\"Gems\",\"productDesc\":\"Gems\","
                + "\"productPrize\":\"99\",\"payNotifyUrl\":\"https://game.example/notify\",\"serverID\":\"s1\","
                + "\"serverName\":\"Server 1\",\"roleID\":\"r1\",\"roleName\":\"Chef\",\"roleLevel\":\"3\",\"vipLevel\":\"0\","
                + "\"extra\":\"\"}";
    }
}
