/*
 * Connects the SDK's payment flow to the Google Play Billing Library for one-time and subscription
 * products. handleOrder starts a payment: it first checks Play for an unconsumed purchase of the
 * same product, then looks up the product's price and launches the Play purchase screen.
 * onPurchasesUpdated and processPurchase take the results; completed purchases go through
 * recoverPurchase, which stores a record, consumes the purchase and submits it. attach replays
 * unfinished purchases when the app returns. setProductIds prefetches prices for the platform.
 * Connection callbacks resume a payment or price query that was held back because the client was
 * not ready; that state is kept in inherited flags.
 */
package com.sf.sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.SFConsumer;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.billing.BillingConnector;
import com.sf.sdk.billing.BillingListener;
import com.sf.sdk.billing.BillingUtils;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.model.BillingPurchase;
import com.sf.sdk.model.CheckResult;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.payment.BasePaymentHandler;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DecimalUtils;
import com.sf.sdk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Provide the Google payment processor.
 */
public class GooglePayProcessor extends BasePaymentHandler implements PurchasesUpdatedListener, BillingListener {

    /**
     * Wraps the Play BillingClient connection; every Play call in this class asks it for readiness
     * or for the client.
     */
    private BillingConnector billingWrapper;

    /**
     * A failure while building the connector is logged rather than thrown, so the handler is still
     * constructed.
     */
    public GooglePayProcessor() {
        try {
            billingWrapper = new BillingConnector();
        } catch (Exception e) {
            Logger.e("SFSDK", "Init GooglePay failed with exception:" + e.getMessage(), e);
        }
    }

    /**
     * The no-argument initializer does nothing; the connection is opened by the context-and-user
     * overload.
     */
    @Override
    public void initialize() {

    }

    /**
     * Base cleanup runs first, then the Play connection is closed.
     */
    @Override
    public void destroy() {
        super.destroy();
        billingWrapper.endConnection();
    }

    /**
     * Reports Google Pay as available without checking the device.
     */
    @Override
    public boolean isInstalled() {
        return true;
    }

