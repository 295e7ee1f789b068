// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): the members this project calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps in memory what it is given (events, user properties, user id, consent) and logs it; nothing
 * is uploaded. Default event parameters are merged into each event, as the real library does, and
 * events are dropped while collection is disabled. A test reads {@link #getLoggedEvents()},
 * {@link #getUserProperties()} and {@link #getUserId()}.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final String PREFS = "firebase_analytics_standin";
    private static FirebaseAnalytics instance;

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    /** GRANTED comes first, DENIED second: callers rely on those ordinals. */
    public enum ConsentStatus { GRANTED, DENIED }

    /** One logged event: its name and its parameters (default parameters included). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + FirebaseAnalytics.toString(params);
        }
    }

    private final Context context;
    private final long sessionId = System.currentTimeMillis() / 1000L;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());
    private final Map<ConsentType, ConsentStatus> consent = Collections.synchronizedMap(new HashMap<>());
    private volatile Bundle defaultParams = new Bundle();
    private volatile boolean collectionEnabled = true;
    private volatile String userId;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new FirebaseAnalytics(app);
            log("getInstance(" + app.getPackageName() + ")");
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            log("logEvent " + name + " dropped: analytics collection is disabled");
            return;
        }
        Bundle merged = new Bundle(defaultParams);
        if (params != null) {
            merged.putAll(params);
        }
        Event event = new Event(name, merged);
        events.add(event);
        log("logEvent " + event);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        log("setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        userId = id;
        log("setUserId " + id);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        log("setAnalyticsCollectionEnabled " + enabled);
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaultParams = parameters == null ? new Bundle() : new Bundle(parameters);
        log("setDefaultEventParameters " + toString(parameters));
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
        log("setConsent " + consentSettings);
    }

    /** The Firebase installation id of this install (kept in SharedPreferences). Blocking call. */
    public String getFirebaseInstanceId() {
        String id = installId("fid", UUID.randomUUID().toString().replace("-", "").substring(0, 22));
        log("getFirebaseInstanceId -> " + id);
        return id;
    }

    /** The current session's id: the session start in seconds. Completes on the main thread. */
    public Task<Long> getSessionId() {
        log("getSessionId -> " + sessionId);
        return completeOnMainLooper(sessionId);
    }

    /** The app instance id of this install (kept in SharedPreferences). Completes on the main thread. */
    public Task<String> getAppInstanceId() {
        String id = installId("app_instance_id", UUID.randomUUID().toString().replace("-", ""));
        log("getAppInstanceId -> " + id);
        return completeOnMainLooper(id);
    }

    /** Events received so far, oldest first (a copy). */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** User properties received so far (a copy). */
    public Map<String, String> getUserProperties() {
        synchronized (userProperties) {
            return new HashMap<>(userProperties);
        }
    }

    /** The last user id set, or null. */
    public String getUserId() {
        return userId;
    }

    private synchronized String installId(String key, String fresh) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = fresh;
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private static <T> Task<T> completeOnMainLooper(T value) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(value));
        return source.getTask();
    }

    static String toString(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
