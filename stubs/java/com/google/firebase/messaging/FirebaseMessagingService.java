// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging): the service base class the app extends.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A started service: each intent goes to {@link #handleIntent(Intent)} on a background thread.
 * A NEW_TOKEN intent (extra "token") calls onNewToken; any other intent is a message event, read
 * from its extras by "message_type": none or "gcm" calls onMessageReceived, "deleted_messages"
 * onDeletedMessages, "send_event" onMessageSent("google.message_id"). Every message reaches
 * onMessageReceived; this stand-in does not post notifications itself. The base callbacks log.
 */
public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        executor.execute(() -> {
            try {
                handleIntent(intent);
            } finally {
                stopSelfResult(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void handleIntent(Intent intent) {
        FirebaseMessaging.log("handleIntent " + intent);
        if (FirebaseMessaging.ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String type = extras.getString("message_type");
        if (type == null || "gcm".equals(type)) {
            onMessageReceived(new RemoteMessage(extras));
        } else if ("deleted_messages".equals(type)) {
            onDeletedMessages();
        } else if ("send_event".equals(type)) {
            onMessageSent(extras.getString("google.message_id"));
        } else {
            FirebaseMessaging.log("unknown message_type " + type + ", intent dropped");
        }
    }

    public void onMessageReceived(RemoteMessage message) {
        FirebaseMessaging.log("onMessageReceived " + message);
    }

    public void onDeletedMessages() {
        FirebaseMessaging.log("onDeletedMessages");
    }

    public void onMessageSent(String msgId) {
        FirebaseMessaging.log("onMessageSent " + msgId);
    }

    public void onNewToken(String token) {
        FirebaseMessaging.log("onNewToken " + token);
    }
}
