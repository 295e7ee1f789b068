package com.sf.sdk.event;

import com.sf.sdk.time.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One event of the own-server report path, as built by AnalyticsImpl and stored and sent by
 * EventDispatcher.
 */
public class AnalyticsEvent {

    public String eventName;

    public final boolean saveOnly;

    private final String accountId;

    private final String sessionId;

    private final JSONObject properties;

    private final Timestamp timestamp;

    private final String appId;

    private Map<String, String> extras;

    public AnalyticsEvent(String accountId, String sessionId, JSONObject properties, Timestamp timestamp,
                          String appId, boolean saveOnly) {
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.properties = properties;
        this.timestamp = timestamp;
        this.appId = appId;
        this.saveOnly = saveOnly;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The uploaded form: event_name, account_id, identify_id, time ("yyyy-MM-dd HH:mm:ss.SSS"),
     * zone_offset (hours), properties and, when set, extras. Null values are left out.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("event_name", eventName);
        object.put("account_id", accountId);
        object.put("identify_id", sessionId);
        if (timestamp != null) {
            object.put("time", timestamp.format());
            object.put("zone_offset", timestamp.zoneOffset());
        }
        object.put("properties", properties != null ? properties : new JSONObject());
        if (extras != null && !extras.isEmpty()) {
            object.put("extras", new JSONObject(extras));
        }
        return object;
    }
}
