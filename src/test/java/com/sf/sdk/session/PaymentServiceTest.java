package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.TestBilling;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSimpleSDKListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {

    private final List<String> results = new CopyOnWriteArrayList<>();
    private final SFSimpleSDKListener listener = new SFSimpleSDKListener() {
        @Override
        public void onLoginSuccess(SFUser user) {
            results.add("login " + user.getUid());
        }

        @Override
        public void onPaymentSuccess(SFOrder order) {
            results.add("paid " + order.getCpOrderID());
        }

        @Override
        public void onPaymentFailed(int code, String message) {
            results.add("failed " + code + " " + message);
        }
    };

    @Test
    public void purchaseLeftUnfinishedIsConsumedAndConfirmedAtTheNextStart() throws Exception {
        ActivityController<Activity> first = start();
        TestBilling.setPaid(true);
        SFPlatform.getInstance().pay(first.get(), order("cp-restore"));
        runUntilPlayOwnsAPurchase();
        String orderId = TestBilling.owned().get(0).getAccountIdentifiers().getObfuscatedAccountId();
        // The first run ends before Play's answer is handled: its activity and the SDK go down, and
        // the work queued for them is lost with the process.
        first.pause().stop().destroy();
        SFPlatform.getInstance().destroy();
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        results.clear();

        start();

        JSONObject order = BackendServer.state().getJSONObject("orders").getJSONObject(orderId);
        assertEquals(1, order.getInt("state"));
        assertTrue(TestBilling.owned().isEmpty());
        assertTrue(results.toString(), results.contains("paid cp-restore"));
    }

    /** A start of the app: an activity, then the SDK's init and login, as its caller runs them. */
    private ActivityController<Activity> start() {
        Host.start();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SFPlatform.getInstance().init(controller.get(), listener);
        Host.settle();
        SFPlatform.getInstance().login(controller.get());
        Host.settle();
        return controller;
    }

    private static SFOrder order(String cpOrderId) {
        SFOrder order = new SFOrder();
        order.setProductID("cookingclash_gems_100");
        order.setProductName("100 Gems");
        order.setProductDesc("A pouch of 100 gems");
        order.setPrice("99");
        order.setCurrency("USD");
        order.setCpOrderID(cpOrderId);
        order.setServerID("s1");
        order.setServerName("Server 1");
        order.setRoleID("r1");
        order.setRoleName("Chef");
        order.setRoleLevel("3");
        order.setVipLevel("0");
        order.setPayNotifyUrl("https://game.example/notify");
        order.setExtra("");
        return order;
    }

    /** Runs the main looper one task at a time until Play holds the purchase, before its answer is handled. */
    private static void runUntilPlayOwnsAPurchase() throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (TestBilling.owned().isEmpty() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
