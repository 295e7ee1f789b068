/*
 * Wraps one private shared-preferences file named after the app's package plus "_preferences". The
 * file is opened lazily from ApplicationHolder's application and then reused. Writes go through
 * apply, so they reach disk asynchronously, while reads see them at once.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sf.sdk.app.ApplicationHolder;

public class SpUtils {
    private static SharedPreferences preferences;
    private static SharedPreferences getPreferences() {
        // The first call needs ApplicationHolder to already hold the application.
        if (preferences == null) {
            Context application = ApplicationHolder.getApplication();
            preferences = application.getSharedPreferences(application.getPackageName() + "_" + "preferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void putInt(String key, int value) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }
    public static void putLong(String key, long value) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static int getInt2(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String getString2(String key) {
        // A missing key returns "" here, unlike getStringOrDefault, which returns the given
        // default.
        return getPreferences().getString(key, "");
    }

    public static String getStringOrDefault(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // An empty key or value stores nothing and keeps any old value; use remove to clear a key.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void remove(String key) {
        // An empty key is ignored.
        if (TextUtils.isEmpty(key)) {return;}
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.apply();
    }
}
