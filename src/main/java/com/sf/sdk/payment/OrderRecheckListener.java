/*
 * Records the "sdk_recheck_order" analytics event with the order fetched after a successful check;
 * that order may be null when the server returned none and none was cached.
 */
package com.sf.sdk.payment;

import com.sf.sdk.SFResultListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.data.SFOrder;

class OrderRecheckListener implements SFResultListener<SFOrder> {

    final OrderCheckRunnable runnable;

    public OrderRecheckListener(OrderCheckRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(SFOrder orderResult) {
        AnalyticsManager.getInstance().notifyPaymentEvent("sdk_recheck_order", orderResult);
    }

}
