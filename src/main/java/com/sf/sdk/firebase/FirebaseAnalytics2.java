/*
 * Connects Firebase Analytics to the BaseAnalytics provider contract. initialize gets the Firebase
 * instance, sets the Android ID as a default event parameter, enables collection and marks the
 * provider initialized right away. A worker thread then gathers the Firebase instance id, session
 * id and app instance id, waiting up to five seconds. It stores them in SdkManager and queues an
 * sdk_firebase_success event. sendEvent hands events to the base queue while the instance is null;
 * otherwise it logs them synchronously and reports the result on the calling thread. User-id
 * changes, logout and account deletion are mirrored to Firebase's user id.
 */
package com.sf.sdk.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics2.BaseAnalytics;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.messaging.FirebaseHelper;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.util.DeviceIdentity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FirebaseAnalytics2 extends BaseAnalytics {

    /**
     * Null until initialize runs. sendEvent uses this to tell whether Firebase is ready.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public boolean isInstalled() {
        try {
            // Catching Throwable also covers Errors such as NoClassDefFoundError, so any failure
            // here counts as not installed.
            return FirebaseHelper.isFirebaseReady();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        firebaseAnalytics.setUserId(null);
    }

    @Override
    public void initialize(@NonNull Context context, String plugin) {
        super.initialize(context, plugin);
        long startTime = SystemClock.elapsedRealtime();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("android_id", DeviceIdentity.getAndroidId(context));
        // The defaults are built from a copy of the bundle holding only the android_id entry.
        Bundle defaultParams = new Bundle(params);
        firebaseAnalytics.setDefaultEventParameters(defaultParams);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Measures only the synchronous setup above. The worker's id lookups are not included.
        long timeInterval = SystemClock.elapsedRealtime() - startTime;

        AppExecutors.executeOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SFFirebaseData data = FirebaseAnalytics2.this.buildData();
                SdkManager.getInstance().setFirebaseData(data);
                Logger.i("SFSDK", "FirebaseData: " + data.toJson());

                final HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("success", true);
                parameters.put("plugin", plugin);
                parameters.put("content", data.toJson());
                parameters.put("time_interval", timeInterval + "ms");
                queueEvent("Firebase", "sdk_firebase_success", parameters);
            }
        });
        // Set before the worker finishes, so events can be logged before the Firebase data is
        // stored.
        initialized = true;
        Logger.i("SFSDK", "Firebase init successfully.");
    }

    private SFFirebaseData buildData() {
        SFFirebaseData data = new SFFirebaseData();
        // Runs on a worker thread: the ids are read and awaited here, so that the data (and the
        // sdk_firebase_success event built from it) carries them.
        try {
            data.setFirebaseInstanceId(firebaseAnalytics.getFirebaseInstanceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Runnable::run executor runs the listener inline on the thread that completes the
        // task, instead of the main thread.
        Task<Long> sessionTask = firebaseAnalytics.getSessionId().addOnSuccessListener(Runnable::run, new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long sessionId) {
                data.setSessionId(sessionId);
            }
        });

        Task<String> instanceTask = firebaseAnalytics.getAppInstanceId().addOnSuccessListener(Runnable::run, new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String instanceId) {
                data.setAppInstanceId(instanceId);
            }
        });
        try {
            // whenAll completes when both tasks finish. On a timeout or failure the exception is
            // printed and the data is returned with whatever fields are set by then. A listener
            // that fires later still writes into the same object.
            Tasks.await(Tasks.whenAll(sessionTask, instanceTask), 5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        firebaseAnalytics.setUserId(userId);
    }

    @Override
    public void trackAccountDeleted(TimePair timePair) {
        super.trackAccountDeleted(timePair);
        firebaseAnalytics.setUserId(null);
    }

    @Override
    public void sendEvent(String eventName, @NonNull Map<String, Object> params, SFRequestListener requestListener) {
        // Events sent before initialize are queued together with their listener.
        if (firebaseAnalytics == null) {
            // Not initialized yet, hand the event over to the base class
            queueEventWithListener(provider, eventName, params, requestListener);
            return;
        }
        // The base-class handling runs only on the direct-logging path.
        super.sendEvent(eventName, params, requestListener);
        try {
            final Bundle bundle = SdkUtils.toBundle(params);
            firebaseAnalytics.logEvent(eventName, bundle);
            Logger.i("SFSDK", "Firebase event " + eventName + " uploaded successfully.");
            // Success means that logEvent returned without throwing. It is reported synchronously
            // on the caller's thread.
            if (requestListener != null) {
                requestListener.onSuccess();
            }
        } catch (Exception e) {
            // 接收errorCode需要int，Exception没有errorCode
            Logger.e("SFSDK", "Firebase event " + eventName + " uploaded failed." + "\n" + e.getMessage());
            e.printStackTrace();
            if (requestListener != null) {
                requestListener.onFailed(-1, e.getMessage());
            }
        }
    }
}
