package com.android.billingclient.api;

import java.util.List;

/** The tests' hand on the Play Billing stand-in: its package-private paid switch and owned purchases. */
public final class TestBilling {

    private TestBilling() {
    }

    /** Purchases from now on are paid (true) or cancelled by the user (false, the default). */
    public static void setPaid(boolean paid) {
        BillingClient.setPaidForTesting(paid);
    }

    /** The in-app purchases the Play account owns and has not consumed. */
    public static List<Purchase> owned() {
        return PlayStore.owned(BillingClient.ProductType.INAPP);
    }
}
