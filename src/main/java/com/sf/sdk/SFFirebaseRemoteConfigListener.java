package com.sf.sdk;

/**
 * Receives the end of a remote config fetch: success once the fetched values are active, or the
 * error code and message.
 */
public interface SFFirebaseRemoteConfigListener {
    void onSuccess();

    void onFailed(int code, String message);
}
