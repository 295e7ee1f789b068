/*
 * Receives the server's answer to checkOrder. Listener results are posted to the main thread,
 * while the purchase record is updated on the thread that delivers the answer.
 */
package com.sf.sdk.payment;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.model.CheckResult;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.service.AppExecutors;

class OrderCheckCallback implements ResultCallback<CheckResult> {
    final BasePaymentHandler handler;
    final SFRequestResultListener listener;
    final String userId;
    final String orderId;
    final PurchaseRecord record;

    public OrderCheckCallback(BasePaymentHandler handler, SFRequestResultListener listener, String userId, String OrderId, PurchaseRecord record) {
        this.handler = handler;
        this.listener = listener;
        this.userId = userId;
        this.orderId = OrderId;
        this.record = record;
    }

    @Override
    public void onSuccess(CheckResult data) {
        int checkState = data.getCheckState();
        Logger.i("SFSDK", "Sdk complete order check success. checkState:" + checkState);
        AppExecutors.executeOnMainThread(new OrderCheckRunnable(this, checkState, data));
        // Every check state except 2 ends the record: it is marked 3 and removed from the
        // purchases map and file. So state 3, though reported as a failure, is not retried either,
        // while state 2 keeps the record for the next loadPurchases.
        if (checkState != 2) {
            record.setOrderState(3);
            handler.purchases.remove(record.getOrderId());
            handler.savePurchases();
        }
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.e("SFSDK", "Sdk complete order check failed. code:" + code + ", message:" + message);
        AppExecutors.executeOnMainThread(new OrderCheckFailedRunnable(this, code, message));
    }
}
