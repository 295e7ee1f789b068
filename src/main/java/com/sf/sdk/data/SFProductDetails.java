/*
 * Holds a store product's details, filled through setters and read through getters with no checks
 * or derived values. The price is held twice: as a double for arithmetic and as formattedPrice
 * text for display, and nothing here keeps the two in step.
 */
package com.sf.sdk.data;

/**
 * A store product with its local price.
 */
public class SFProductDetails {
    private String productId;
    private String productType;
    private String name;
    private String title;
    private String description;
    /**
     * A separate string; price carries no unit of its own, so the two must be read together.
     */
    private String currency;
    /**
     * Primitive double, so a price never set reads 0.0; a real zero price and a missing one look
     * the same.
     */
    private double price;
    private String formattedPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
