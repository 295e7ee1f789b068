/*
 * Chooses server domains in two stages. loadConfig reads a stored JSON map and fetches a domain
 * list from every source in it in parallel. The first source that returns domains is installed in
 * SdkManager, saved, passed to the listener and reported; later results are only counted.
 * startRouting then probes the API URL of each domain, and the first probe that succeeds sets the
 * current id and the analytics server URL. The counters and flags are static and shared by both
 * stages. Both result handlers are synchronized on the class, and failure is reported only once
 * every request has answered without a winner.
 */
package com.sf.sdk.routing;

import android.os.SystemClock;

import com.sf.sdk.SFConsumer;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.remote.DomainApi;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkBootstrap;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.PingUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DomainRouter {
    /**
     * Set by the first config source that has domains; every later config result is ignored after
     * that.
     */
    private static volatile boolean configReady  = false;
    /**
     * Blocks refreshConfig while a load is running; it is cleared on success or once every source
     * has failed.
     */
    private static volatile boolean loadingConfig = false;
    /**
     * Counts every fetch callback, success or failure, so that onConfigResult can tell when all
     * configCount sources have answered.
     */
    private static volatile int completedConfigs = 0;
    private static volatile int configCount      = 0;
    /**
     * elapsedRealtime at the start of loadConfig, used for cost_ms in the config event.
     */
    private static volatile long startTime       = 0;
    /**
     * These are the routing counterparts of the config flags: routed marks the winning probe, and
     * the two counters detect when every probe has failed.
     */
    private static volatile boolean routed        = false;
    private static volatile int completedRoutes  = 0;
    private static volatile int totalRoutes      = 0;
    /**
     * Replaced on each loadConfig call, so only the most recent caller's listener is notified;
     * refreshConfig passes null.
     */
    private static volatile SFConsumer<DomainConfig> configListener;

    /**
     * Returns silently when no domains are known. The counters are reset before any probe is sent
     * because a handler may run as soon as the first probe returns.
     */
    public static void startRouting() {
        DomainConfig domainConfig = SdkManager.getInstance().getPaymentNotifier();
        if (domainConfig == null || !domainConfig.hasDomains()) {
            return;
        }
        Map<String, ServerUrls> domains = domainConfig.getDomains();
        completedRoutes = 0;
        totalRoutes = domains.size();
        routed = false;
        for (Map.Entry<String, ServerUrls> e : domains.entrySet()) {
            queryDomain(e.getKey(), e.getValue());
        }
    }

    /**
     * Both callback paths go through notifyRoute, so a failed probe counts toward totalRoutes just
     * as a successful one does.
     */
    private static void queryDomain(String id, ServerUrls urls) {
        DomainApi.probeDomain(urls.getApiUrl(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                notifyRoute(id, urls, true);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                notifyRoute(id, urls, false);
            }
        });
    }

    public static void submitConfig(DomainConfig config) {
        onConfigResult(config);
    }

    public static void notifyRoute(String id, ServerUrls urls, boolean success) {
        onRouteResult(id, urls, success);
    }

    private static synchronized void onRouteResult(String id, ServerUrls urls, boolean success) {
        // Counting happens before the routed check. With 3 domains, two failures bring the count
        // to 2 and report nothing; a third failure makes it 3 == 3 and reports the failure. A
        // success on the second probe would set routed, and the third result would only increment
        // the count.
        completedRoutes++;
        if (routed) return;
        if (success) {
            routed = true;
            Logger.i("SFSDK",
                    "Sdk domain routing has been requested successfully.");
            DomainConfig domainConfig = SdkManager.getInstance().getPaymentNotifier();
            if (domainConfig != null) {
                domainConfig.setCurrentId(id);
            }
            SdkManager.getInstance().setAnalytics(urls);
            SdkPlatform.getInstance().updateAnalyticsServerUrl(urls);
            reportRoute(id, urls.getApiUrl(), true);
            return;
        }
        // Every probe has finished without a usable domain
        if (completedRoutes == totalRoutes) {
            // reportRoute puts only the success flag into a failure event, so this id and URL are
            // not sent.
            reportRoute(id, urls.getApiUrl(), false);
        }
    }

    private static void reportRoute(String id, String url, boolean success) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", success);
        if (success) {
            params.put("domain_id", id);
            params.put("http_url", url);
            AnalyticsManager.getInstance().trackEvent("sdk_domain_route", params, null);
            // Moves the ping to the worker pool so it does not run on the calling thread, which is
            // inside the synchronized onRouteResult.
            AppExecutors.executeOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    PingUtils.pingUrlHost(url);
                }
            });
        } else {
            AnalyticsManager.getInstance().trackEvent("sdk_domain_route_failed", params, null);
        }
    }

    public static void refreshConfig() {
        // Does nothing while a load is running or after a config has succeeded, so it can be
        // called repeatedly. loadConfig itself has no such guard.
        if (loadingConfig || configReady) return;
        loadConfig(null);
    }

    public static void loadConfig(SFConsumer<DomainConfig> listener) {
        configListener = listener;
        try {
            String storedJson = SdkManager.getInstance().getStorage().getDomainConfig();
            // Throws when the stored text is not a JSON object. The catch below only prints the
            // error, and the counters and flags are left as they were.
            JSONObject json = new JSONObject(storedJson);
            completedConfigs = 0;
            configCount = json.length();
            configReady = false;
            // A load with no source to fetch never finishes, so it is not marked as running.
            loadingConfig = configCount > 0;
            startTime = SystemClock.elapsedRealtime();
            Iterator<String> keys = json.keys();
            // Stops sending fetches if a result has already marked the config ready while the loop
            // was running.
            while (keys.hasNext() && !configReady) {
                String key = keys.next();
                fetchRoutes(new DomainConfig(key, json.getString(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fetchRoutes(final DomainConfig config) {
        DomainApi.fetchDomains(config.getUrl(), new ResultCallback<Map<String, ServerUrls>>() {
            @Override
            public void onSuccess(Map<String, ServerUrls> data) {
                // A failed fetch still submits the config, with no domains, so that it is counted
                // toward configCount.
                config.setDomains(data);
                DomainRouter.submitConfig(config);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                DomainRouter.submitConfig(config);
            }
        });
    }

    private static synchronized void onConfigResult(DomainConfig config) {
        // With 2 sources, a first failure sets the count to 1 and does nothing more. If the second
        // then has domains, it is chosen; if the second also fails, the count reaches 2 == 2 and
        // the failure is reported.
        completedConfigs++;
        if (configReady) return;
        if (config != null && config.hasDomains()) {
            configReady = true;
            loadingConfig = false;
            Logger.i("SFSDK",
                    "Sdk domain config has been requested successfully.");
            // The config is installed before the listener runs, so the listener already sees
            // SdkManager updated; it is then saved and reported.
            SdkManager.getInstance().setPaymentNotifier(config);
            if (configListener != null) {
                configListener.accept(config);
            }
            SdkBootstrap.saveDomainConfig(config);
            reportConfig(config.getId(), config.getUrl(), true);
            return;
        }
        // Every config source has answered without usable domains
        if (config != null && completedConfigs == configCount) {
            // The load is over, so a later refreshConfig may try again.
            loadingConfig = false;
            reportConfig(config.getId(), config.getUrl(), false);
        }
    }

    private static void reportConfig(String id, String url, boolean success) {
        // Measured from the last loadConfig and sent as text with a unit, such as "350ms".
        long cost = SystemClock.elapsedRealtime() - startTime;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("success", success);
        params.put("cost_ms", cost + "ms");
        if (success) {
            params.put("domain_id", id);
            params.put("http_url", url);
            AnalyticsManager.getInstance().trackEvent("sdk_domain_config", params, null);
        } else {
            AnalyticsManager.getInstance().trackEvent("sdk_domain_config_failed", params, null);
        }
    }
}
