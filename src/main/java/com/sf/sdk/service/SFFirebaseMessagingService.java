/*
 * Receives Firebase Cloud Messaging callbacks, logs each one and forwards new tokens and accepted
 * messages to the SdkPlatform singleton. An incoming message is filtered, parsed with the
 * application context into an SFFirebaseMessage and handed to SdkPlatform, then shown as a system
 * notification when parsing produced display info.
 */
package com.sf.sdk.service;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.messaging.PushNotificationBuilder;
import com.sf.sdk.session.SdkPlatform;

import java.util.Map;

public class SFFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Rejects a message whose data payload carries the af-uinstall-tracking key; any other
     * message, including one with empty data, is accepted.
     */
    private boolean isValidMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        return !data.containsKey("af-uinstall-tracking");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        String id = message.getMessageId();
        Logger.i("SFSDK", "The message " + id + " received successfully.");
        // Every message is logged, but only messages that pass isValidMessage are mapped and
        // handed to SdkPlatform.
        if (isValidMessage(message)) {
            SFFirebaseMessage firebaseMessage = PushNotificationBuilder.parseRemoteMessage(getApplication(), message);
            SdkPlatform.getInstance().onFirebaseMessage(firebaseMessage);
            // A notification message is posted on its channel with the builder made for it.
            SFFirebaseMessage.DisplayNotificationInfo info = firebaseMessage.getNotificationInfo();
            if (info != null) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Posting with the same tag and id replaces a notification already shown under
                // that pair.
                manager.notify(info.tag, info.id, info.notificationBuilder.build());
            }
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Logger.i("SFSDK", "The message " + msgId + " sent successfully.");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.i("SFSDK", "The firebase token is generated: " + token);
        // Runs each time Firebase issues a token, so SdkPlatform may receive more than one over
        // the app's life.
        SdkPlatform.getInstance().setFirebaseToken(token);
    }
}
