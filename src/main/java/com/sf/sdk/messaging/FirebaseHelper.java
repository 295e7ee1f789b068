/*
 * Wraps Firebase calls the SDK makes for crash reporting, attribution analytics and push tokens.
 * The Crashlytics and Messaging calls first pass isFirebaseReady, which makes sure a default
 * FirebaseApp exists, while the analytics call does not check it. Each wrapper catches and logs
 * exceptions instead of throwing them. The push token arrives asynchronously and is handed to
 * SdkPlatform later, so it is not available right after fetchPushToken returns.
 */
package com.sf.sdk.messaging;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DeviceIdentity;

import java.util.Map;

public class FirebaseHelper {

    public static void setCrashlyticsUserId(@Nullable String userId) {
        if(!isFirebaseReady()) {
            return;
        }

        try {
            // A null userId is replaced by the device id from DeviceIdentity, so the crash reports
            // still carry an identifier.
            FirebaseCrashlytics.getInstance().setUserId(userId == null ? DeviceIdentity.getDeviceId() : userId);
        } catch (Exception e) {
            Logger.w("SFSDK", e.getMessage());
        }
    }

    public static boolean isFirebaseReady() {
        // initializeApp returns the existing default app once one is set up and null when no
        // Firebase options can be found, so repeated calls reuse the same app.
        return FirebaseApp.initializeApp(ApplicationHolder.getApplication()) != null;
    }

    public static void logAttributionEvents(Map<String,Object> attributionEvents){
        if(attributionEvents == null || attributionEvents.isEmpty()){
            return;
        }

        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationHolder.getApplication());
            // Only the "campaign" and "media_source" keys are read; each value present is stored
            // through toString as the Campaign or MediaSource user property, and other keys are
            // ignored.
            Object campaign = attributionEvents.get("campaign");
            Object mediaSource = attributionEvents.get("media_source");
            if (campaign!=null) { firebaseAnalytics.setUserProperty("Campaign", campaign.toString()); }
            if (mediaSource!=null) { firebaseAnalytics.setUserProperty("MediaSource", mediaSource.toString()); }
        } catch (Exception e) {
            Logger.w("SFSDK", e.getMessage());
        }
    }

    /**
     * Fetch push token
     */
    public static void fetchPushToken() {
        if(!isFirebaseReady()) {
            return;
        }

        try {
            FirebaseMessaging messaging;
            // The instance is fetched under a lock on the FirebaseMessaging class; getToken then
            // completes asynchronously and forwards its value into tokenSource, whose success
            // listener logs it and stores it on SdkPlatform.
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance();
            }
            TaskCompletionSource tokenSource = new TaskCompletionSource<>();
            messaging.getToken().addOnSuccessListener(tokenSource::setResult);
            tokenSource.getTask().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    Logger.i("SFSDK", "The firebase token is:" + token);
                    SdkPlatform.getInstance().setFirebaseToken(token);
                }
            });
        } catch (Exception e) {
            Logger.w("SFSDK", e.getMessage());
        }
    }
}
