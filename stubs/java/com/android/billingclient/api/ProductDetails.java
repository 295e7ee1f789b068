// Stand-in for Google Play Billing 8's com.android.billingclient.api.ProductDetails (built from an entry of /products.json).
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    /**
     * entry: {"productId","type","name","title","description","priceMicros","currency","formattedPrice"}.
     * A one-time product gets one OneTimePurchaseOfferDetails; a subscription gets one offer (its base
     * plan) with a single pricing phase at that price.
     */
    ProductDetails(JSONObject entry) {
        // In the library a ProductDetails comes from Google Play's response; here every field is
        // read from one entry, and a missing field simply gives an empty string or 0.
        productId = entry.optString("productId");
        productType = entry.optString("type", BillingClient.ProductType.INAPP);
        name = entry.optString("name");
        title = entry.optString("title");
        description = entry.optString("description");
        long micros = entry.optLong("priceMicros");
        String currency = entry.optString("currency");
        String formatted = entry.optString("formattedPrice");
        // A real subscription can list several offers, each with its own base plan id, offer tags
        // and pricing phases that also report a billing period and recurrence mode. Here every
        // subscription gets exactly one offer with one phase and none of those fields.
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTimeOffer = null;
            PricingPhase phase = new PricingPhase(micros, currency, formatted);
            // The library's offer token is an opaque string issued by Google Play; here it is just
            // "offer:" plus the product id, so product "gold" yields "offer:gold".
            subscriptionOffers = Collections.singletonList(new SubscriptionOfferDetails(
                    "offer:" + productId, new PricingPhases(Collections.singletonList(phase))));
        } else {
            oneTimeOffer = new OneTimePurchaseOfferDetails(micros, currency, formatted);
            subscriptionOffers = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', type='" + productType + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
