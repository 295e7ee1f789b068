/*
 * An immutable record of one ad impression's revenue, filled step by step with the Builder and
 * fixed once build() runs. get() turns it into a JSONObject for the revenue event and renames each
 * field to the shared event key.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Revenue of one ad impression: the mediation platform, the ad network, the ad unit and the amount.
 */
public class SFAdRevenue {
    private final String platform;
    private final String networkName;
    private final String currency;
    /**
     * revenue is 0.0 when the builder's setRevenue was never called.
     */
    private final double revenue;
    private final String country;
    private final String adUnitId;
    private final String adFormat;
    private final String placement;

    /**
     * The constructor copies the builder's current values, so the builder can keep changing and
     * build more records without touching this one.
     */
    private SFAdRevenue(Builder builder) {
        this.platform = builder.platform;
        this.networkName = builder.networkName;
        this.currency = builder.currency;
        this.revenue = builder.revenue;
        this.country = builder.country;
        this.adUnitId = builder.adUnitId;
        this.adFormat = builder.adFormat;
        this.placement = builder.placement;
    }

    public String getPlatform() {
        return platform;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getCurrency() {
        return currency;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCountry() {
        return country;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * The properties of the "sdk_ad_revenue" event, under the keys the other channels use too.
     */
    public JSONObject get() throws JSONException {
        // A new JSONObject is made on each call; org.json leaves out any key whose value is null,
        // so an unset placement gives no "ad_place" key at all.
        JSONObject json = new JSONObject();
        json.put("ad_platform", platform);
        json.put("ad_network_name", networkName);
        json.put("ad_id", adUnitId);
        json.put("ad_type", adFormat);
        json.put("ad_place", placement);
        // put with a double throws JSONException for NaN or infinite values, which is why get()
        // declares it; a revenue of 0.0012, for example, is written as the number 0.0012.
        json.put("ad_money", revenue);
        json.put("currency", currency);
        json.put("country_code", country);
        return json;
    }

    /**
     * Every setter returns the builder so calls chain; any field left unset builds as null, or as
     * 0.0 for revenue, and build() can be called more than once.
     */
    public static class Builder {
        private String platform;
        private String networkName;
        private String currency;
        private double revenue;
        private String country;
        private String adUnitId;
        private String adFormat;
        private String placement;

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setNetworkName(String networkName) {
            this.networkName = networkName;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setAdFormat(String adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public SFAdRevenue build() {
            return new SFAdRevenue(this);
        }
    }
}
