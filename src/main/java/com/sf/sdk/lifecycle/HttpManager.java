/*
 * Process-wide entry point for the SDK's HTTP calls. configure chooses the active client: an
 * ExecutorHttpClient over a new thread pool when async, otherwise a SyncHttpClient running on the
 * caller's thread. get, post and getWithRetry forward to that client. getDirectClient hands out a
 * separate synchronous client that does not depend on configure, and shutdown stops the pool.
 */
package com.sf.sdk.lifecycle;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpManager {
    private static HttpManager instance;
    private ExecutorService executor;
    private HttpClient activeClient;
    private HttpClient directClient;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Must run before get, post or getWithRetry, which drop requests silently while no client is
     * set; the callback is then never called.
     */
    public void configure(boolean async) {
        if (async) {
            int corePoolSize = 6;
            int maxPoolSize = Integer.MAX_VALUE;
            long keepAliveTime = 60L;
            ThreadFactory threadFactory = new HttpThreadFactory("http");
            RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
            // A SynchronousQueue holds no tasks, so each request takes an idle thread or a new one
            // with no upper limit. Threads beyond the six core ones end after 60 seconds idle. The
            // discard policy drops new tasks without an error once the pool is shut down.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), threadFactory, rejectedExecutionHandler);

            activeClient = new ExecutorHttpClient(executor);
        } else {
            activeClient = new SyncHttpClient();
        }
    }

    /**
     * Created on first use and kept apart from the active client.
     */
    public HttpClient getDirectClient() {
        if (directClient == null) {
            directClient = new SyncHttpClient();
        }
        return directClient;
    }

    public void get(final String url, final Map<String, String> params, final RequestCallback callback) {
        if (activeClient != null) {
            activeClient.get(url, params, callback);
        }
    }

    public void post(final String url, final Map<String, String> params, final RequestCallback callback) {
        if (activeClient != null) {
            activeClient.post(url, params, callback);
        }
    }

    public void getWithRetry(final String url, final Map<String, String> params, final RequestCallback callback) {
        if (activeClient != null) {
            activeClient.getWithRetry(url, params, callback);
        }
    }

    public void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running requests, while the active client is kept, so later
            // async calls are discarded.
            executor.shutdownNow();
        }
    }
}
