package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The billing stand-in: connects, serves /products.json, owns nothing, never paid unless switched here. */
@RunWith(RobolectricTestRunner.class)
public class BillingClientStandInTest {
    private final List<BillingResult> updates = new ArrayList<>();
    private final List<List<Purchase>> updatedPurchases = new ArrayList<>();
    private BillingClient client;
    private Activity activity;

    @Before
    public void setUp() {
        BillingClient.resetForTesting();
        Context context = RuntimeEnvironment.getApplication();
        client = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener((result, purchases) -> {
                    updates.add(result);
                    updatedPurchases.add(purchases);
                })
                .enableAutoServiceReconnection()
                .build();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingClient.resetForTesting();
    }

    private int connect(BillingClient c) {
        final int[] code = {Integer.MIN_VALUE};
        c.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                code[0] = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        ShadowLooper.idleMainLooper();
        return code[0];
    }

    private String firstCatalogueId() {
        assertFalse("stubs/resources/products.json must list products", PlayStore.catalogue().isEmpty());
        return PlayStore.catalogue().keySet().iterator().next();
    }

    private List<ProductDetails> details(String... ids) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP).build());
        }
        final List<ProductDetails> out = new ArrayList<>();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, r) -> {
                    assertEquals(BillingClient.BillingResponseCode.OK, result.getResponseCode());
                    out.addAll(r.getProductDetailsList());
                });
        ShadowLooper.idleMainLooper();
        return out;
    }

    private List<Purchase> owned() {
        final List<Purchase> out = new ArrayList<>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    assertEquals(BillingClient.BillingResponseCode.OK, result.getResponseCode());
                    out.addAll(purchases);
                });
        ShadowLooper.idleMainLooper();
        return out;
    }

    private int consume(String token) {
        final int[] code = {Integer.MIN_VALUE};
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                (result, t) -> code[0] = result.getResponseCode());
        ShadowLooper.idleMainLooper();
        return code[0];
    }

    private BillingResult launch(ProductDetails pd, String accountId, String profileId) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd).build()))
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profileId)
                .build();
        BillingResult result = client.launchBillingFlow(activity, params);
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void connectsOnceAndAClosedClientAnswersDeveloperError() {
        assertFalse(client.isReady());
        assertEquals(BillingClient.BillingResponseCode.OK, connect(client));
        assertTrue(client.isReady());
        client.endConnection();
        assertFalse(client.isReady());
        assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR, connect(client));
        assertFalse(client.isReady());
    }

    @Test
    public void servesOnlyCatalogueProducts() {
        connect(client);
        String id = firstCatalogueId();
        List<ProductDetails> found = details(id, "no.such.product");
        assertEquals(1, found.size());
        ProductDetails pd = found.get(0);
        assertEquals(id, pd.getProductId());
        assertEquals(BillingClient.ProductType.INAPP, pd.getProductType());
        assertNotNull(pd.getOneTimePurchaseOfferDetails());
        assertTrue(pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros() > 0);
        assertNotNull(pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        assertNull(pd.getSubscriptionOfferDetails());
        assertTrue(details("no.such.product").isEmpty());
    }

    @Test
    public void byDefaultOwnsNothingAndEveryPurchaseIsCancelled() {
        connect(client);
        assertTrue(owned().isEmpty());
        ProductDetails pd = details(firstCatalogueId()).get(0);
        assertEquals(BillingClient.BillingResponseCode.OK, launch(pd, "order-1", "uid-1").getResponseCode());
        assertEquals(1, updates.size());
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, updates.get(0).getResponseCode());
        assertNull(updatedPurchases.get(0));
        assertTrue(owned().isEmpty());
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, consume("some-token"));
    }

    @Test
    public void callsBeforeConnectingAnswerServiceDisconnected() {
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, consume("t"));
    }

    @Test
    public void paidModeBuysKeepsOwnedUntilConsumed() throws Exception {
        connect(client);
        BillingClient.setPaidForTesting(true);
        ProductDetails pd = details(firstCatalogueId()).get(0);
        assertEquals(BillingClient.BillingResponseCode.OK, launch(pd, "order-42", "uid-7").getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.OK, updates.get(0).getResponseCode());
        Purchase p = updatedPurchases.get(0).get(0);
        assertEquals(Purchase.PurchaseState.PURCHASED, p.getPurchaseState());
        assertEquals(Collections.singletonList(pd.getProductId()), p.getProducts());
        assertTrue(p.getOrderId().matches("GPA\\.\\d{4}-\\d{4}-\\d{4}-\\d{5}"));
        assertEquals("order-42", p.getAccountIdentifiers().getObfuscatedAccountId());
        assertEquals("uid-7", p.getAccountIdentifiers().getObfuscatedProfileId());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), p.getPackageName());
        JSONObject json = new JSONObject(p.getOriginalJson());
        assertEquals(p.getPurchaseToken(), json.getString("purchaseToken"));
        assertEquals(p, new Purchase(p.getOriginalJson(), ""));

        // Owned until consumed; buying it again is refused.
        assertEquals(1, owned().size());
        launch(pd, "order-43", "uid-7");
        assertEquals(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, updates.get(1).getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.OK, consume(p.getPurchaseToken()));
        assertTrue(owned().isEmpty());
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, consume(p.getPurchaseToken()));

        // A second purchase gets a fresh token and order id.
        launch(pd, "order-44", "uid-7");
        Purchase second = updatedPurchases.get(2).get(0);
        assertNotEquals(p.getPurchaseToken(), second.getPurchaseToken());
        assertNotEquals(p.getOrderId(), second.getOrderId());
    }

    @Test
    public void builtResultKeepsItsValues() {
        BillingResult r = BillingResult.newBuilder().setResponseCode(7).setDebugMessage("m").build();
        assertEquals(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, r.getResponseCode());
        assertEquals("m", r.getDebugMessage());
    }
}
