// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics): the members this project calls.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what it is given (custom keys, user id, log lines, non-fatal exceptions) in memory and logs
 * it; no crash report is sent. A test reads it back with the get* methods.
 */
public class FirebaseCrashlytics {
    /**
     * Calls are only recorded in memory; unlike the real Crashlytics, getInstance needs no
     * initialized FirebaseApp, and custom keys have no limit on count or size.
     */
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        trace("setCustomKey " + key + "=" + value);
    }

    public void setUserId(String identifier) {
        userId = identifier;
        trace("setUserId " + identifier);
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, "log " + message);
        System.out.println("[" + TAG + "] log " + message);
    }

    public void recordException(Throwable throwable) {
        // A null throwable is stored here, while the real library ignores it.
        exceptions.add(throwable);
        Log.w(TAG, "recordException", throwable);
        System.out.println("[" + TAG + "] recordException " + throwable);
    }

    public Map<String, String> getCustomKeys() {
        synchronized (customKeys) {
            return new LinkedHashMap<>(customKeys);
        }
    }

    public String getUserId() {
        return userId;
    }

    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public List<Throwable> getRecordedExceptions() {
        synchronized (exceptions) {
            return new ArrayList<>(exceptions);
        }
    }

    private static void trace(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
