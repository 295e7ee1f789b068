package com.android.billingclient.api;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The tests' hand on the Play Billing stand-in: its package-private paid switch and the Play account's purchases. */
public final class TestBilling {

    private TestBilling() {
    }

    /** Purchases from now on are paid (true) or cancelled by the user (false, the default). */
    public static void setPaid(boolean paid) {
        BillingClient.setPaidForTesting(paid);
    }

    /** Play forgets every purchase and goes back to cancelling them. */
    public static void reset() {
        BillingClient.resetForTesting();
    }

    /** The in-app purchases the Play account owns and has not consumed. */
    public static List<Purchase> owned() {
        return PlayStore.owned(BillingClient.ProductType.INAPP);
    }

    /**
     * A purchase Play holds for the account without the app's flow, with the given obfuscated
     * account (server order) and profile (uid) ids; null ids for a reward Play grants.
     */
    public static Purchase own(String productId, String accountId, String profileId) {
        return PlayStore.buy(RuntimeEnvironment.getApplication().getPackageName(),
                PlayStore.catalogue().get(productId), accountId, profileId);
    }
}
