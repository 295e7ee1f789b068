/*
 * Interprets the confirmation's check state on the main thread.
 */
package com.sf.sdk.payment;

import com.sf.sdk.common.log.Logger;
import com.sf.sdk.model.CheckResult;

class OrderCompletionRunnable implements Runnable {
    final OrderCompletionCallback callback;
    final CheckResult result;

    public OrderCompletionRunnable(OrderCompletionCallback callback, CheckResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        int checkState = result.getCheckState();
        Logger.i("SFSDK", "Sdk complete order success. checkState:" + checkState);
        // States 3 and 2 are rechecked once through checkOrder, whose OrderCheckRunnable reports
        // those states as failures rather than confirming again. Every other state counts as
        // success, so the record is marked 3 and removed from the purchases map and file.
        if (checkState == 3) {
            Logger.e("SFSDK", "Sdk complete order success. But check state is unknown, please contact us.");
            callback.handler.checkOrder(callback.record, callback.listener);
        } else if (checkState == 2) {
            Logger.e("SFSDK", "Sdk complete order success. But check state is failed, please contact us.");
            callback.handler.checkOrder(callback.record, callback.listener);
        } else {
            callback.listener.onSuccess(result);
            callback.record.setOrderState(3);
            callback.handler.purchases.remove(callback.record.getOrderId());
            callback.handler.savePurchases();
        }
    }
}
