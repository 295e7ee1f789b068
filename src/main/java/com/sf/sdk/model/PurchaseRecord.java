package com.sf.sdk.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseRecord {

    /**
     * 订单号
     */
    protected String orderId;

    protected int orderState;

    protected String productId;

    protected String productType;

    protected String packageName;

    /**
     * 商品购买时的系统时间
     */
    protected long purchaseTime;

    protected String purchaseToken;

    protected int quantity;

    public abstract String getObfuscatedAccountId();

    public abstract String getObfuscatedProfileId();

    /**
     * 订单号
     */
    public String getOrderId() {
        return orderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * 商品购买时的系统时间
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public abstract JSONObject toJsonObject();

    public String toJsonString() {
        return toJsonObject().toString();
    }

    public PurchaseRecord() {
    }

    /**
     * Reads nothing from the object; each subclass reads its own fields after calling this.
     */
    public PurchaseRecord(JSONObject object) {
    }

    public void putJsonField(@NonNull JSONObject object,
                             @Nullable String name,
                             @Nullable Object value) {

        try {
            // A null name or value is skipped. So is any Number whose long value equals
            // Integer.MIN_VALUE, which serves as an unset marker: an int field holding
            // Integer.MIN_VALUE, or a long of the same value, is left out.
            if ((name != null) && (value != null) &&
                    (!((value instanceof Number) && (((Number) value).longValue() == Integer.MIN_VALUE)))) {
                object.put(name, value);
            }
        } catch (JSONException ex) {
            // Any JSONException from put is printed and swallowed; the field is simply missing
            // from the object.
            ex.printStackTrace();
        }
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }
}
