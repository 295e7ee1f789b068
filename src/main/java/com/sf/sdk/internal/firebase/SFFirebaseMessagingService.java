/*
 * Receives Firebase Cloud Messaging callbacks and passes them into the SDK. Each incoming message
 * is parsed into the SDK's message type and handed to SdkPlatform. Each new registration token is
 * logged and passed on the same way. Sent-message callbacks are only logged.
 */
package com.sf.sdk.internal.firebase;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.messaging.PushNotificationBuilder;
import com.sf.sdk.session.SdkPlatform;

public class SFFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        String messageId = message.getMessageId();
        Logger.i("SFSDK", "The message " + messageId + " received successfully.");

        Application application = getApplication();
        // The parse uses the Application, and its result is dispatched as returned, with no null
        // check here.
        SFFirebaseMessage sfMessage = PushNotificationBuilder.parseRemoteMessage(application, message);
        // 分发消息
        SdkPlatform.getInstance2().onFirebaseMessageReceived(sfMessage);
    }

    @Override
    public void onMessageSent(@NonNull String messageId) {
        super.onMessageSent(messageId);
        Logger.i("SFSDK", "The message " + messageId + " sent successfully.");
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The full token is written to the log.
        Logger.i("SFSDK", "The firebase token is generated: " + token);

        // 分发token
        SdkPlatform.getInstance2().onFirebaseTokenRefreshed(token);
    }
}
