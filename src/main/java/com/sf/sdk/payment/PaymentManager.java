/*
 * Drives a purchase through one payment plugin held here and obtained from PluginManager.
 * createOrderAndPay refuses to start while a purchase is in progress, shows a loading dialog and
 * asks OrderApi for a server order. On the main thread, OrderCallback then clears the paying flag,
 * closes the dialog, attaches the server result to the SFOrder, records "sdk_create_order" and
 * hands the order to the component's payOrder. A failed order request ends in
 * SdkPlatform.onPaymentFailed. registerPlugin has to run first: the lifecycle and product methods
 * call payComponent without a null check, so before registration they only print the resulting
 * exception.
 */
package com.sf.sdk.payment;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.remote.OrderApi;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class PaymentManager {

    private static final String TAG = "SFSDK";

    private PaymentComponent payComponent;
    /**
     * Set when an order request starts and cleared on its success or failure; it is read and
     * written from different threads, hence volatile.
     */
    private volatile boolean paying;
    private LoadingDialog payDialog;

    public static PaymentManager getInstance() {
        return PluginManager.getInstance().getPaymentManager();
    }

    /**
     * Keeps the plugin only if it implements PaymentComponent; a rejected registration leaves any
     * earlier component in place.
     */
    public void registerPlugin(PluginInfo info) {
        if (info == null || info.getPlugin() == null) {
            Logger.w(TAG, "Failed to register payment plugin, the plugin is null");
            return;
        }
        if (!(info.getPlugin() instanceof PaymentComponent)) {
            Logger.w(TAG, "Failed to register payment plugin, the plugin is not implement IPayment");
            return;
        }
        payComponent = (PaymentComponent) info.getPlugin();
    }

    public void startPayComponent() {
        try {
            payComponent.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyPayComponent() {
        try {
            payComponent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the component's in-memory payment state; its billing connection stays, since init
     * state is kept and the plugins are initialized once.
     */
    public void release() {
        try {
            payComponent.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(Activity activity) {
        // A dialog needs a live window, so nothing is shown for a null, finishing or destroyed
        // activity, and payDialog keeps its previous value.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            payDialog = new LoadingDialog(activity);
            payDialog.show();
        }
    }

    public void createOrderAndPay(final Activity activity, final SFOrder sfOrder, SFUser user) {
        try {
            if (payComponent == null) {
                Logger.e(TAG, "The currentPayComponent is null. Do you call the init method? ");
                return;
            }

            // One payment at a time: blocked while the component reports an active purchase or an
            // order request from here is still pending, with a toast to the user.
            if (payComponent.isProcessing() || paying) {
                Logger.w(TAG, "Paying or creating an order now, just ignore this payment for product id:" + sfOrder.getProductID());
                UiUtils.showStringToast(activity, R.string.sf_paying_tip);
                return;
            }
            paying = true;
            showDialog(activity);
            // OrderCallback keeps the order and activity until the server answers; a null user
            // throws here and lands in the catch below.
            OrderApi.createOrder(sfOrder, user.getUid(), new OrderCallback(sfOrder, activity));
        } catch (Exception e) {
            // Undoes the flag and dialog set above; the error is only logged, with no failure
            // callback to SdkPlatform.
            dismissPayDialog();
            paying = false;
            Logger.e(TAG, "Payment failed, failed to create order. message:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void payWithListener(final Activity activity, @Nullable SFRequestResultListener<String> listener) {
        try {
            if (payComponent == null) {
                Logger.e(TAG, "The currentPayComponent is null. Do you call the init method? ");
                return;
            }
            payComponent.payWithListener(activity, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActivity(Activity activity) {
        try {
            payComponent.attach(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProductIds(List<String> productIds) {
        try {
            // LinkedHashSet drops duplicate ids while keeping first-seen order, e.g. [a, b, a, c]
            // becomes [a, b, c]; a null list throws and is printed.
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>(productIds);
            payComponent.setProductIds(new ArrayList<>(linkedHashSet));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the product ids the component still keeps for a later query.
     */
    public void clearProducts() {
        try {
            payComponent.clearProducts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPaySuccess(final SFOrder sfOrder) {
        // getOrderResult must already be set, as OrderSuccessTask does, or this log line throws
        // before anything is posted.
        Logger.i(TAG, "Sdk payment successful. The order id:" + sfOrder.getOrderResult().getOrderID());
        // Posted to the main thread so SdkPlatform's listeners run there whatever thread reports
        // the result.
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                SdkPlatform.getInstance().onPaymentSuccess(sfOrder);
            }
        });
    }

    public void onPayFailed(final int code, final String msg) {
        Logger.e(TAG, "Sdk payment failed. code:" + code + "; message:" + msg);
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                SdkPlatform.getInstance().onPaymentFailed(code, msg);
            }
        });
    }

    private void dismissPayDialog() {
        try {
            // Swallows errors from dismissing a dialog whose window is gone; clearing the
            // reference makes the next payment build a fresh dialog.
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
            payDialog = null;
        } catch (Exception ignore) {
        }
    }

    class OrderCallback implements ResultCallback<SFOrderResult> {

        private final SFOrder order;
        private final Activity activity;

        OrderCallback(SFOrder sfOrder, Activity activity) {
            this.order = sfOrder;
            this.activity = activity;
        }

        @Override
        public void onSuccess(SFOrderResult sfOrderResult) {
            Logger.i(TAG, "Create order success. orderId:" + sfOrderResult.getOrderID());
            AppExecutors.executeOnMainThread(new OrderSuccessTask(sfOrderResult));
        }

        @Override
        public void onFailed(int code, String reason) {
            Logger.e(TAG, "Payment failed, failed to create order. code:" + code + ", message:" + reason);
            // Cleared here, before the main-thread task runs, so a new payment may start while the
            // failure is still being delivered.
            resetPaying(PaymentManager.this);
            AppExecutors.executeOnMainThread(new OrderFailureTask(code, reason));
        }

        class OrderSuccessTask implements Runnable {

            private final SFOrderResult result;

            OrderSuccessTask(SFOrderResult orderResult) {
                this.result = orderResult;
            }

            @Override
            public void run() {
                //重置状态
                resetPaying(PaymentManager.this);
                //关闭Dialog
                closePayDialog(PaymentManager.this);
                //保存订单数据
                order.setOrderResult(result);

                // The result is attached first, so both the event and payOrder see the order with
                // its server data.
                AnalyticsManager.getInstance().notifyPaymentEvent("sdk_create_order", order);

                PaymentComponent paymentComponent = getPayComponent(PaymentManager.this);
                // The component is read again at run time; if none is registered the purchase ends
                // with code -1.
                if (paymentComponent == null) {
                    Logger.e(TAG, "The currentPayComponent is null. Internal error.");
                    SdkPlatform.getInstance().onPaymentFailed(-1, "The currentPayComponent is null. Internal error.");
                    return;
                }
                // paying is already false here, so from now on only the component's isProcessing
                // blocks a second payment.
                paymentComponent.payOrder(activity, order);
            }
        }

        class OrderFailureTask implements Runnable {
            private final int code;
            private final String message;

            OrderFailureTask(int code, String message) {
                this.code = code;
                this.message = message;
            }

            @Override
            public void run() {
                // Only the dialog is closed here; paying was reset in onFailed.
                closePayDialog(PaymentManager.this);
                SdkPlatform.getInstance().onPaymentFailed(code, message);
            }
        }
    }

    // Accessors used by the order callbacks
    public static PaymentComponent getPayComponent(PaymentManager paymentManager) {
        return paymentManager.payComponent;
    }

    public static void resetPaying(PaymentManager paymentManager) {
        paymentManager.paying = false;
    }

    public static void closePayDialog(PaymentManager paymentManager) {
        paymentManager.dismissPayDialog();
    }
}
