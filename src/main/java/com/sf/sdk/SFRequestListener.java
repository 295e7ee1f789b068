package com.sf.sdk;

/**
 * Reports whether a request succeeded.
 */
public interface SFRequestListener {
    void onSuccess();

    void onFailed(int code, String message);
}
