package com.sf.sdk;

/**
 * Told when a remote config fetch has ended.
 */
public interface SFFirebaseRemoteConfigListener {
    void onFetchComplete(boolean success);
}
