package com.sf.sdk.tools;

import com.sf.sdk.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Name and property checks of the own-server events. An event or property name starts with an
 * English letter and holds at most 50 letters, digits and '_', the same rule as
 * analytics2.AnalyticsManager.
 */
public class EventValidator {

    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);

    public static boolean isInvalidEventName(String name) {
        return name == null || !NAME_PATTERN.matcher(name).matches();
    }

    /**
     * True for null or for properties whose names pass the rule and whose values are text,
     * numbers, booleans, dates, JSON arrays or JSON objects. Each bad entry is logged.
     */
    public static boolean isValidProperties(JSONObject properties) {
        if (properties == null) {
            return true;
        }
        boolean valid = true;
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (isInvalidEventName(key)) {
                Logger.e("SFSDK", "Analytics ==> Error: Invalid property name [" + key + "]");
                valid = false;
                continue;
            }
            Object value = properties.opt(key);
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Date || value instanceof JSONArray || value instanceof JSONObject)) {
                Logger.e("SFSDK", "Analytics ==> Error: Invalid value of property [" + key + "]");
                valid = false;
            }
        }
        return valid;
    }
}
