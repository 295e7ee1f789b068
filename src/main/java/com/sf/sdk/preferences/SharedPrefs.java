/*
 * Wraps a private SharedPreferences file whose name always starts with com.sf.sdk.analytics.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.sf.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private final SharedPreferences preferences;

    public SharedPrefs(Context context) {
        this(context, null);
    }

    public SharedPrefs(Context context, String name) {
        // E.g. name "main" opens com.sf.sdk.analytics_main, and null opens com.sf.sdk.analytics.
        name = (name != null) ? "com.sf.sdk.analytics_" + name : "com.sf.sdk.analytics";
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString2(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
