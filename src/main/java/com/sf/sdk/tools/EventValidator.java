package com.sf.sdk.tools;

import com.sf.sdk.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Name and property checks of the SDK's own analytics events.
 */
public class EventValidator {
    private static final String TAG = "SFSDK";
    /**
     * A letter followed by at most 49 letters, digits or '_', the rule of AnalyticsManager.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);

    public static boolean isInvalidEventName(String name) {
        return name == null || !NAME_PATTERN.matcher(name).matches();
    }

    /**
     * Null or empty properties are valid. Each key must follow the event-name rule and each value
     * must be a string, number, boolean, date, JSONArray or JSONObject; the first bad entry is
     * logged and makes the whole set invalid.
     */
    public static boolean isValidProperties(JSONObject properties) {
        if (properties == null) {
            return true;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (isInvalidEventName(key)) {
                Logger.e(TAG, "Analytics ==> Invalid property name [" + key + "]. The property name must be string that starts with English letter, and contains letter, number, and '_'. The max length is 50.");
                return false;
            }
            Object value = properties.opt(key);
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Date || value instanceof JSONArray || value instanceof JSONObject)) {
                Logger.e(TAG, "Analytics ==> Invalid value of property [" + key + "]: " + value);
                return false;
            }
        }
        return true;
    }
}