    /**
     * Receives the result of a launched purchase flow and maps each Play response code to its own
     * SDK failure code; only OK with a non-empty purchase list counts as progress.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        // The SDK's own text for the code is preferred, and Play's debug message is the fallback
        // when that text is empty.
        String message = BillingUtils.getResponseMessage(responseCode);
        if (TextUtils.isEmpty(message)) {
            message = result.getDebugMessage();
        }
        Logger.i("SFSDK", "Sdk onPurchasesUpdated: responseCode:" + responseCode + "; message:" + message);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null && !purchases.isEmpty()) {
                    processPurchases(purchases);
                    // The success analytics event is keyed on the SDK order ID and sent at most
                    // once per ID, even if Play reports the same order again; it fires once
                    // processPurchases returns, while consuming and submitting continue in the
                    // background.
                    SFOrderResult orderResult = pendingOrder == null ? null : pendingOrder.getOrderResult();
                    if (orderResult != null && !processedOrderIds.contains(orderResult.getOrderID())) {
                        processedOrderIds.add(orderResult.getOrderID());
                        pendingOrder.setOrderTime(System.currentTimeMillis());
                        AnalyticsManager.getInstance().notifyPaymentEvent("sdk_payment_success", pendingOrder);
                    }
                } else {
                    Logger.i("SFSDK", "Sdk onPurchasesUpdated: purchases is null or empty");
                    // OK with no purchases is treated as a generic failure, the same code the
                    // default branch uses.
                    onPaymentFailed(2001, message);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.i("SFSDK", "Sdk onPurchasesUpdated: Transaction was canceled by the user.");
                onPaymentFailed(2005, message);
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                Logger.i("SFSDK", "Sdk onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
                onPaymentFailed(2002, message);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Logger.i("SFSDK", "Sdk onPurchasesUpdated: The requested feature is not supported by the Play Store on the current device.");
                onPaymentFailed(2003, message);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Logger.i("SFSDK", "Sdk onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
                onPaymentFailed(2004, message);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Logger.i("SFSDK", "Sdk onPurchasesUpdated: The service is currently unavailable.");
                onPaymentFailed(2006, message);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Logger.i("SFSDK", "Sdk onPurchasesUpdated: A user billing error occurred during processing.");
                onPaymentFailed(2007, message);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Logger.i("SFSDK", "Sdk onPurchasesUpdated: The requested product is not available for purchase.");
                onPaymentFailed(2008, message);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onPaymentFailed(2009, message);
                Logger.e("SFSDK", "Sdk onPurchasesUpdated: Error resulting from incorrect usage of the API.");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                onPaymentFailed(2010, message);
                Logger.e("SFSDK", "Sdk onPurchasesUpdated: Fatal error during the API action.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.w("SFSDK", "Sdk onPurchasesUpdated: The purchase failed because the item is already owned.");
                onPaymentFailed(2011, message);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Logger.w("SFSDK", "Sdk onPurchasesUpdated: Requested action on the item failed since it is not owned by the user.");
                onPaymentFailed(2012, message);
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                Logger.w("SFSDK", "Sdk onPurchasesUpdated: A network error occurred during the operation.");
                onPaymentFailed(2013, message);
                break;
            // Any response code not listed above, including ones added by newer library versions,
            // falls back to failure code 2001.
            default:
                Logger.e("SFSDK", "Sdk onPurchasesUpdated unknown type error.");
                onPaymentFailed(2001, message);
                break;
        }
    }

    /**
     * Process new purchases.
     *
     * @param purchases a list of {@link Purchase} objects.
     */
    private void processPurchases(List<Purchase> purchases) {
        Logger.i("SFSDK", "Start process purchases: " + purchases.size() + " purchase(s)");
        // One exception stops the loop, so later purchases in the list are not processed and the
        // payment fails with code 2001.
        try {
            for (Purchase purchase : purchases) {
                processPurchase(purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onPayFailed(2001);
        }
    }

    /**
     * Fails the payment only when a payment was waiting for the connection, that is, when
     * handleOrder set initialized; a drop with no waiting payment is ignored.
     */
    @Override
    public void onClientFailed() {
        if (initialized) {
            initialized = false;
            onPayFailed(2004);
        }
    }

    /**
     * The base initializer runs first, then the connection opens with this object as both the
     * purchase-update listener and the connection listener.
     */
    @Override
    public void initialize(@NonNull Context context, String userId) {
        super.initialize(context, userId);
        billingWrapper.connect(context, this, this);
    }

    /**
     * Handles one purchase by its Play state: completed purchases are consumed and submitted,
     * pending ones are reported to the user, and unspecified ones are left alone.
     */
    private void processPurchase(Purchase purchase) {
        String accountId = getAccountId(purchase);
        Logger.i("SFSDK", "Begin to process purchase:" + purchase.getProducts().get(0)
                + "; state:" + purchase.getPurchaseState()
                + "; orderId:" + purchase.getOrderId()
                + ";local orderId:" + accountId);
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                // The Play order ID and the first product ID are copied onto the current SDK order
                // so that they travel with the result reported later.
                SFOrderResult orderResult = pendingOrder == null ? null : pendingOrder.getOrderResult();
                if (orderResult != null) {
                    orderResult.setPlatformOrderId(purchase.getOrderId());
                    orderResult.setPlatformProductId(purchase.getProducts().get(0));
                }
                // Success is reported under the purchase's account identifier, which the code
                // treats as the SDK order ID, not under the pending order.
                recoverPurchase(purchase, new SFRequestResultListener<CheckResult>() {
                    @Override
                    public void onSuccess(CheckResult value) {
                        onPaySuccess(getAccountId(purchase), true);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        onPaymentFailed(code, message);
                    }
                });
                break;
            case Purchase.PurchaseState.PENDING:
                // A pending purchase during a normal payment shows a notice dialog if the activity
                // is still alive. In the other case the payment fails with code 2001 and only the
                // Play order ID is logged.
                if (isNormalPay()) {
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, getString(R.string.sf_pending_order_checked_normal));
                        confirmDialog.showWithOptions(false, true);
                    }
                } else {
                    Logger.i("SFSDK", "You have a pending order. Google orderId:" + purchase.getOrderId());
                    onPayFailed(2001);
                }
                break;
            // Unspecified-state purchases are skipped: nothing is consumed and no callback is
            // made.
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            default:
                break;
        }
    }

    /**
     * Runs when the Play connection is ready and resumes work that was waiting for it.
     */
    @Override
    public void onClientReady(@Nullable BillingClient client) {
        if (initialized) {
            initialized = false;
            // The deferred payment is retried on the main thread through handleOrder, now that
            // isReady should hold.
            AppExecutors.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleOrder(pendingOrder);
                }
            });
        }

        // Product IDs stored by setProductIds while the client was not ready are queried now.
        if (released) {
            released = false;
            setProductIds(unfinishedIds);
        }
    }

    /**
     * Entry point for a new payment. If the client is not ready, it marks the payment as waiting
     * and connects; onClientReady calls this method again, and onClientFailed fails it.
     */
    @Override
    public void handleOrder(SFOrder sfOrder) {
        final Activity activity = getActivity();
        if (!billingWrapper.isReady()) {
            Logger.i("SFSDK", "Google BillingClient is not ready. connect first, and pay will be called after connected.");
            // This flag is what lets onClientReady and onClientFailed tell that a payment is
            // waiting.
            initialized = true;
            billingWrapper.connect(activity, this, this);
            return;
        }
        // Cleared here so a later connection event does not run this payment twice.
        initialized = false;
        String productId = sfOrder.getOrderResult().getRealProductID();
        Logger.i("SFSDK", "Google pay begin, productId:" + productId);
        // The order is registered before billing starts, so the asynchronous callbacks can find it
        // as pendingOrder.
        addOrder(sfOrder);
        launchBilling(activity, productId);

        // Recover purchases
        loadPurchases();
    }

    /**
     * Checks Play for an unconsumed purchase of this product by this user before starting a new
     * one; only if none exists does it fetch product details and open the purchase screen.
     */
    private void launchBilling(@NonNull final Activity activity, @NonNull final String productId) {
        if (!billingWrapper.isReady()) {
            Logger.e("SFSDK", "Sdk check before pay failed: Google BillingClient is not ready.");
            onPayFailed(2004);
            return;
        }
        showLoading();
        BillingUtils.queryPurchases(billingWrapper.getBillingClient(), BillingClient.ProductType.INAPP, new SFConsumer<List<Purchase>>() {
            @Override
            public void accept(List<Purchase> purchases) {
                // Only the first matching purchase is used. A match that has no account identifier
                // is ignored, and the new purchase goes ahead.
                List<Purchase> unconsumed = BillingUtils.filterPurchases(purchases, getUserId(), productId);
                final Purchase purchase = unconsumed == null || unconsumed.isEmpty() ? null : unconsumed.get(0);
                if (purchase != null && !TextUtils.isEmpty(getAccountId(purchase))) {
                    // The game hears that its new order failed (what Play answers for an owned
                    // product); onPaymentFailed also drops the order.
                    onPaymentFailed(2011, BillingUtils.getResponseMessage(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED));
                    AppExecutors.executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showPendingDialog(activity, purchase);
                        }
                    });
                    return;
                }
                Logger.i("SFSDK", "Sdk check before pay: no history unconsumed purchase order.");
                ArrayList<String> productIds = new ArrayList<>();
                productIds.add(productId);
                BillingUtils.queryProductDetails(billingWrapper.getBillingClient(), productIds, new SFRequestResultListener<List<ProductDetails>>() {
                    @Override
                    public void onSuccess(@NonNull List<ProductDetails> productDetails) {
                        dismissLoading();
                        // Takes the first entry of the result, since exactly one product ID was
                        // queried.
                        ProductDetails details = productDetails.get(0);
                        onProductDetails(details);

                        String userId = getUserId();
                        // The user ID and the SDK order ID are handed to the billing flow, so that
                        // Play can return them on the purchase as account identifiers.
                        String orderId = pendingOrder.getOrderResult() == null ? null : pendingOrder.getOrderResult().getOrderID();
                        BillingUtils.launchBillingFlow(billingWrapper.getBillingClient(), activity, userId, orderId, details);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorInfo) {
                        dismissLoading();
                        onPaymentFailed(errorCode, errorInfo);
                    }
                });
            }
        });
    }

    /**
     * Copies Play's price and currency onto the current order. One-time products use their single
     * offer; subscriptions use the first pricing phase of the first offer.
     */
    public void onProductDetails(Object details) {
        SFOrderResult orderResult = pendingOrder == null ? null : pendingOrder.getOrderResult();
        if (orderResult == null) {
            return;
        }
        if (details instanceof ProductDetails) {
            ProductDetails productDetails = (ProductDetails) details;
            // update price and currency
            String type = productDetails.getProductType();
            if (BillingClient.ProductType.INAPP.equalsIgnoreCase(type)) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    // Play gives prices in micro-units, so 4990000 micros divided by 1000000.0
                    // becomes 4.99.
                    orderResult.setPlatformPrice(DecimalUtils.divideHalfUp(offerDetails.getPriceAmountMicros(), 1000000.0).toString());
                    orderResult.setPlatformCurrency(offerDetails.getPriceCurrencyCode());
                }
            } else if (BillingClient.ProductType.SUBS.equalsIgnoreCase(type)) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                    ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(0);
                    // Only the first phase of the first subscription offer is read; later phases
                    // and other offers do not affect the order's price.
                    List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                    if (!pricingPhases.isEmpty()) {
                        ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                        orderResult.setPlatformPrice(DecimalUtils.divideHalfUp(pricingPhase.getPriceAmountMicros(), 1000000.0).toString());
                        orderResult.setPlatformCurrency(pricingPhase.getPriceCurrencyCode());
                    }
                }
            }
        }
        // Reached whenever an order result exists, even if the details were not ProductDetails or
        // had an unknown type, so the order info is saved unchanged in that case.
        updateOrderInfo(orderResult);
    }

    /**
     * Tells the user about an earlier unconsumed purchase found before paying. Pending purchases
     * get a notice only; completed ones get a dialog that lets the user finish delivering them.
     */
    private void showPendingDialog(@NonNull Activity activity, @NonNull Purchase purchase) {
        String accountId = getAccountId(purchase);
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        // Pending purchases cannot be consumed yet, so the user is only told to wait, and no
        // recovery is tried.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Logger.w("SFSDK", "The last paying order state is pending. productId:" + purchase.getProducts().get(0)
                    + "; state:" + purchase.getPurchaseState()
                    + "; orderId:" + purchase.getOrderId()
                    + ";local orderId:" + accountId);
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, getString(R.string.sf_pending_order_checked));
            confirmDialog.showWithOptions(false, true);
        } else {
            Logger.i("SFSDK", "Check a last paying order, just call back to game pay failed. and to check last paying order.");
            // Held in a final local so that the nested listeners can log it.
            final String localOrderId = accountId;
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, getString(R.string.sf_owned_order_check));
            confirmDialog.setListener(new ConfirmDialog.DialogCallback() {
                @Override
                public void onConfirm() {
                    recoverPurchase(purchase, new SFRequestResultListener<CheckResult>() {
                        @Override
                        public void onSuccess(CheckResult value) {
                            Logger.i("SFSDK", "Sdk check before pay success, the last payment complete. orderId:" + localOrderId);
                            String userId = getUserId();
                            // After consuming and submitting, the SDK order is fetched by user and
                            // local order ID. Only then is success reported on the main thread,
                            // together with a toast.
                            queryOrder(userId, localOrderId, new SFResultListener<SFOrder>() {
                                @Override
                                public void onResult(SFOrder sfOrder) {
                                    AppExecutors.executeOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPaySuccess(getAccountId(purchase), true);
                                            UiUtils.showStringToast(activity, R.string.sf_owned_order_checked);
                                        }
                                    });
                                }
                            });
                        }

                        // Failure to recover only hides the loading view and shows a toast; no
                        // payment callback is made, because launchBilling already reported the new
                        // order as failed.
                        @Override
                        public void onFailed(int errorCode, String errorInfo) {
                            Logger.i("SFSDK", "Sdk check before pay failed, the last payment complete failed, orderId:" + localOrderId);
                            AppExecutors.executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    UiUtils.showStringToast(activity, R.string.sf_owned_order_checked_failed);
                                }
                            });
                        }
                    });
                }

                // Cancelling only logs, so the purchase stays unconsumed and will be found again
                // by the next check.
                @Override
                public void onCancel() {
                    Logger.w("SFSDK", "Sdk check before pay canceled.");
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Checks for unfinished purchases when an activity is attached. It does nothing if the client
     * is not ready, if a payment is in progress, or if a check is already running.
     */
    @Override
    public void attach(Activity activity) {
        if (!billingWrapper.isReady()) {
            Logger.i("SFSDK", "The Google billingClient not ready, ignore this checking.");
            return;
        }
        if (pendingOrder != null) {
            Logger.w("SFSDK", "Sdk check orders ignored, now is paying.");
            return;
        }
        if (orderChecking) {
            // 只进行一次这几个动作
            Logger.w("SFSDK", "Sdk check orders ignored, now is checking.");
            return;
        }
        // Set before any asynchronous work starts, so that a second attach during this check
        // returns early.
        orderChecking = true;
        // 订单清校
        ExecutorService service = Executors.newSingleThreadExecutor();
        // load orders
        service.execute(new Runnable() {
            @Override
            public void run() {
                loadOrders();
                // recover purchase history
                loadPurchases();
            }
        });

        // This runs at the same time as the background task, and it filters purchases by the
        // current user across all products.
        BillingUtils.queryPurchases(billingWrapper.getBillingClient(), BillingClient.ProductType.INAPP,
                new SFConsumer<List<Purchase>>() {
                    @Override
                    public void accept(List<Purchase> purchases) {
                        // The flag is cleared here only when there is nothing to recover; when
                        // purchases are found, it stays set and the only other step in this method
                        // is resetOrderCheckingTask posted 3000 ms later.
                        List<Purchase> filterPurchases = BillingUtils.filterPurchases(purchases, getUserId(), null);
                        if (filterPurchases == null || filterPurchases.isEmpty()) {
                            orderChecking = false;
                            Logger.w("SFSDK", "Sdk check orders: no purchases need recover.");
                            return;
                        }
                        processPurchases(filterPurchases);
                    }
                });
        // Posted on every path through this point, whatever the purchase query returns.
        AppExecutors.postDelayedToMainThread(resetOrderCheckingTask, 3000L);
    }

    /**
     * Claims a pre-registration reward: finds such a purchase, consumes it, and on success returns
     * the purchase's original JSON to the listener.
     */
    @Override
    public void payWithListener(Activity activity, @Nullable final SFRequestResultListener<String> listener) {
        showLoading();
        BillingUtils.queryPurchases(billingWrapper.getBillingClient(), BillingClient.ProductType.INAPP, new SFConsumer<List<Purchase>>() {
            @Override
            public void accept(List<Purchase> purchases) {
                // Uses the first pre-registration purchase that the filter returns; the rest stay
                // for later calls.
                List<Purchase> unconsumed = BillingUtils.filterPreRegistrationPurchases(purchases);
                final Purchase purchase = unconsumed == null || unconsumed.isEmpty() ? null : unconsumed.get(0);
                if (purchase == null) {
                    AppExecutors.executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (listener != null) {
                                // When there is nothing to claim, the listener gets code 2001 with
                                // the text resource for error 2013.
                                listener.onFailed(2001, getString(R.string.sf_error_2013));
                            }
                        }
                    });
                    return;
                }
                // The reward is reported only after consuming succeeds, so a failed consume leaves
                // the purchase available for another try.
                BillingUtils.consumePurchase(billingWrapper.getBillingClient(), purchase, new SFRequestResultListener<String>() {
                    @Override
                    public void onSuccess(@NonNull final String purchaseToken) {
                        AppExecutors.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                String originJson = purchase.getOriginalJson();
                                Logger.i("SFSDK", "Pre-registration purchase: " + originJson);
                                AnalyticsManager.getInstance().notifyPreRegistration(new BillingPurchase(purchase));
                                if (listener != null) {
                                    listener.onSuccess(originJson);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        AppExecutors.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                if (listener != null) {
                                    listener.onFailed(code, msg);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Prefetches product details and publishes them to the platform; a null or empty list does
     * nothing.
     */
    @Override
    public void setProductIds(List<String> productIds) {
        if (productIds != null && !productIds.isEmpty()) {
            if (!billingWrapper.isReady()) {
                // When not connected, the IDs are kept and the released flag is set, so
                // onClientReady runs this query later. A second call before that replaces the
                // stored list.
                this.unfinishedIds = productIds;
                this.released = true;
                return;
            }
            released = false;
            final long millis = SystemClock.elapsedRealtime();
            BillingUtils.queryProductDetails(billingWrapper.getBillingClient(), productIds, new SFRequestResultListener<List<ProductDetails>>() {
                @Override
                public void onSuccess(@NonNull List<ProductDetails> value) {
                    // Products with no usable price, or of a type other than in-app or
                    // subscription, are skipped, so the published list can be shorter than the
                    // list of IDs.
                    ArrayList<SFProductDetails> productDetailsList = new ArrayList<>(value.size());
                    for (ProductDetails productDetails : value) {
                        SFProductDetails sfProductDetails = new SFProductDetails();
                        // price and currency
                        String type = productDetails.getProductType();
                        if (BillingClient.ProductType.INAPP.equalsIgnoreCase(type)) {
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            if (offerDetails == null) {
                                continue;
                            }
                            sfProductDetails.setCurrency(offerDetails.getPriceCurrencyCode());
                            sfProductDetails.setPrice(DecimalUtils.divideHalfUp(offerDetails.getPriceAmountMicros(), 1000000.0).doubleValue());
                            sfProductDetails.setFormattedPrice(offerDetails.getFormattedPrice());
                        } else if (BillingClient.ProductType.SUBS.equalsIgnoreCase(type)) {
                            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                            if (offerDetailsList == null || offerDetailsList.isEmpty()) {
                                continue;
                            }
                            ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(0);
                            List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                            if (pricingPhases.isEmpty()) {
                                continue;
                            }
                            ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                            sfProductDetails.setCurrency(pricingPhase.getPriceCurrencyCode());
                            sfProductDetails.setPrice(DecimalUtils.divideHalfUp(pricingPhase.getPriceAmountMicros(), 1000000.0).doubleValue());
                            sfProductDetails.setFormattedPrice(pricingPhase.getFormattedPrice());
                        } else {
                            continue;
                        }
                        sfProductDetails.setProductId(productDetails.getProductId());
                        sfProductDetails.setProductType(productDetails.getProductType());
                        sfProductDetails.setName(productDetails.getName());
                        sfProductDetails.setTitle(productDetails.getTitle());
                        sfProductDetails.setDescription(productDetails.getDescription());
                        productDetailsList.add(sfProductDetails);
                    }
                    // The whole list is handed over at once after the loop, so the platform sees
                    // only fully filled entries.
                    SdkPlatform.getInstance().setProductDetails(productDetailsList);

                    Logger.i("SFSDK", "Google product details query successfully. " + (SystemClock.elapsedRealtime() - millis) + "ms");
                }

                // A failed query is only logged; no retry is scheduled and nothing is published.
                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    Logger.e("SFSDK", "Google product details query failed.");
                }
            });
        }
    }

    /**
     * Recover the purchase if the purchase is not finished.
     *
     * @param purchase the {@link Purchase} need recover.
     */
    private void recoverPurchase(@NonNull final Purchase purchase, @NonNull final SFRequestResultListener<CheckResult> listener) {
        // The purchase is saved as a record with state 1 before consuming, so it survives if the
        // consume or the later submit fails.
        showLoading();
        PurchaseRecord record = new BillingPurchase(purchase);
        record.setOrderState(1);
        // A purchase without a Play order id is not stored: the map takes no null key.
        if (record.getOrderId() != null) {
            purchases.put(record.getOrderId(), record);
        }
        // Saved even when no record was added because the Play order ID was null.
        savePurchases();
        BillingUtils.consumePurchase(billingWrapper.getBillingClient(), purchase, new SFRequestResultListener<String>() {
            @Override
            public void onSuccess(@NonNull final String purchaseToken) {
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final String orderId = getAccountId(purchase);
                        SFOrderResult result = pendingOrder == null ? null : pendingOrder.getOrderResult();
                        // The pending order is used when its ID matches the purchase's account
                        // identifier; otherwise the order is looked up in the stored orders, and
                        // with no identifier there is no event.
                        SFOrder order = result != null && TextUtils.equals(orderId, result.getOrderID())
                                ? pendingOrder : orderId != null ? orders.get(orderId) : null;
                        if (order != null) {
                            AnalyticsManager.getInstance().notifyPaymentEvent("sdk_consume_success", order);
                        }
                        // Submission goes to the base handler and its result reaches the caller's
                        // listener; loading is hidden only on the failure path here.
                        submitPurchase(new BillingPurchase(purchase), listener);
                    }
                });
            }

            // If consuming fails, nothing is submitted, and the saved record keeps state 1.
            @Override
            public void onFailed(final int code, final String msg) {
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        listener.onFailed(code, msg);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds a stored order from JSON as a BillingPurchase record.
     */
    @Override
    public PurchaseRecord parseOrder(JSONObject orderJson) {
        return new BillingPurchase(orderJson);
    }

    /**
     * Returns null for a null purchase or one without account identifiers; callers treat the value
     * as the SDK order ID and check it for emptiness.
     */
    private String getAccountId(Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase == null ? null : purchase.getAccountIdentifiers();
        return accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId();
    }

}
