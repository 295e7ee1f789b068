/*
 * Receives a request's outcome: a url and duration on success, or a bare error.
 */
package com.sf.sdk.lifecycle;

public interface RequestCallback {
    void onSuccess(String url, long duration);

    void onError();
}
