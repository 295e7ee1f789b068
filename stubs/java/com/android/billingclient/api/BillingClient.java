// Stand-in for Google Play Billing 8's com.android.billingclient.api.BillingClient: serves /products.json, owns nothing, and answers every purchase as cancelled (paid mode only for tests, see setPaidForTesting).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection states follow the real client: a client is connected once, and after endConnection()
 * it is closed for good (startConnection then answers DEVELOPER_ERROR). Every answer is posted to
 * the main looper, never delivered inside the call.
 */
public class BillingClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test-only switch, package-private so that only a test in this package (under src/test/java)
     * can reach it. When paid, launchBillingFlow buys the launched product (PURCHASED, kept as owned
     * until consumed); otherwise every purchase is answered USER_CANCELED.
     */
    static void setPaidForTesting(boolean paid) {
        PlayStore.setPaid(paid);
    }

    /** Test-only: forgets every owned purchase and goes back to "not paid". */
    static void resetForTesting() {
        PlayStore.reset();
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        synchronized (this) {
            if (state == CONNECTED) {
                post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
                return;
            }
            if (state == CLOSED) {
                post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                        "Client is already closed and cannot be reused.")));
                return;
            }
            if (state == CONNECTING) {
                post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                        "Client is already in the process of connecting to billing service.")));
                return;
            }
            state = CONNECTING;
        }
        // The connection is granted without contacting any service, and
        // onBillingServiceDisconnected is never called afterwards, unlike the real client, which
        // binds to the Play service and calls it when that binding drops.
        post(() -> {
            synchronized (BillingClient.this) {
                if (state != CONNECTING) {
                    return; // ended while connecting: a closed client reports nothing more
                }
                state = CONNECTED;
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        synchronized (this) {
            state = CLOSED;
        }
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<Purchase> owned = PlayStore.owned(params.productType);
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(),
                    new QueryProductDetailsResult(new ArrayList<>())));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayStore.catalogue().get(product.productId);
            if (details != null && details.getProductType().equals(product.productType) && !found.contains(details)) {
                found.add(details);
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found)));
    }

    /**
     * Returns OK once the flow is "shown"; the outcome goes to the PurchasesUpdatedListener. A
     * non-OK return is also posted to that listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launch;
        BillingResult outcome;
        List<Purchase> bought = null;
        // The outcome is decided here with no purchase screen and no user choice, while the real
        // client shows Play's purchase UI and reports what the user did.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!isReady()) {
            launch = disconnected();
            outcome = launch;
        } else if (activity == null) {
            launch = result(BillingResponseCode.DEVELOPER_ERROR, "Activity must not be null.");
            outcome = launch;
        } else if (!PlayStore.isPaid()) {
            launch = result(BillingResponseCode.OK, "");
            outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        } else if (PlayStore.ownsProduct(details.getProductId())) {
            launch = result(BillingResponseCode.OK, "");
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else {
            launch = result(BillingResponseCode.OK, "");
            outcome = result(BillingResponseCode.OK, "");
            bought = new ArrayList<>();
            // A purchase made here is PURCHASED at once and never PENDING, whereas real Play can
            // report a pending state for slower payment methods.
            bought.add(PlayStore.buy(context.getPackageName(), details,
                    params.obfuscatedAccountId, params.obfuscatedProfileId));
        }
        final BillingResult delivered = outcome;
        final List<Purchase> purchases = bought;
        post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(delivered, purchases);
            }
        });
        return launch;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult answer;
        String token = params.getPurchaseToken();
        if (!isReady()) {
            answer = disconnected();
        } else if (token.isEmpty()) {
            answer = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
        } else if (PlayStore.consume(token)) {
            answer = result(BillingResponseCode.OK, "");
        } else {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        post(() -> listener.onConsumeResponse(answer, token));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.of(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        /** The stand-in's connection never drops, so there is nothing to reconnect. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            Context app = context.getApplicationContext();
            return new BillingClient(app != null ? app : context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
