/*
 * A mutable holder of AppsFlyer install values, filled by setters and turned into a JSON string by
 * toJson; only conversionData can be read back directly.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the AppsFlyer SDK knows of this install.
 */
public class SFAppsFlyerData {
    private String sdkVersion;
    private String appsFlyerUID;
    private String attributionId;
    private String outOfStore;
    /**
     * conversionData is held as one string, so toJson writes it as an escaped JSON string, not as
     * a nested object.
     */
    private String conversionData;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppsFlyerUID(String appsFlyerUID) {
        this.appsFlyerUID = appsFlyerUID;
    }

    public void setAttributionId(String attributionId) {
        this.attributionId = attributionId;
    }

    public void setOutOfStore(String outOfStore) {
        this.outOfStore = outOfStore;
    }

    public String getConversionData() {
        return conversionData;
    }

    public void setConversionData(String conversionData) {
        this.conversionData = conversionData;
    }

    /**
     * Builds a fresh object on each call and leaves out fields that are still null, so with only
     * appsFlyerUID set the result has that single key; a JSONException is printed, and whatever
     * was put before it is returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdkVersion", sdkVersion);
            json.put("appsFlyerUID", appsFlyerUID);
            json.put("attributionId", attributionId);
            json.put("outOfStore", outOfStore);
            json.put("conversionData", conversionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
