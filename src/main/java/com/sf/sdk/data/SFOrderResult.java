/*
 * Holds the server side of a purchase in plain fields, each with a getter and a setter that store
 * and return it as given, with no checks or conversion. Nothing is derived from other fields, so
 * every value is what a caller last set, and a field never set reads as null. The fixed
 * serialVersionUID lets Java serialization read back saved instances as long as the field set
 * stays the same.
 */
package com.sf.sdk.data;

import java.io.Serializable;

/**
 * The server side of an order: its id, the product to buy on the store and what the store answered.
 */
public class SFOrderResult implements Serializable {
    /**
     * Fixed by hand, so serialized forms stay readable; changing it makes earlier saved instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String orderID;
    private String productID;
    /**
     * Kept apart from productID; nothing here links the two, so each must be set on its own.
     */
    private String realProductID;
    private String orderResult;
    /**
     * The platform fields are all strings, price included, so a price is kept as the text sent and
     * nothing here parses or rounds it.
     */
    private String platformPrice;
    private String platformCurrency;
    private String platformOrderId;
    private String platformProductId;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }

    public String getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }

    public String getPlatformPrice() {
        return platformPrice;
    }

    public void setPlatformPrice(String platformPrice) {
        this.platformPrice = platformPrice;
    }

    public String getPlatformCurrency() {
        return platformCurrency;
    }

    public void setPlatformCurrency(String platformCurrency) {
        this.platformCurrency = platformCurrency;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformProductId() {
        return platformProductId;
    }

    public void setPlatformProductId(String platformProductId) {
        this.platformProductId = platformProductId;
    }
}
