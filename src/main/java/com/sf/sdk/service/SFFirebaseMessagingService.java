package com.sf.sdk.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.messaging.FirebaseMessageMapper;

import java.util.Map;

public class SFFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A message is rejected whenever its data has the key "af-uinstall-tracking", whatever the
     * value.
     */
    private boolean isValidMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        return !data.containsKey("af-uinstall-tracking");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // "google.message_id" is tried first, then "message_id". If neither is present, the id is
        // null and logged as "null".
        String id = message.a.getString("google.message_id");
        if (id == null) id = message.a.getString("message_id");
        Logger.i("SFSDK", "The message " + id + " received successfully.");
        // Every message is logged, but only messages that pass isValidMessage are mapped and
        // handed to InAppUpdateManager.
        if (isValidMessage(message)) {
            SFFirebaseMessage firebaseMessage = FirebaseMessageMapper.toSFFirebaseMessage(getApplication(), message);
            InAppUpdateManager.getInstance().handleMessage(firebaseMessage);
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
        // Every new token is forwarded, including repeated refreshes.
        InAppUpdateManager.getInstance().updateToken(token);
    }
}
