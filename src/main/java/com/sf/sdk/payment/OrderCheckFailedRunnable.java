/*
 * Posted to the main thread by OrderCheckCallback to pass a request failure's code and message on
 * to the listener unchanged.
 */
package com.sf.sdk.payment;

class OrderCheckFailedRunnable implements Runnable {
    final OrderCheckCallback callback;
    final int code;
    final String message;

    public OrderCheckFailedRunnable(OrderCheckCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.listener.onFailed(code, message);
    }
}
