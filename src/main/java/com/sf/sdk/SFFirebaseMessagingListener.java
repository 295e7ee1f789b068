package com.sf.sdk;

import com.sf.sdk.data.SFFirebaseMessage;

/**
 * Receives the pushed messages and the Firebase messaging token, on the main thread.
 */
public interface SFFirebaseMessagingListener {
    void onMessageReceived(SFFirebaseMessage message);

    void onFirebaseToken(String token);
}
