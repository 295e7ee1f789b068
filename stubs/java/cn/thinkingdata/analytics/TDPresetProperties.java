// Stand-in for cn.thinkingdata.analytics.TDPresetProperties (ThinkingData Android SDK): the device's preset properties.
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class TDPresetProperties {
    private final JSONObject properties;

    TDPresetProperties(JSONObject properties) {
        this.properties = properties;
    }

    /** The preset properties as they go into each event ("#os", "#device_id", ...). */
    public JSONObject toEventPresetProperties() {
        try {
            return new JSONObject(properties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
