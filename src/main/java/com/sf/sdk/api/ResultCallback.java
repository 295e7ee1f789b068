/*
 * Typed result callback that delivers parsed data on success, or a failure code and message.
 */
package com.sf.sdk.api;

/**
 * 网络请求的结果回调
 */

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailed(int code, String message);

}
