package com.sf.sdk;

import com.sf.sdk.data.SFProductDetails;

import java.util.List;

/**
 * Receives the store's products with their prices in the player's currency.
 */
public interface SFLocaleCurrencyListener {
    void onLocaleCurrency(List<SFProductDetails> productDetails);
}
