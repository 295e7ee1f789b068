package com.sf.sdk.lifecycle;

import java.util.Map;

/**
 * Request operations shared by the async and sync clients; each takes a callback for the outcome.
 */
public interface HttpClient {
    void get(String url, Map<String, String> params, RequestCallback callback);

    void post(String url, Map<String, String> params, RequestCallback callback);

    void getWithRetry(String url, Map<String, String> params, RequestCallback callback);

    void getWithFallback(String url, Map<String, String> params, RequestCallback callback);
}
