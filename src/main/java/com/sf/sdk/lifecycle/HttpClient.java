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

    /**
     * The request of NonceRequest.postJson (the DNS-over-HTTPS lookup). The resolver's JSON API
     * answers GET only, so it is sent as a GET with the params in the query, in mode 3: no retry,
     * no failure report and no domain routing.
     */
    void postJson(String url, Map<String, String> params, RequestCallback callback);
}
