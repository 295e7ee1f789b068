/*
 * Static helpers over one SharedPreferences file, opened lazily on first use and cached in a
 * static field. Each getter and put method goes through getSharedPreferences; puts and delete
 * write with apply, so the value is visible in memory at once while the disk write happens in the
 * background.
 */
package com.sf.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sf.sdk.app.ApplicationHolder;

public class StoreUtils {

    /**
     * Null until the first getSharedPreferences call.
     */
    private static SharedPreferences preferences = null;

    public static void delete(String key) {
        // An empty or null key is ignored rather than removed.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        // Missing keys read as false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static SharedPreferences.Editor getEditor() {
        // The caller must apply or commit the returned editor; nothing here does.
        return getSharedPreferences().edit();
    }

    public static int getInt(String key) {
        // Missing keys read as 0.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    /**
     * Lazily opens the app-wide private preferences file.
     */
    public static SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            Context context = ApplicationHolder.getApplication();
            // The file name is the package name plus _preferences; a null application from
            // ApplicationHolder fails here with NullPointerException.
            preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getString(String key) {
        // Missing keys read back as an empty string, not null.
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        // Empty values are skipped, so putString cannot clear a key; use delete for that.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
