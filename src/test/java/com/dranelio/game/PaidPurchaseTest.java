/*
 * Runs a paid purchase from the game's "sdkPay" request through billing and the backend, with
 * TestBilling set to pay. The success callback carries the cpOrderID, a numeric orderTime and the
 * product id. The backend's first order ends in state 1, one purchase token is recorded as used,
 * and nothing remains owned, so the purchase was consumed.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.TestBilling;
import com.pelvira.cookingclash.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

    @Test
    public void paidPurchaseIsConsumedConfirmedByTheServerAndReported() throws Exception {
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        TestBilling.setPaid(true);

        MainActivity.postMsg("sdkPay", "{\"cpOrderID\":\"cp-2\",\"productId\":\"cookingclash_gems_550\","
                + "\"productName\":\"550 Gems\",\"productDesc\":\"A chest of 550 gems\",\"productPrize\":\"499\","
                + "\"payNotifyUrl\":\"https://game.example/notify\",\"serverID\":\"s1\",\"serverName\":\"Server 1\","
                + "\"roleID\":\"r1\",\"roleName\":\"Chef\",\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"extra\":\"\"}", true);
        Host.settle();

        String last = Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1);
        // orderTime is matched with \d+ because the test does not fix its value.
        assertTrue(last, last.matches("JavaBack\\.backPayRet\\(\"SfSdk\",\"1\",\"\\{\"cpOrderID\":\"cp-2\","
                + "\"orderTime\":\\d+,\"productID\":\"cookingclash_gems_550\"}\"\\);"));
        JSONObject orders = BackendServer.state().getJSONObject("orders");
        JSONObject order = orders.getJSONObject(orders.keys().next());
        assertEquals(1, order.getInt("state"));
        assertEquals(1, BackendServer.state().getJSONObject("usedTokens").length());
        assertTrue(TestBilling.owned().isEmpty());
    }
}
