/*
 * Turns an order check state into the listener result on the main thread.
 */
package com.sf.sdk.payment;

import com.sf.sdk.core.R;
import com.sf.sdk.model.CheckResult;

class OrderCheckRunnable implements Runnable {
    final OrderCheckCallback callback;
    final int checkState;
    final CheckResult result;

    public OrderCheckRunnable(OrderCheckCallback callback, int checkState, CheckResult result) {
        this.callback = callback;
        this.checkState = checkState;
        this.result = result;
    }

    @Override
    public void run() {
        // States 2 and 3 report error 1017. State 1 reports success and then refreshes the order
        // for analytics through OrderRecheckListener. Any other state does not call the listener
        // at all.
        if (checkState == 2 || checkState == 3) {// 失败或未知
            callback.listener.onFailed(1017, callback.handler.getString(R.string.sf_error_1017));
        } else if (checkState == 1) {
            callback.listener.onSuccess(result);
            callback.handler.queryOrder(callback.userId, callback.orderId, new OrderRecheckListener(this));
        }
    }
}
