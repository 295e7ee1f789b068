/*
 * A purchase record built either from a Play Billing Purchase or from the JSON that toJsonObject
 * writes. The shared fields live in PurchaseRecord; this class adds purchase state, account and
 * profile identifiers, payload and acknowledgement flags. The JSON keys written and read match, so
 * a record can be stored and restored. equals and hashCode cover the same set of fields.
 */
package com.sf.sdk.model;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import java.util.Objects;

import org.json.JSONObject;

public class BillingPurchase extends PurchaseRecord {

    /**
     * Raw purchase state as returned by Purchase.getPurchaseState.
     */
    private int purchaseState;

    private String obfuscatedAccountId;

    private String obfuscatedProfileId;

    private String developerPayload;

    private boolean acknowledged;
    private boolean autoRenewing;

    /**
     * orderState and productType are not set here; orderState stays 0 until setOrderState is
     * called.
     */
    public BillingPurchase(Purchase purchase) {
        this.orderId = purchase.getOrderId(); // 订单号
        // Only the first product id is kept. An empty product list leaves productId null.
        if (!purchase.getProducts().isEmpty()) {
            this.productId = purchase.getProducts().get(0);
        }
        this.packageName = purchase.getPackageName();
        this.purchaseTime = purchase.getPurchaseTime();
        this.purchaseState = purchase.getPurchaseState();
        this.purchaseToken = purchase.getPurchaseToken();
        final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // getAccountIdentifiers can return null when no identifiers were attached to the purchase;
        // both ids then stay null.
        if (accountIdentifiers != null) {
            this.obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
            this.obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        }
        this.developerPayload = purchase.getDeveloperPayload();
        this.quantity = purchase.getQuantity(); // 商品个数
        this.acknowledged = purchase.isAcknowledged(); // 购买是否已经被Google确认;
        this.autoRenewing = purchase.isAutoRenewing(); // 订阅是否会自动更新;
    }

    /**
     * The super constructor reads nothing from the object, so every field is read here. Missing
     * keys become "", 0 or false. A null id that toJsonObject left out therefore comes back as "",
     * and the restored record no longer equals the original.
     */
    public BillingPurchase(JSONObject object) {
        super(object);

        this.orderId = object.optString("orderId");
        this.orderState = object.optInt("orderState");
        this.productId = object.optString("productId");
        this.packageName = object.optString("packageName");
        this.purchaseTime = object.optLong("purchaseTime");
        this.purchaseState = object.optInt("purchaseState");
        this.purchaseToken = object.optString("purchaseToken");
        this.obfuscatedAccountId = object.optString("obfuscatedAccountId");
        this.obfuscatedProfileId = object.optString("obfuscatedProfileId");
        this.developerPayload = object.optString("developerPayload");
        this.quantity = object.optInt("quantity");
        this.acknowledged = object.optBoolean("acknowledged");
        this.autoRenewing = object.optBoolean("autoRenewing");
    }

    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Override
    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    @Override
    public JSONObject toJsonObject() {

        // putJsonField leaves out null values and numbers equal to Integer.MIN_VALUE, so such
        // fields have no key in the result.
        final JSONObject object = new JSONObject();
        putJsonField(object, "orderId", this.orderId);
        putJsonField(object, "orderState", this.orderState);
        putJsonField(object, "productId", this.productId);
        putJsonField(object, "packageName", this.packageName);
        putJsonField(object, "purchaseTime", this.purchaseTime);
        putJsonField(object, "purchaseState", this.purchaseState);
        putJsonField(object, "purchaseToken", this.purchaseToken);
        putJsonField(object, "obfuscatedAccountId", this.obfuscatedAccountId);
        putJsonField(object, "obfuscatedProfileId", this.obfuscatedProfileId);
        putJsonField(object, "developerPayload", this.developerPayload);
        putJsonField(object, "quantity", this.quantity);
        putJsonField(object, "acknowledged", this.acknowledged);
        putJsonField(object, "autoRenewing", this.autoRenewing);
        return object;
    }

    @Override
    public boolean equals(Object o) {

        // orderState is not compared, so two records that differ only in order state are equal.
        // hashCode leaves it out as well, which keeps the two consistent.
        if (this == o) return true;
        // The exact class is compared, so an instance of a subclass is never equal to a
        // BillingPurchase.
        if ((o == null) || (getClass() != o.getClass())) return false;
        BillingPurchase that = (BillingPurchase) o;
        return (this.purchaseTime == that.purchaseTime) &&
                (this.purchaseState == that.purchaseState) && (this.quantity == that.quantity) &&
                (this.acknowledged == that.acknowledged) && (this.autoRenewing == that.autoRenewing)
                && Objects.equals(this.orderId, that.orderId) &&
                Objects.equals(this.productId, that.productId) &&
                Objects.equals(this.packageName, that.packageName) &&
                Objects.equals(this.purchaseToken, that.purchaseToken) &&
                Objects.equals(this.obfuscatedAccountId, that.obfuscatedAccountId) &&
                Objects.equals(this.obfuscatedProfileId, that.obfuscatedProfileId) &&
                Objects.equals(this.developerPayload, that.developerPayload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.orderId, this.productId, this.packageName, this.purchaseTime,
                this.purchaseState, this.purchaseToken, this.obfuscatedAccountId,
                this.obfuscatedProfileId, this.developerPayload, this.quantity, this.acknowledged,
                this.autoRenewing);
    }
}
