/*
 * Holds ThinkingData details that are set one by one and read out only as text: toJson puts the
 * six fields into a new JSONObject under fixed keys and returns its string form.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the ThinkingData SDK knows of this install.
 */
public class SFThinkingData {
    private String sdkVersion;
    private String deviceId;
    private String distinctId;
    private String localRegion;
    private JSONObject superProperties;
    private JSONObject presetProperties;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setLocalRegion(String localRegion) {
        this.localRegion = localRegion;
    }

    public void setSuperProperties(JSONObject superProperties) {
        this.superProperties = superProperties;
    }

    public void setPresetProperties(JSONObject presetProperties) {
        this.presetProperties = presetProperties;
    }

    /**
     * org.json's put with a null value removes the key, so a field never set is left out of the
     * text rather than written as null; the two property objects are nested as objects, not
     * strings. If a JSONException occurs it is printed and the keys added so far are still
     * returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdkVersion", sdkVersion);
            json.put("deviceId", deviceId);
            json.put("distinctId", distinctId);
            json.put("localRegion", localRegion);
            json.put("superProperties", superProperties);
            json.put("presetProperties", presetProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
