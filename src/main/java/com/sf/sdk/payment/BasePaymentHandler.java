/*
 * Shared payment flow for store billing handlers. It admits one payment at a time, keeps server
 * orders and store purchase records both in concurrent maps and in per-app files, and confirms
 * purchases with the server through OrderApi. payOrder claims pendingOrder and hands the order to
 * handleOrder. Results come back through submitPurchase, onPaySuccess and onPayFailed, and the
 * Order* callback classes move server answers onto the main thread. initialize must run first,
 * since appId keys the files and context resolves strings; loadOrders should run before
 * loadPurchases so saved purchases can find their orders without a server query.
 */
package com.sf.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.model.CheckResult;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.remote.OrderApi;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePaymentHandler implements PaymentComponent {

    /**
     * 服务器订单列表
     */
    protected final ConcurrentHashMap<String, SFOrder> orders = new ConcurrentHashMap<String, SFOrder>();
    protected final List<String> processedOrderIds = new CopyOnWriteArrayList<String>();
    /**
     * 购买记录列表
     */
    protected final ConcurrentHashMap<String, PurchaseRecord> purchases = new ConcurrentHashMap<String, PurchaseRecord>();

    protected String appId;
    protected Context context;
    /**
     * Held weakly so a stored activity can still be collected after it is destroyed; read through
     * getActivity, which may return null.
     */
    protected WeakReference<Activity> activityRef;

    /**
     * Non-null from payOrder until the payment succeeds, fails or release runs. While it is set,
     * payOrder rejects new payments and isProcessing is true.
     */
    protected SFOrder pendingOrder;

    protected LoadingDialog loadingDialog;

    protected volatile boolean initialized;
    protected volatile boolean released;

    protected volatile List<String> unfinishedIds;

    /**
     * While true, payOrder refuses to start a payment; success, failure, release and
     * resetOrderCheckingTask all clear it.
     */
    protected volatile boolean orderChecking;

    /**
     * Clears a stuck orderChecking flag when run; release removes it from AppExecutors so a
     * pending run cannot fire afterwards.
     */
    protected final Runnable resetOrderCheckingTask = new Runnable() {
        @Override
        public void run() {
            if (orderChecking) {
                orderChecking = false;
                Logger.w("SFSDK", "Payment reset orderChecking.");
            }
        }
    };

    @Override
    public void initialize(@NonNull Context context, String appId) {
        this.appId = appId;
        this.context = context;
    }

    /**
     * Passing a different activity drops the old reference first; a null, finishing or destroyed
     * activity is then not stored.
     */
    public void setActivity(Activity activity) {
        if (activityRef != null && activityRef.get() != activity) {
            activityRef.clear();
            activityRef = null;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 校验订单完成情况
     */
    public void checkOrder(@NonNull PurchaseRecord purchaseRecord, @NonNull SFRequestResultListener<CheckResult> listener) {
        // The profile id stored in the record names the buyer; when it is empty the logged-in user
        // is used, which may be null.
        String userId = TextUtils.isEmpty(purchaseRecord.getObfuscatedProfileId()) ? getUserId() : purchaseRecord.getObfuscatedProfileId();
        final String orderId = purchaseRecord.getObfuscatedAccountId();
        // OrderCheckCallback settles the purchase record and reports to listener on the main
        // thread.
        OrderApi.checkOrderComplete(userId, orderId, purchaseRecord, new OrderCheckCallback(this, listener, userId, orderId, purchaseRecord));
    }

    public void onPayFailed(int responseCode) {
        if (orderChecking) {
            orderChecking = false;
        }
        // Without both a live activity and a pending order, the failure belongs to a background
        // check, so the order is dropped without notifying PaymentManager.
        if (!isNormalPay()) {
            pendingOrder = null;
            dismissLoading();
            Logger.e("SFSDK", "Sdk check failed order. pay failed.");
            return;
        }
        onPaymentFailed(responseCode, null);
    }

    @Override
    public boolean isProcessing() {
        return pendingOrder != null;
    }

    @Override
    public boolean isWorkerThreadReady() {
        return true;
    }

    @Override
    public void destroy() {
        release();
    }

    /**
     * Drops the in-memory payment state: loading view, activity, pending order and the order check.
     * The orders and purchases files are kept for the next check.
     */
    public void release() {
        dismissLoading();
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        pendingOrder = null;
        orderChecking = false;
        AppExecutors.removeCallbacks(resetOrderCheckingTask);
    }

    /**
     * Forgets the product ids waiting for the connection, so they are not queried once it is ready.
     */
    @Override
    public void clearProducts() {
        unfinishedIds = null;
        released = false;
    }

    public void addOrder(SFOrder order) {
        SFOrderResult orderResult = order.getOrderResult();
        // Orders without a server order id are ignored. A repeated id replaces the earlier entry,
        // and the whole map is rewritten to the file.
        if (orderResult != null && !TextUtils.isEmpty(orderResult.getOrderID())) {
            orders.put(orderResult.getOrderID(), order);
            saveOrders();
        }
    }

    public void dismissLoading() {
        // The dialog is touched only on the main thread; calls from other threads re-post this
        // method there.
        if (AppExecutors.isMainThread()) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            } catch (Exception e) {
                // ignore
            }
            return;
        }
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }


    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    public String getString(@StringRes int resId) {
        // context is null until initialize runs, so this must not be called earlier.
        return context.getString(resId);
    }

    /**
     * Null when no user is logged in.
     */
    public String getUserId() {
        SFUser user = SdkPlatform.getInstance().getUser();
        if (user == null) {
            return null;
        }
        return user.getUid();
    }

    /**
     * Tells a payment the user started apart from background recovery: true only when both the
     * activity and pendingOrder are present, and each missing part is logged separately.
     */
    public boolean isNormalPay() {
        Activity activity = getActivity();
        if (activity == null) {
            Logger.i("SFSDK", "Sdk pay activity is null. check in isNormalPay");
        }
        if (pendingOrder == null) {
            Logger.i("SFSDK", "Sdk processingOrder is null. check in isNormalPay");
        }
        return activity != null && pendingOrder != null;
    }

    public void loadOrders() {
        try {
            // Runs synchronously on the caller's thread, unlike the saves, which go to a worker
            // thread.
            String ordersJson = FileStorage.read(appId, "orders");
            if (!TextUtils.isEmpty(ordersJson)) {
                SFOrder order;
                long nowTime = System.currentTimeMillis();
                JSONArray jsonArray = new JSONArray(ordersJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    order = new SFOrder(jsonObject);
                    SFOrderResult orderResult = order.getOrderResult();
                    // 超过7天不再处理
                    if (nowTime - order.getOrderTime() > 7 * 24 * 3600 * 1000L) {
                        continue;
                    }
                    if (orderResult != null && !TextUtils.isEmpty(orderResult.getOrderID())) {
                        orders.put(orderResult.getOrderID(), order);
                    }
                }
            }

        } catch (Exception e) {
            // A malformed file stops parsing at the bad entry; orders read before it stay loaded.
            e.printStackTrace();
        }
    }

    public void savePurchases() {
        // Serialises a snapshot of the map on a worker thread; entries added while it iterates may
        // or may not be written.
        AppExecutors.executeOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (PurchaseRecord purchase : purchases.values()) {
                        JSONObject jsonObject = purchase.toJsonObject();
                        jsonArray.put(jsonObject);
                    }

                    String purchasesJson = "";
                    // An empty map writes an empty string, which loadPurchases treats as no saved
                    // purchases.
                    if (jsonArray.length() > 0) {
                        purchasesJson = jsonArray.toString();
                    }
                    FileStorage.save(appId, "purchases", purchasesJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveOrders() {
        // 保存处理中的订单
        AppExecutors.executeOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Collection<SFOrder> orderList = orders.values();
                    JSONArray jsonArray = new JSONArray();
                    for (SFOrder order : orderList) {
                        JSONObject jsonObject = order.toJSONObject();
                        jsonArray.put(jsonObject);
                    }
                    // As with purchases, no orders writes an empty string, which loadOrders skips.
                    String ordersJson = "";
                    if (jsonArray.length() > 0) {
                        ordersJson = jsonArray.toString();
                    }
                    FileStorage.save(appId, "orders", ordersJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showLoading() {
        // Shown only on the main thread and only for a live activity; otherwise nothing appears
        // and loadingDialog keeps its old value.
        if (AppExecutors.isMainThread()) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
            return;
        }
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    /**
     * 加载本地订单
     */
    public void loadPurchases() {
        try {
            String purchaseJson = FileStorage.read(appId, "purchases");
            if (TextUtils.isEmpty(purchaseJson)) {
                return;
            }
            JSONArray jsonArray = new JSONArray(purchaseJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                final PurchaseRecord record = parseOrder(jsonObject);
                // State 3 marks a purchase the server has already confirmed, so it is neither
                // reloaded nor retried; the state 2 records written by submitPurchase are retried.
                if (record.getOrderState() == 3) {
                    continue;
                }
                String userId = TextUtils.isEmpty(record.getObfuscatedProfileId()) ? getUserId() : record.getObfuscatedProfileId();
                String orderId = record.getObfuscatedAccountId();
                // 本地运存订单是否存在
                SFOrder storeOrder = orders.get(orderId);
                // Every unfinished record goes back into the map under its store order id before
                // any server call, so the callbacks can remove it.
                purchases.put(record.getOrderId(), record);
                // If loadOrders already loaded the server order, the record is resubmitted at
                // once; otherwise the order is fetched first, and the fetched value may be null.
                if (storeOrder != null) {
                    resubmitOrder(record, storeOrder, orderId);
                    continue;
                }
                final String orderIdRef = orderId;
                queryOrder(userId, orderId, new SFResultListener<SFOrder>() {
                    @Override
                    public void onResult(SFOrder orderResult) {
                        resubmitOrder(record, orderResult, orderIdRef);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkCallback decides whether PaymentManager hears about the success; resubmitOrder passes
     * false, so recovered purchases only raise the analytics event.
     */
    public void onPaySuccess(String orderId, boolean checkCallback) {
        dismissLoading();
        if (orderChecking) {
            orderChecking = false;
        }
        SFOrder order = orderId == null ? null : orders.get(orderId);
        if (order != null && order.getOrderResult() != null) {
            AnalyticsManager.getInstance().notifyPaymentEvent("sdk_purchase_success", order);
            if (checkCallback) {
                PaymentManager.getInstance().onPaySuccess(order);
            }
        }

        if (!isNormalPay()) {
            Logger.i("SFSDK", "Sdk check failed order. pay success.");
        }
        SFOrderResult pendingOrderResult = pendingOrder == null ? null : pendingOrder.getOrderResult();
        // pendingOrder is cleared only when this success is for it: with pending order A and a
        // background success for B, A stays pending while B is still removed below.
        if (pendingOrderResult != null && TextUtils.equals(orderId, pendingOrderResult.getOrderID())) {
            pendingOrder = null;
        }

        if (!TextUtils.isEmpty(orderId)) {
            orders.remove(orderId);
            saveOrders();
        }
    }

    public void onPaymentFailed(int errorCode, String errorMessage) {
        dismissLoading();
        // The analytics event reads pendingOrder, so it must be sent before the field is cleared.
        AnalyticsManager.getInstance().notifyPaymentEvent("sdk_payment_failed", pendingOrder, errorCode, errorMessage);
        PaymentManager.getInstance().onPayFailed(errorCode, errorMessage);
        pendingOrder = null;
    }

    @Override
    public void payOrder(Activity activity, SFOrder sfOrder) {
        // Guards run in order: no user id shows a toast, a dead activity returns silently, and an
        // active payment or a running order check refuses the new one.
        if (TextUtils.isEmpty(getUserId())) {
            UiUtils.showStringToast(activity, R.string.sf_user_not_login);
            return;
        }

        Logger.i("SFSDK", "Payment start...");

        if (activity == null || activity.isFinishing() || activity.isDestroyed() || SdkPlatform.getInstance().getUser() == null) {
            return;
        }
        if (pendingOrder != null) {
            Logger.w("SFSDK", "Payment canceled, a pay task already in process. productId:" + sfOrder.getProductID());
            return;
        }
        if (orderChecking) {
            Logger.w("SFSDK", "Payment now is checking order, please retry later.");
            Toast.makeText(activity, getString(R.string.sf_pay_checking), Toast.LENGTH_LONG).show();
            return;
        }

        // pendingOrder is claimed before handleOrder, so any payOrder call made meanwhile is
        // refused.
        pendingOrder = sfOrder;
        setActivity(activity);
        handleOrder(sfOrder);
    }

    public void resubmitOrder(PurchaseRecord record, SFOrder retryOrder, final String orderId) {
        AnalyticsManager.getInstance().notifyPaymentEvent("sdk_resubmit_order", retryOrder);
        // When the check fails this listener does nothing. Whether the record is kept for the next
        // loadPurchases depends on OrderCheckCallback: only state 2 or a request failure keeps it.
        checkOrder(record, new SFRequestResultListener<CheckResult>() {
            @Override
            public void onSuccess(CheckResult result) {
                onPaySuccess(orderId, false);
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    public void queryOrder(String userId, final String orderId, final SFResultListener<SFOrder> resultListener) {
        // Each branch calls resultListener. A fetched order is cached and returned, and on failure
        // the cached order for orderId, if any, is returned instead.
        OrderApi.fetchOrderDetails(userId, orderId, new ResultCallback<SFOrder>() {
            @Override
            public void onSuccess(SFOrder data) {
                if (data != null) {
                    orders.put(orderId, data);
                }
                resultListener.onResult(data);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // ConcurrentHashMap rejects null keys with an exception, so a null orderId yields
                // null directly.
                resultListener.onResult(orderId == null ? null : orders.get(orderId));
            }
        });
    }

    public void updateOrderInfo(final SFOrderResult orderResult) {
        // Fire and forget: the outcome is only logged and nothing retries it.
        OrderApi.updateOrder(orderResult, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Logger.i("SFSDK", "Sdk update order info success. orderId:" + orderResult.getOrderID());
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e("SFSDK", "Sdk update order info failed. code:" + code + ", message:" + message);
            }
        });
    }

    public void submitPurchase(@NonNull final PurchaseRecord record, @NonNull final SFRequestResultListener<CheckResult> listener) {
        String userId = TextUtils.isEmpty(record.getObfuscatedProfileId()) ? getUserId() : record.getObfuscatedProfileId();
        final String orderId = record.getObfuscatedAccountId();
        // A record missing any of the four ids is dropped: the loading view closes and listener is
        // not called.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(record.getOrderId()) || TextUtils.isEmpty(record.getProductId()) || TextUtils.isEmpty(record.getPurchaseToken())) {
            dismissLoading();
            return;
        }
        // 首先保存本地
        record.setOrderState(2);
        // State 2 is persisted before the network call, so if the process ends before the server
        // answers, loadPurchases finds the record and resubmits it.
        purchases.put(record.getOrderId(), record);
        savePurchases();

        // OrderCompletionCallback finishes the flow, falling back to checkOrder when the server
        // cannot confirm.
        OrderApi.confirmOrderComplete(userId, orderId, record, new OrderCompletionCallback(this, record, listener));
    }

}
