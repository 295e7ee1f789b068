/*
 * Caches JSON DNS lookups per domain and answers without blocking. resolve returns the address in
 * the first cached answer while it is fresh. Otherwise it starts a DnsApi lookup and returns
 * whatever the cache holds at that moment. lastQueryTimes limits each domain to one lookup per
 * 30-second window, and responseCache keeps only responses that carry answers. Each lookup start,
 * success and failure is sent to AnalyticsManager as an event.
 */
package com.sf.sdk.dns;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.remote.DnsApi;
import com.sf.sdk.session.NetworkMonitor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DnsCache {

    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final DnsCache INSTANCE = new DnsCache();

        public static DnsCache getInstance() {
            return INSTANCE;
        }
    }
    /**
     * Throttle window in milliseconds. For example, a lookup at elapsed time 100,000 makes calls
     * up to 129,999 return null without querying, and a call at 130,000 queries again.
     */
    private static final Long CACHE_TTL_MS = 30000L;
    private final Object lock = new Object();
    private final Map<String, Long> lastQueryTimes = new LinkedHashMap<>();
    private final Map<String, DnsResponse> responseCache = new LinkedHashMap<>();
    private final Map<String, CountDownLatch> pendingLatches = new LinkedHashMap<>();

    public static void notifyQueryEnd(String domain, String result, boolean success) {
        reportQueryEnd(success, domain, result);
    }

    /**
     * Uses elapsedRealtime, which counts from boot and does not jump when the wall clock is
     * changed.
     */
    private boolean isRecentlyQueried(String domain) {
        Long lastTime = lastQueryTimes.get(domain);
        return lastTime != null
                && SystemClock.elapsedRealtime() - lastTime < CACHE_TTL_MS;
    }

    /**
     * Clears the throttle timestamp as well as the response, so the next resolve may query at once
     * instead of waiting out the 30-second window.
     */
    private void evict(String domain) {
        lastQueryTimes.remove(domain);
        responseCache.remove(domain);
    }

    public static DnsCache getInstance() {
        return InstanceHolder.getInstance();
    }

    // Returns a cached address, or null while a lookup is started in the background
    public String resolve(final String domain) {
        // Malformed hosts and literal IP addresses return null and send no lookup.
        if (!HostUtils.isValidHost(domain) || HostUtils.isIpAddress(domain)) {
            return null;
        }
        DnsResponse.Answer answer = getCachedAnswer(domain);
        if (answer == null || answer.isExpired()) {
            if (isRecentlyQueried(domain) || !NetworkMonitor.getInstance().isConnected()) {
                return null;
            }
            // The timestamp is stored before the request is sent, so calls in the next 30 seconds
            // return null even if this lookup fails.
            lastQueryTimes.put(domain, SystemClock.elapsedRealtime());
            reportQueryStart(true, domain);
            
            DnsApi.resolveHost(domain, new ResultCallback<DnsResponse>() {
                @Override
                public void onSuccess(DnsResponse response) {
                    // Empty or answerless responses leave the cache untouched; the raw JSON is
                    // still reported.
                    if (response != null && response.getAnswers() != null && !response.getAnswers().isEmpty()) {
                        responseCache.put(domain, response);
                    }
                    notifyQueryEnd(domain, response == null ? null : response.getRawJson(), true);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    notifyQueryEnd(domain, "[" + errorCode + "]" + errorMessage, false);
                }
            });
            // Reads the cache again. A new answer appears here only if the callback has already
            // run; otherwise the caller gets null and a later call finds the result.
            answer = getCachedAnswer(domain);
        }
        // getAddress also returns null once the answer expires and strips a trailing dot.
        return answer == null ? null : answer.getAddress();
    }

    @Nullable
    public DnsResponse.Answer getCachedAnswer(String domain) {
        synchronized (lock) {
            DnsResponse cached = responseCache.get(domain);
            // A non-zero status or an empty answer list drops the entry but keeps the throttle
            // timestamp, so no new lookup starts until the window ends.
            if (cached == null || !cached.isSuccess() || cached.hasNoAnswers()) {
                responseCache.remove(domain);
                return null;
            }
            // Only the first answer is used. If it has no data or has expired, evict also clears
            // the timestamp so the next resolve queries immediately.
            DnsResponse.Answer answer = cached.getAnswers().get(0);
            if (answer == null || answer.getData() == null || answer.isExpired()) {
                evict(domain);
                return null;
            }
            return answer;
        }
    }
    private static void reportQueryStart(boolean success, String domain) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", success);
        params.put("http_url", domain);
        AnalyticsManager.getInstance().trackEvent("sdk_http_dns_start", params, null);
    }

    private static void reportQueryEnd(boolean success, String domain, String result) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", success);
        params.put("http_url", domain);
        params.put("http_result", result);
        AnalyticsManager.getInstance().trackEvent("sdk_http_dns_end", params, null);
    }
}
