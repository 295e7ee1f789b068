// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config): the members this project calls.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote Config with no server behind it: the values are the in-app defaults. A fetch always
 * succeeds and activates them; fetchAndActivate yields true the first time (values newly
 * activated) and false after. Tasks complete on the main thread, as the real ones do.
 */
public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final String TAG = "FirebaseRemoteConfig";

    private final FirebaseApp app;
    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private boolean activated;
    private long lastFetchMillis;

    FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.getInstance().get(RemoteConfigComponent.class).getDefault();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        log("setConfigSettingsAsync " + settings);
        return completeOnMainLooper(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (this) {
            this.defaults.clear();
            this.defaults.putAll(defaults);
        }
        log("setDefaultsAsync " + defaults);
        return completeOnMainLooper(null);
    }

    public Task<Boolean> fetchAndActivate() {
        boolean fetched;
        boolean newlyActivated;
        synchronized (this) {
            long now = System.currentTimeMillis();
            fetched = lastFetchMillis == 0
                    || now - lastFetchMillis >= settings.getMinimumFetchIntervalInSeconds() * 1000L;
            if (fetched) {
                lastFetchMillis = now;
            }
            newlyActivated = !activated;
            activated = true;
        }
        log("fetchAndActivate: " + (fetched ? "fetched" : "served from cache (minimum fetch interval)")
                + ", activated=" + newlyActivated + ", values=" + defaultsCopy());
        return completeOnMainLooper(newlyActivated);
    }

    public String getString(String key) {
        Object value;
        synchronized (this) {
            value = defaults.get(key);
        }
        String result = value == null ? DEFAULT_VALUE_FOR_STRING : String.valueOf(value);
        log("getString " + key + " -> " + result);
        return result;
    }

    private synchronized Map<String, Object> defaultsCopy() {
        return new HashMap<>(defaults);
    }

    private static <T> Task<T> completeOnMainLooper(T value) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(value));
        return source.getTask();
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
