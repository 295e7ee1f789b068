/*
 * Runs each request on the calling thread and returns once it has executed. It uses the same
 * request modes as ExecutorHttpClient: plain get and post, mode 2 for getWithRetry, and mode 3 for
 * getWithFallback and postJson. Nothing is caught, so exceptions reach the caller.
 */
package com.sf.sdk.lifecycle;

import com.sf.sdk.http.GetRequest;
import com.sf.sdk.http.PostRequest;

import java.util.Map;

public class SyncHttpClient implements HttpClient {
    public SyncHttpClient() {
    }

    @Override
    public void get(final String url, final Map<String, String> params, final RequestCallback callback) {
        new GetRequest(url, params).execute(callback);
    }

    @Override
    public void post(final String url, final Map<String, String> params, final RequestCallback callback) {
        new PostRequest(url, params).execute(callback);
    }

    @Override
    public void getWithRetry(final String url, final Map<String, String> params, final RequestCallback callback) {
        GetRequest request = new GetRequest(url, params);
        request.setRequestMode(2);
        request.execute(callback);
    }

    @Override
    public void getWithFallback(final String url, final Map<String, String> params, final RequestCallback callback) {
        GetRequest request = new GetRequest(url, params);
        request.setRequestMode(3);
        request.execute(callback);
    }

    @Override
    public void postJson(final String url, final Map<String, String> params, final RequestCallback callback) {
        // Sent as a mode-3 GET, not a POST, through getWithFallback.
        getWithFallback(url, params, callback);
    }
}
