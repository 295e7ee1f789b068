package com.sf.sdk;

/**
 * Receives the result of a request, or its error code and message.
 */
public interface SFRequestResultListener<T> {
    void onSuccess(T result);

    void onFailed(int code, String message);
}
