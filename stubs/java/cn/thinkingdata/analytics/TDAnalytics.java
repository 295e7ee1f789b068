// Stand-in for cn.thinkingdata.analytics.TDAnalytics (ThinkingData Android SDK v3 static API): the members this project calls.
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * ThinkingData with no server: tracked events are kept in memory ({@link #getTrackedEvents()})
 * and logged, nothing is uploaded. Each event is {"#type":"track", "#event_name", "#time",
 * "#distinct_id", "#account_id" (when logged in), "properties"}, its properties being the super
 * properties overlaid with the event's own. Calls before init are logged and dropped.
 */
public class TDAnalytics {
    private static final String TAG = "ThinkingData";
    private static final String PREFS = "thinkingdata_standin";
    private static final List<JSONObject> events = new ArrayList<>();
    /**
     * Super properties are held only in memory here and are lost when the process ends, while the
     * SDK saves them locally so they last across restarts.
     */
    private static JSONObject superProperties = new JSONObject();
    private static TDConfig config;
    private static String distinctId;
    private static String deviceId;
    private static String accountId;

    private TDAnalytics() {
    }

    public static synchronized void init(TDConfig tdConfig) {
        config = tdConfig;
        SharedPreferences prefs = tdConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        distinctId = prefs.getString("distinct_id", null);
        deviceId = prefs.getString("device_id", null);
        if (distinctId == null || deviceId == null) {
            distinctId = UUID.randomUUID().toString();
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("distinct_id", distinctId).putString("device_id", deviceId).apply();
        }
        accountId = prefs.getString("account_id", null);
        log("init appId=" + tdConfig.getAppId() + ", serverUrl=" + tdConfig.getServerUrl()
                + ", distinctId=" + distinctId);
    }

    /**
     * The flag is ignored: this stub logs every call either way, where the SDK switches its own
     * log output on or off.
     */
    public static void enableLog(boolean enable) {
        log("enableLog " + enable);
    }

    /**
     * Nothing is ever tracked automatically here, while the SDK records the chosen automatic
     * events, such as app start and app end.
     */
    public static synchronized void enableAutoTrack(int autoTrackEventType) {
        log("enableAutoTrack " + autoTrackEventType + (config == null ? " (not initialized)" : ""));
    }

    public static synchronized void track(String eventName, JSONObject properties) {
        if (config == null) {
            log("track " + eventName + " dropped: not initialized");
            return;
        }
        try {
            JSONObject merged = copy(superProperties);
            merge(merged, properties);
            JSONObject event = new JSONObject();
            event.put("#type", "track");
            event.put("#event_name", eventName);
            event.put("#time", System.currentTimeMillis());
            event.put("#distinct_id", distinctId);
            if (accountId != null) {
                event.put("#account_id", accountId);
            }
            event.put("properties", merged);
            events.add(event);
            log("track " + event);
        } catch (JSONException e) {
            log("track " + eventName + " dropped: " + e);
        }
    }

    /** Merges the given properties into the super properties (same keys are replaced). */
    public static synchronized void setSuperProperties(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (JSONException e) {
            log("setSuperProperties failed: " + e);
        }
        log("setSuperProperties " + properties + " -> " + superProperties);
    }

    public static synchronized JSONObject getSuperProperties() {
        return copy(superProperties);
    }

    public static synchronized void login(String id) {
        accountId = id;
        saveAccountId();
        log("login " + id);
    }

    public static synchronized void logout() {
        accountId = null;
        saveAccountId();
        log("logout");
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static synchronized String getDistinctId() {
        return distinctId;
    }

    public static String getLocalRegion() {
        return Locale.getDefault().getCountry();
    }

    public static synchronized TDPresetProperties getPresetProperties() {
        // Only these fields are filled in this stub; the SDK's preset properties also carry
        // others, such as app version and screen size.
        JSONObject preset = new JSONObject();
        try {
            preset.put("#os", "Android");
            preset.put("#os_version", Build.VERSION.RELEASE);
            preset.put("#manufacturer", Build.MANUFACTURER);
            preset.put("#device_model", Build.MODEL);
            preset.put("#device_id", deviceId);
            preset.put("#system_language", Locale.getDefault().getLanguage());
            preset.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
            if (config != null) {
                preset.put("#bundle_id", config.getContext().getPackageName());
            }
        } catch (JSONException e) {
            log("getPresetProperties: " + e);
        }
        return new TDPresetProperties(preset);
    }

    /** Events tracked so far, oldest first (copies). */
    public static synchronized List<JSONObject> getTrackedEvents() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject event : events) {
            list.add(copy(event));
        }
        return list;
    }

    private static void saveAccountId() {
        if (config != null) {
            config.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString("account_id", accountId).apply();
        }
    }

    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        if (source == null) {
            return;
        }
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
