/*
 * Intercepts each incoming messaging intent and localizes its notification text before the SDK's
 * default handling sees it. handleIntent fetches and activates Firebase Remote Config and blocks
 * until the completion listener has run on a dedicated executor. On success the listener reads the
 * "messagelanguage" parameter, a JSON array of entries keyed by "langkey" and language code, and
 * rewrites the notification title and body extras. Both the success and the failure path end in
 * the superclass handleIntent, so every intent is passed on, localized or not.
 */
package com.dranelio.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sf.sdk.service.SFFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's messaging service. Extending the SDK's SFFirebaseMessagingService makes tokens and
 * messages also reach SdkPlatform.
 */
public class MyFirebaseMessagingService extends SFFirebaseMessagingService {

    private final static String TAG = "MyFcmService";

    /**
     * Name of the Remote Config parameter whose value is the JSON array of translation entries
     * that getLocalString searches.
     */
    private final static String remoteKey = "messagelanguage";
    /**
     * Field in each translation entry that is compared with the key carried by the message.
     */
    private final static String remoteLangKey = "langkey";

    // The message is handled here, off the main thread: the default display path waits for the notification image.
    private final static Executor remoteConfigExecutor = Executors.newSingleThreadExecutor();


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // "google.message_id", else "message_id".
        String messageId = remoteMessage.getMessageId();
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "The firebase token is generated: " + token);
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    // Default handling is deferred until the notification text has been localized
    @Override
    public void handleIntent(Intent intent) {
        initFirebaseRemoteConfig(intent);
    }

    /**
     * The superclass handleIntent is not called here; it is reached only from
     * applyRemoteConfigResult or handleNewMessage, on the executor thread.
     */
    private void initFirebaseRemoteConfig(final Intent intent) {
        //RemoteConfig
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // One count, because fetchAndActivate completes once and fires the listener once.
        final CountDownLatch done = new CountDownLatch(1);
        // The listener runs on remoteConfigExecutor, not on the thread waiting on the latch, so
        // the wait below can end.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(remoteConfigExecutor, task -> {
                    try {
                        applyRemoteConfigResult(mFirebaseRemoteConfig, intent, task);
                    } finally {
                        // Counting down in finally releases the waiting thread even when
                        // applyRemoteConfigResult throws.
                        done.countDown();
                    }
                });
        try {
            // If this wait is interrupted, the interrupt flag is restored and the method returns
            // early; the listener can still run later and pass the intent on.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void applyRemoteConfigResult(FirebaseRemoteConfig firebaseRemoteConfig, Intent intent, Task<?> task) {
        // On success getString returns the activated value; if it is not a JSON array,
        // getLocalString catches the parse error, returns null and the extras stay unchanged.
        if (task.isSuccessful()) {
            handleNewMessage(intent, firebaseRemoteConfig.getString(remoteKey));
        } else {
            // A failed fetch still lets the message (or token) through, unlocalized.
            super.handleIntent(intent);
        }
    }

    /**
     * "local_title" and "local_body" hold keys, not text; the looked-up strings overwrite the
     * gcm.notification title and body extras that the default notification handling displays.
     */
    private void handleNewMessage(Intent intent, String keyRemoteConfig) {
        final Bundle extras = intent.getExtras();
        String lKey = intent.getStringExtra("local_body");
        String lTitle = intent.getStringExtra("local_title");

        // Localization needs extras and both keys; title and body are then replaced independently,
        // so one failed lookup leaves only that field as sent.
        if(extras != null && lTitle != null && lKey != null){
            String title = getLocalString(keyRemoteConfig,lTitle);
            if(title != null){
                intent.putExtra("gcm.notification.title",title);
            }
            String body = getLocalString(keyRemoteConfig,lKey);
            if(body != null ){
                intent.putExtra("gcm.notification.body",body);
            }
        }
        // Runs whether or not anything was rewritten, so the message always reaches the default
        // handling.
        super.handleIntent(intent);
    }
    /**
     * Example: config [{"langkey":"t1","en":"Hello"}], messageKey "t1" and current language "en"
     * give "Hello". The first matching entry wins. A match without the current language, or an
     * earlier entry without "langkey", makes getString throw, which ends the search with null.
     */
    public static String getLocalString(String keyRemoteConfig, String messageKey){
        try {
            JSONArray jsonArray =  new JSONArray(keyRemoteConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(remoteLangKey).equals(messageKey)) {
                    return jsonObject.getString(LanguageHelper.getCurrentLanguageCode());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
