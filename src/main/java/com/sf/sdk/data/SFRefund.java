package com.sf.sdk.data;

/**
 * Refund warning of the current user: the refunded amount and the server message.
 */
public class SFRefund {
    private double amount;
    private String message;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
