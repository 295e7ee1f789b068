package com.sf.sdk.billing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFConsumer;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.common.log.Logger;

import java.util.List;

public class BillingUtils {

    /**
     * Handles the result of one consume attempt. retryCount is the number of retries already made
     * for this purchase; once it reaches 3, no further retry happens.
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
                    listener.onSuccess(purchaseToken);
                }
            } else {
                Logger.e("SFSDK", "Google BillingClient consume purchase failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage() + ", purchaseToken:" + purchaseToken);
                // Only codes accepted by isRetryableResponse are retried. A failure at retryCount
                // 3 goes straight to the listener with a mapped error code.
                if (retryCount < 3 && BillingUtils.isRetryableResponse(responseCode)) {
                    // For ITEM_NOT_OWNED, the unconsumed in-app purchases are queried again. The
                    // one with the same order id is consumed, instead of retrying with the
                    // Purchase object held here.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        // 查询当前已经购买未消费的商品
                        BillingUtils.queryPurchases(client, BillingClient.ProductType.INAPP,
                                new PurchaseListConsumer(this, responseCode, billingResult));
                        return;
                    }
                    // retryCount + 1 is passed on, so the count carries across attempts; e.g. an
                    // attempt at 2 retries once more at 3.
                    BillingUtils.consumePurchase(client, purchase, listener, retryCount + 1);
                    return;
                }
                if (listener != null) {
                    listener.onFailed(BillingUtils.toErrorCode(responseCode), "[onConsumeResponse(" + responseCode + ")" + billingResult.getDebugMessage());
                }
            }
        }

        /**
         * Matches queried purchases to the original by order id. If none match, the listener fails
         * with -1 rather than a mapped error code.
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
                    if (TextUtils.equals(handler.purchase.getOrderId(), purchase.getOrderId())) {
                        BillingUtils.consumePurchase(handler.client, purchase,
                                handler.listener, handler.retryCount + 1);
                        matched = true;
                    }
                }
                if (!matched) {
                    if (handler.listener != null) {
                        handler.listener.onFailed(-1, "[onConsumeResponse(" + this.responseCode + ")" + this.result.getDebugMessage());
                    }
                }
            }
        }
    }
}
