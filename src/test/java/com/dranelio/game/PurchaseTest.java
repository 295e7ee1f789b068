/*
 * Drives one purchase from the game's side and checks the result when billing returns no payment.
 * Host.launch starts BackendServer and the launcher activity. The SdkCallBackHelperInited message
 * comes next, then an sdkPay request carries the order fields as JSON. Host.settle runs between
 * steps so that posted and background work finishes. The game's last message must report a
 * cancelled payment. BackendServer.state() must hold one order with the game's values, billing's
 * price and state 0.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;

import com.pelvira.cookingclash.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void purchaseIsCancelledByDefault() throws Exception {
        Host.launch();
        // This message goes first, before any other call to the SDK; every test here follows the
        // same order.
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();

        // The game's productPrize "99" is stored unchanged as the order's price, while billing's
        // own price (0.99 USD) is kept apart in platformPrice.
        MainActivity.postMsg("sdkPay", "{\"cpOrderID\":\"cp-1\",\"productId\":\"cookingclash_gems_100\","
                + "\"productName\":\"100 Gems\",\"productDesc\":\"A pouch of 100 gems\",\"productPrize\":\"99\","
                + "\"payNotifyUrl\":\"https://game.example/notify\",\"serverID\":\"s1\",\"serverName\":\"Server 1\","
                + "\"roleID\":\"r1\",\"roleName\":\"Chef\",\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"extra\":\"x\"}", true);
        Host.settle();

        assertEquals("JavaBack.backPayRet(\"SfSdk\",\"-1\",\"Payment canceled.\");",
                Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1));
        // The server made the order from the game's values and got billing's price for it; nothing was paid.
        JSONObject orders = BackendServer.state().getJSONObject("orders");
        // The test expects sdkPay to have made a single order, so it takes the first key the
        // iterator yields.
        JSONObject order = orders.getJSONObject(orders.keys().next());
        // Joining the nine fields with spaces lets one assertion compare them all and show every
        // field at once when it fails.
        assertEquals("cp-1 cookingclash_gems_100 99 https://game.example/notify s1 x 0.99 USD 0",
                String.join(" ", order.getString("cpOrderID"), order.getString("productID"), order.getString("price"),
                        order.getString("payNotifyUrl"), order.getString("serverID"), order.getString("extra"),
                        order.getString("platformPrice"), order.getString("platformCurrency"),
                        String.valueOf(order.getInt("state"))));
    }
}
