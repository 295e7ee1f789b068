/*
 * Covers Google Play billing through the SDK, using a stub billing library and the local backend.
 * The cases are a purchase left unfinished across a restart, a purchase blocked by an item Play
 * still owns, refund queries, and a pre-registration reward. Each test brings the app up with
 * start(), which inits and logs in with one shared listener; that listener appends payment
 * outcomes to results. TestBilling.reset runs before every test, and server orders are located by
 * their cp order id through orderIdOf.
 */
package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBilling;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFSimpleSDKListener;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRefund;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {

    /**
     * A copy-on-write list, so callbacks can append to it while the test thread reads it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final SFSimpleSDKListener listener = new SFSimpleSDKListener() {
        @Override
        public void onPaymentSuccess(SFOrder order) {
            results.add("paid " + order.getCpOrderID());
        }

        @Override
        public void onPaymentFailed(int code, String message) {
            results.add("failed " + code + " " + message);
        }
    };

    /**
     * Runs before every test so that no owned purchase or paid setting carries over from an
     * earlier test.
     */
    @Before
    public void playOwnsNothingAndCancels() {
        TestBilling.reset();
    }

    @Test
    public void purchaseLeftUnfinishedIsConsumedAndConfirmedAtTheNextStart() throws Exception {
        ActivityController<Activity> first = start();
        // With paid switched on, the stub completes the purchase, so Play ends up owning it.
        TestBilling.setPaid(true);
        SFPlatform.getInstance().pay(first.get(), order("cp-restore"));
        runUntilPlayOwnsAPurchase();
        String orderId = TestBilling.owned().get(0).getAccountIdentifiers().getObfuscatedAccountId();
        // The first run ends before Play's answer is handled: its activity and the SDK go down, and
        // the work queued for them is lost with the process.
        first.pause().stop().destroy();
        SFPlatform.getInstance().destroy();
        // Resetting the main looper's queue drops the callbacks still pending, as if the process
        // had ended.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        results.clear();

        // The second start alone has to finish the work: the server order reaches state 1, the
        // purchase is consumed, and onPaymentSuccess fires for the old cp order id.
        start();

        JSONObject order = BackendServer.state().getJSONObject("orders").getJSONObject(orderId);
        assertEquals(1, order.getInt("state"));
        assertTrue(TestBilling.owned().isEmpty());
        // Passing results.toString() as the message shows what did arrive if the check fails.
        assertTrue(results.toString(), results.contains("paid cp-restore"));
    }

    @Test
    public void purchaseOfAProductPlayStillHoldsFailsAndOffersToFinishTheEarlierOne() throws Exception {
        ActivityController<Activity> app = start();
        SFPlatform.getInstance().pay(app.get(), order("cp-first"));
        Host.settle();
        String firstOrderId = orderIdOf("cp-first");
        // Play still holds the player's paid purchase of that earlier order.
        TestBilling.own("cookingclash_gems_100", firstOrderId, SdkPlatform.getInstance().getUser().getUid());
        results.clear();

        SFPlatform.getInstance().pay(app.get(), order("cp-second"));
        Host.settle();
        // The SDK refuses the second purchase with code 2011 and then leaves a confirm dialog
        // offering to finish the earlier purchase.
        assertEquals("[failed 2011 You already own this item.]", results.toString());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.get().getString(R.string.sf_owned_order_check),
                ((TextView) offer.findViewById(R.id.sf_confirm_content)).getText().toString());
        // Confirming the dialog finishes the earlier purchase: the first order goes to state 1 and
        // is reported paid, the purchase is consumed, and the second order stays at 0.
        offer.findViewById(R.id.sf_confirm_ok).performClick();
        Host.settle();

        assertEquals("[failed 2011 You already own this item., paid cp-first]", results.toString());
        JSONObject orders = BackendServer.state().getJSONObject("orders");
        assertEquals(1, orders.getJSONObject(firstOrderId).getInt("state"));
        assertEquals(0, orders.getJSONObject(orderIdOf("cp-second")).getInt("state"));
        assertTrue(TestBilling.owned().isEmpty());
    }

    @Test
    public void refundQueriesReportTheServersAnswer() {
        ActivityController<Activity> app = start();
        List<Object> answers = new ArrayList<>();

        SFPlatform.getInstance().checkRefund(app.get(), answers::add);
        SFPlatform.getInstance().queryRefundOrders(app.get(), answers::add);
        Host.settle();

        // answers[0] is checkRefund's SFRefund and answers[1] is queryRefundOrders' list, in the
        // order the calls were made.
        SFRefund refund = (SFRefund) answers.get(0);
        assertEquals(0.0, refund.getAmount(), 0.0);
        // The server sent no message: the SDK's own warning stands in.
        assertEquals(app.get().getString(R.string.sf_refund_warning_tips), refund.getMessage());
        assertEquals(Collections.emptyList(), answers.get(1));
    }

    @Test
    public void preRegistrationRewardIsConsumedOnce() {
        ActivityController<Activity> app = start();
        // A purchase with no order id and no user stands for the pre-registration reward.
        Purchase reward = TestBilling.own("cookingclash_starter_pack", null, null);
        List<String> answers = new ArrayList<>();
        SFRequestResultListener<String> rewardListener = new SFRequestResultListener<String>() {
            @Override
            public void onSuccess(String json) {
                answers.add(json);
            }

            @Override
            public void onFailed(int code, String message) {
                answers.add(code + " " + message);
            }
        };

        SFPlatform.getInstance().preRegistration(app.get(), rewardListener);
        Host.settle();
        SFPlatform.getInstance().preRegistration(app.get(), rewardListener);
        Host.settle();

        // The first call returns the purchase's original JSON and consumes it; the second finds
        // nothing and fails with code 2001.
        assertEquals(Arrays.asList(reward.getOriginalJson(), "2001 No reward purchase was found."), answers);
        assertTrue(TestBilling.owned().isEmpty());
    }

    /**
     * Scans the backend's orders in key order and returns the id of the first order whose
     * cpOrderID matches; fails the test if no order matches.
     */
    private static String orderIdOf(String cpOrderId) throws Exception {
        JSONObject orders = BackendServer.state().getJSONObject("orders");
        for (Iterator<String> ids = orders.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (cpOrderId.equals(orders.getJSONObject(id).optString("cpOrderID"))) {
                return id;
            }
        }
        throw new AssertionError("no server order for " + cpOrderId);
    }

    /** A start of the app: an activity, then the SDK's init and login, as its caller runs them. */
    private ActivityController<Activity> start() {
        Host.start();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SFPlatform.getInstance().init(controller.get(), listener);
        // Settling after init lets its server reply be handled before login starts.
        Host.settle();
        SFPlatform.getInstance().login(controller.get());
        Host.settle();
        return controller;
    }

    /**
     * Every order buys the same product and only the cp order id varies, which is why Play's
     * earlier purchase blocks the second order.
     */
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
        // Eight seconds of wall-clock time is the limit; if Play never owns the purchase, the loop
        // ends and the next line fails on the empty list.
        long end = System.currentTimeMillis() + 8000;
        while (TestBilling.owned().isEmpty() && System.currentTimeMillis() < end) {
            // When the looper is idle, the clock moves forward 1 ms and the thread sleeps 1 ms, so
            // delayed tasks and background threads can make progress.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                Thread.sleep(1);
            } else {
                // Tasks run one at a time, so the loop stops right after Play owns the purchase
                // and before any later task handles it.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
