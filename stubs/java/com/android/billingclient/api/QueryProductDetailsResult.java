// Stand-in for Google Play Billing 8's com.android.billingclient.api.QueryProductDetailsResult.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = Collections.unmodifiableList(productDetailsList);
    }

    /** The details found; products that could not be fetched are simply absent. */
    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
