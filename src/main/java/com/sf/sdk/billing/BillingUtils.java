/*
 * Static helpers around a connected Play BillingClient. They map Play response codes to the SDK's
 * error codes and messages, query and filter purchases and in-app product details, launch the
 * purchase flow and consume purchases. launchBillingFlow stores the order id and uid on the
 * purchase, and filterPurchases later matches purchases back to the uid through that profile id.
 * Consuming goes through ConsumeResponseHandler. It retries retryable failures up to three times,
 * and for ITEM_NOT_OWNED it queries the owned purchases again and consumes the one with the same
 * order id.
 */
package com.sf.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sf.sdk.SFConsumer;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.util.ErrorCodeMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingUtils {

    /**
     * The SDK's text for a Play response code; null or empty when it has none, so the caller uses
     * Play's debug message.
     */
    public static String getResponseMessage(int responseCode) {
        // toErrorCode picks the SDK code, e.g. USER_CANCELED becomes 2005, and that code's text is
        // looked up with no default.
        return ErrorCodeMessages.getErrorMessage(toErrorCode(responseCode), null);
    }

    /**
     * Maps a Play response code to the SDK's 2000-2013 error code; unknown codes become 2001.
     */
    public static int toErrorCode(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                return 2000;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return 2002;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return 2003;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return 2004;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return 2005;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return 2006;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return 2007;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return 2008;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return 2009;
            case BillingClient.BillingResponseCode.ERROR:
                return 2010;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return 2011;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return 2012;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return 2013;
            default:
                // Every Play code with no case above ends here, so 2001 alone cannot tell which
                // Play code failed.
                return 2001;
        }
    }

    /**
     * Codes worth another consume attempt. ITEM_NOT_OWNED is among them: ConsumeResponseHandler
     * retries it with the purchase queried again.
     */
    public static boolean isRetryableResponse(int responseCode) {
        // Cancellations, developer errors, unavailable billing or items and ITEM_ALREADY_OWNED
        // fall to false and are never retried.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Queries the owned, unconsumed purchases of a product type. The consumer always gets a list,
     * empty when there is no client or the query fails.
     */
    public static void queryPurchases(@Nullable BillingClient client, String productType, @NonNull final SFConsumer<List<Purchase>> consumer) {
        if (client == null) {
            // A null client is answered at once, on the caller's thread.
            consumer.accept(new ArrayList<Purchase>());
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        // The list is passed on as Play returns it, with no state or account filtering.
        client.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                // A failure is logged and then reported as an empty list, so the consumer cannot
                // tell a failure from having no purchases.
                if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
                    Logger.e("SFSDK", "Google BillingClient query purchases failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
                    consumer.accept(new ArrayList<Purchase>());
                    return;
                }
                consumer.accept(purchases);
            }
        });
    }

    /**
     * Keeps the purchased or pending purchases made by uid (its obfuscated profile id), and only
     * those of productId when it is given.
     */
    public static List<Purchase> filterPurchases(List<Purchase> purchases, String uid, @Nullable String productId) {
        // A new list is returned and the input is left unchanged.
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            int state = purchase.getPurchaseState();
            // Drops purchases in any other state, such as the unspecified state, before the
            // account check.
            if (state != Purchase.PurchaseState.PURCHASED && state != Purchase.PurchaseState.PENDING) {
                continue;
            }
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            String profileId = identifiers == null ? null : identifiers.getObfuscatedProfileId();
            // A null uid matches nothing, so the result is then empty. A purchase with no account
            // identifiers has a null profile id and is dropped.
            if (uid == null || !uid.equals(profileId)) {
                continue;
            }
            // A purchase is kept when any of its products equals productId. Example: products [a,
            // b] with productId b is kept; a null productId keeps it too.
            if (productId != null && !purchase.getProducts().contains(productId)) {
                continue;
            }
            result.add(purchase);
        }
        return result;
    }

    /**
     * Pre-registration rewards are purchased products granted by Play, so they carry none of the
     * account identifiers the SDK sets when it launches a purchase.
     */
    public static List<Purchase> filterPreRegistrationPurchases(List<Purchase> purchases) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Pending purchases are left out; only PURCHASED ones count.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            // Both ids must be null or empty. Example: a purchase with an account id but an empty
            // profile id is skipped.
            if (identifiers == null || (TextUtils.isEmpty(identifiers.getObfuscatedAccountId())
                    && TextUtils.isEmpty(identifiers.getObfuscatedProfileId()))) {
                result.add(purchase);
            }
        }
        return result;
    }

    /**
     * Queries the in-app product details of the ids. A failed query, or one that finds none of the
     * ids, goes to onFailed, so onSuccess always gets at least one entry.
     */
    public static void queryProductDetails(BillingClient client, List<String> productIds, @NonNull final SFRequestResultListener<List<ProductDetails>> listener) {
        // Every id is asked for as an in-app product, so ids are never looked up as subscriptions.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // client is used with no null check, so it must be set; the answer arrives asynchronously.
        client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult result) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    // The Play code is mapped to the SDK code, but the message stays Play's debug
                    // message.
                    listener.onFailed(toErrorCode(responseCode), billingResult.getDebugMessage());
                    return;
                }
                List<ProductDetails> productDetailsList = result.getProductDetailsList();
                // A partial match still succeeds: asking for three ids and finding one gives
                // onSuccess a one-entry list.
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    Logger.e("SFSDK", "Google BillingClient found no product details for " + productIds);
                    int code = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                    // Reported as ITEM_UNAVAILABLE, which maps to 2008, with the SDK's own message
                    // for that code.
                    listener.onFailed(toErrorCode(code), getResponseMessage(code));
                    return;
                }
                listener.onSuccess(productDetailsList);
            }
        });
    }

    /**
     * Starts Play's purchase flow. The server order id goes in the obfuscated account id and the
     * uid in the obfuscated profile id; both come back on the purchase. The outcome arrives at the
     * client's PurchasesUpdatedListener.
     */
    public static BillingResult launchBillingFlow(BillingClient client, Activity activity, String uid, String serverOrderId, ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // Only a subscription with offers gets an offer token, and always the first offer's;
        // in-app products go without one.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) && offers != null && !offers.isEmpty()) {
            builder.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(builder.build()))
                .setObfuscatedAccountId(serverOrderId)
                .setObfuscatedProfileId(uid)
                .build();
        // The returned result only says whether Play could start the flow.
        return client.launchBillingFlow(activity, params);
    }

    public static void consumePurchase(BillingClient client, Purchase purchase, SFRequestResultListener<String> listener) {
        // Starts with no retries used, so up to three more attempts can follow retryable failures.
        consumePurchase(client, purchase, listener, 0);
    }

    /**
     * retryCount is the number of attempts already retried; see ConsumeResponseHandler.
     */
    public static void consumePurchase(BillingClient client, Purchase purchase, SFRequestResultListener<String> listener, int retryCount) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The handler keeps the first product id and the order id for its logs, and the whole
        // purchase so it can consume it again. The purchase must list at least one product.
        client.consumeAsync(params, new ConsumeResponseHandler(purchase.getProducts().get(0), purchase.getOrderId(),
                listener, retryCount, client, purchase));
    }

    /**
     * One handler per consume attempt. A retry builds a new handler with retryCount one higher, so
     * the count travels along the chain instead of living in shared state.
     */
    static class ConsumeResponseHandler implements ConsumeResponseListener {
        final BillingClient client;
        final String productId;
        final String orderId;
        final int retryCount;
        final SFRequestResultListener listener;
        final Purchase purchase;

        public ConsumeResponseHandler(String productId, String orderId,
                                      SFRequestResultListener listener, int retryCount,
                                      BillingClient client, Purchase purchase) {
            this.productId = productId;
            this.orderId = orderId;
            this.listener = listener;
            this.retryCount = retryCount;
            this.client = client;
            this.purchase = purchase;
        }

        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
            int responseCode = billingResult.getResponseCode();
            Logger.w("SFSDK", "Google BillingClient consume purchase result. purchaseToken:" + purchaseToken);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Logger.i("SFSDK", "Google BillingClient consume purchase successfully. productId:" + productId + ", orderId:" + orderId);
                if (listener != null) {
                    // Success passes on Play's purchase token, not the order id.
                    listener.onSuccess(purchaseToken);
                }
            } else {
                Logger.e("SFSDK", "Google BillingClient consume purchase failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage() + ", purchaseToken:" + purchaseToken);
                // Example: NETWORK_ERROR at retryCount 0 is retried at 1, then 2, then 3; a
                // failure at 3 goes to onFailed. Retries are sent at once, with no delay.
                if (retryCount < 3 && BillingUtils.isRetryableResponse(responseCode)) {
                    // Play reports the token as not owned, so the purchase is looked up again by
                    // order id instead of reusing the old one.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        // 查询当前已经购买未消费的商品
                        BillingUtils.queryPurchases(client, BillingClient.ProductType.INAPP,
                                new PurchaseListConsumer(this, responseCode, billingResult));
                        return;
                    }
                    // Other retryable codes consume the same purchase again.
                    BillingUtils.consumePurchase(client, purchase, listener, retryCount + 1);
                    return;
                }
                if (listener != null) {
                    // A final failure reports the SDK code, e.g. 2010 for ERROR, with Play's code
                    // and debug message in the text.
                    listener.onFailed(BillingUtils.toErrorCode(responseCode), "[onConsumeResponse(" + responseCode + ")" + billingResult.getDebugMessage());
                }
            }
        }

        /**
         * Receives the re-queried in-app purchases and carries the ITEM_NOT_OWNED result for the
         * failure message.
         */
        class PurchaseListConsumer implements SFConsumer<List<Purchase>> {
            final ConsumeResponseHandler handler;
            final int responseCode;
            final BillingResult result;

            public PurchaseListConsumer(ConsumeResponseHandler handler, int responseCode, BillingResult result) {
                this.handler = handler;
                this.responseCode = responseCode;
                this.result = result;
            }


            @Override
            public void accept(List<Purchase> purchases) {
                boolean matched = false;
                for (Purchase purchase : purchases) {
                    // TextUtils.equals also treats two null order ids as equal. Each matching
                    // purchase is consumed again with the next retry count.
                    if (TextUtils.equals(handler.purchase.getOrderId(), purchase.getOrderId())) {
                        BillingUtils.consumePurchase(handler.client, purchase,
                                handler.listener, handler.retryCount + 1);
                        matched = true;
                    }
                }
                // No match, which includes the empty list from a failed or client-less query, ends
                // with code -1 instead of a mapped SDK code, and carries the original failure's
                // code and message.
                if (!matched) {
                    if (handler.listener != null) {
                        handler.listener.onFailed(-1, "[onConsumeResponse(" + this.responseCode + ")" + this.result.getDebugMessage());
                    }
                }
            }
        }
    }
}
