/*
 * Shows that a purchase which billing holds but the server refuses ends as a failed payment for
 * the game. The game posts sdkPay, which makes a server order. TestBilling.own then adds a paid
 * purchase of a different product tied to that order id and the SDK uid. Pausing and resuming the
 * activity after the clock moves on triggers the check of held purchases. The game then receives
 * "Order verification failed.", the order keeps state 0, and billing holds no purchases.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RefusedPurchaseTest {

    @Test
    public void paidPurchaseTheServerRefusesReachesTheGameAsFailed() throws Exception {
        // The controller is kept because the test pauses and resumes the same activity later.
        ActivityController<? extends MainActivity> game = Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        MainActivity.postMsg("sdkPay", "{\"cpOrderID\":\"cp-4\",\"productId\":\"cookingclash_gems_100\","
                + "\"productName\":\"100 Gems\",\"productDesc\":\"A pouch of 100 gems\",\"productPrize\":\"99\","
                + "\"payNotifyUrl\":\"https://game.example/notify\",\"serverID\":\"s1\",\"serverName\":\"Server 1\","
                + "\"roleID\":\"r1\",\"roleName\":\"Chef\",\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"extra\":\"\"}", true);
        Host.settle();
        JSONObject orders = BackendServer.state().getJSONObject("orders");
        // The only order, made by the sdkPay above; its id ties the billing purchase to it.
        String orderId = orders.keys().next();
        // Play holds a paid purchase for that order, but of another product than the order's.
        TestBilling.own("cookingclash_gems_550", orderId, MainActivity.getMsg("getSdkUid", ""));

        // The player comes back a minute later: the resume checks the purchases Play holds.
        game.pause();
        // ShadowSystemClock moves the clock forward without real waiting, here 61 seconds, just
        // over a minute between pause and resume.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        game.resume();
        Host.settle();

        assertEquals("JavaBack.backPayRet(\"SfSdk\",\"-1\",\"Order verification failed.\");",
                Host.GAME_MESSAGES.get(Host.GAME_MESSAGES.size() - 1));
        assertEquals(0, BackendServer.state().getJSONObject("orders").getJSONObject(orderId).getInt("state"));
        // After the refusal, billing's owned list is empty, so the refused purchase is not left
        // for the next check.
        assertTrue(TestBilling.owned().isEmpty());
    }
}
