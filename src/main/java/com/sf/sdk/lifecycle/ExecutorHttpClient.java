/*
 * Runs each HTTP request as a task on a supplied executor, so the calling thread returns at once.
 * Each method wraps one GetRequest or PostRequest. The retry and fallback variants only set
 * request mode 2 or 3 before executing, and postJson reuses the fallback GET. Exceptions thrown
 * inside a task are logged with the url and go no further.
 */
package com.sf.sdk.lifecycle;

import com.sf.sdk.common.log.Logger;
import com.sf.sdk.http.GetRequest;
import com.sf.sdk.http.PostRequest;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ExecutorHttpClient implements HttpClient {
    /**
     * HttpManager creates this executor and is the one that shuts it down.
     */
    private final ExecutorService executor;

    public ExecutorHttpClient(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void get(final String url, final Map<String, String> params, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new GetRequest(url, params).execute(callback);
                } catch (Exception e) {
                    Logger.e("SFSDK", "The request execution failed with exception:" + url, e);
                }
            }
        });
    }

    @Override
    public void post(final String url, final Map<String, String> params, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new PostRequest(url, params).execute(callback);
                } catch (Exception e) {
                    Logger.e("SFSDK", "The request execution failed with exception:" + url, e);
                }
            }
        });
    }

    @Override
    public void getWithRetry(final String url, final Map<String, String> params, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GetRequest request = new GetRequest(url, params);
                    // The mode is set before execute so that it applies to this request.
                    request.setRequestMode(2);
                    request.execute(callback);
                } catch (Exception e) {
                    Logger.e("SFSDK", "The request execution failed with exception:" + url, e);
                }
            }
        });
    }

    @Override
    public void getWithFallback(final String url, final Map<String, String> params, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GetRequest request = new GetRequest(url, params);
                    // Same as getWithRetry except for mode 3.
                    request.setRequestMode(3);
                    request.execute(callback);
                } catch (Exception e) {
                    Logger.e("SFSDK", "The request execution failed with exception:" + url, e);
                }
            }
        });
    }

    @Override
    public void postJson(final String url, final Map<String, String> params, final RequestCallback callback) {
        // Delegates entirely, so the request is a mode-3 GET submitted as its own task.
        getWithFallback(url, params, callback);
    }
}
