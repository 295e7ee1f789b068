// Stand-in for the Play Store side of Google Play Billing 8 (package-private): the product catalogue read from /products.json and the account's owned purchases.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Process-wide, like the Play account behind every BillingClient of the app. */
final class PlayStore {
    private static final String CATALOGUE = "/products.json";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Map<String, ProductDetails> catalogue;
    /** purchaseToken -> [purchase, product type], in purchase order. */
    private static final Map<String, Owned> owned = new LinkedHashMap<>();
    private static boolean paid;

    private PlayStore() {
    }

    private static final class Owned {
        final Purchase purchase;
        final String productType;

        Owned(Purchase purchase, String productType) {
            this.purchase = purchase;
            this.productType = productType;
        }
    }

    static synchronized void setPaid(boolean value) {
        paid = value;
    }

    static synchronized boolean isPaid() {
        return paid;
    }

    static synchronized void reset() {
        paid = false;
        owned.clear();
    }

    /** productId -> details; empty when /products.json is missing or unreadable. */
    static synchronized Map<String, ProductDetails> catalogue() {
        if (catalogue == null) {
            Map<String, ProductDetails> map = new LinkedHashMap<>();
            // Products come from a bundled resource instead of the Play Console, and a missing or
            // unreadable file gives no products rather than an error response.
            try (InputStream in = PlayStore.class.getResourceAsStream(CATALOGUE)) {
                if (in != null) {
                    JSONArray entries = new JSONArray(readAll(in));
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.optJSONObject(i);
                        if (entry != null && !entry.optString("productId").isEmpty()) {
                            map.put(entry.optString("productId"), new ProductDetails(entry));
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                map.clear();
            }
            catalogue = Collections.unmodifiableMap(map);
        }
        return catalogue;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Owned o : owned.values()) {
            if (o.productType.equals(productType)) {
                list.add(o.purchase);
            }
        }
        return list;
    }

    static synchronized boolean ownsProduct(String productId) {
        for (Owned o : owned.values()) {
            if (o.purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }

    /** Records a PURCHASED purchase of the product and returns it. */
    static synchronized Purchase buy(String packageName, ProductDetails details,
                                     String obfuscatedAccountId, String obfuscatedProfileId) {
        String token = newPurchaseToken();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", newOrderId());
            json.put("packageName", packageName);
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.JSON_STATE_PURCHASED);
            json.put("purchaseToken", token);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            json.put("autoRenewing", BillingClient.ProductType.SUBS.equals(details.getProductType()));
            json.put("developerPayload", "");
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            // The signature is empty: nothing here signs the purchase JSON, while Play signs it
            // with the app's license key so that it can be verified.
            Purchase purchase = new Purchase(json.toString(), "");
            owned.put(token, new Owned(purchase, details.getProductType()));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GPA.dddd-dddd-dddd-ddddd */
    private static String newOrderId() {
        return "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    private static String newPurchaseToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
