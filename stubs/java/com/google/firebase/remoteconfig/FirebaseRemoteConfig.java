// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config): the members this project calls.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remote Config with no server behind it: the values are its defaults, read from
 * /remote_config_defaults.json (a JSON object; a value that is not a string is given as its JSON
 * text). A fetch needs the network, as the real one does: when one is due (the first, or after the
 * minimum fetch interval) and the device is offline, the task fails; otherwise it succeeds and
 * activates the values. fetchAndActivate yields true the first time (values newly activated) and
 * false after. Tasks complete on the main thread, as the real ones do.
 */
public class FirebaseRemoteConfig {
    /**
     * Settings, the last fetch time and the activated flag live only in this object. The real
     * library persists them in SharedPreferences, so there the minimum fetch interval also holds
     * across process restarts. Here a new process always counts its first fetch as due.
     */
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final String TAG = "FirebaseRemoteConfig";
    private static final String DEFAULTS = "/remote_config_defaults.json";

    private final FirebaseApp app;
    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private boolean activated;
    private long lastFetchMillis;

    FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(DEFAULTS)) {
            if (in != null) {
                JSONObject values = new JSONObject(readAll(in));
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    defaults.put(key, values.get(key));
                }
            }
        } catch (IOException | JSONException e) {
            log("defaults not read: " + e);
        }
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

    public Task<Boolean> fetchAndActivate() {
        boolean fetched;
        boolean newlyActivated;
        synchronized (this) {
            long now = System.currentTimeMillis();
            fetched = lastFetchMillis == 0
                    || now - lastFetchMillis >= settings.getMinimumFetchIntervalInSeconds() * 1000L;
            if (fetched && !isOnline()) {
                log("fetchAndActivate failed: the device is offline");
                // The failure is a plain IOException here; the real library fails with a
                // FirebaseRemoteConfigException subclass.
                return failOnMainLooper(new IOException("Remote Config fetch failed: no network"));
            }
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

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static <T> Task<T> failOnMainLooper(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setException(e));
        return source.getTask();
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
