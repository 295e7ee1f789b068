package com.sf.sdk;

/**
 * Receives a result.
 */
public interface SFResultListener<T> {
    void onResult(T result);
}
