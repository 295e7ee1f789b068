/*
 * Handles the server's reply to the confirmation sent by submitPurchase. A reply is finished on
 * the main thread by OrderCompletionRunnable. A failed request falls back to checkOrder with the
 * same record and listener, so the listener gets the check's result instead.
 */
package com.sf.sdk.payment;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.model.CheckResult;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.service.AppExecutors;

class OrderCompletionCallback implements ResultCallback<CheckResult> {
    final BasePaymentHandler handler;
    final PurchaseRecord record;
    final SFRequestResultListener listener;

    public OrderCompletionCallback(BasePaymentHandler handler, PurchaseRecord record, SFRequestResultListener listener) {
        this.handler = handler;
        this.record = record;
        this.listener = listener;
    }

    @Override
    public void onSuccess(CheckResult data) {
        AppExecutors.executeOnMainThread(new OrderCompletionRunnable(this, data));
    }

    @Override
    public void onFailed(int i, String s) {
        Logger.e("SFSDK", "Sdk complete order failed. code:" + i + ", message:" + s);
        handler.checkOrder(record, listener);
    }
}
