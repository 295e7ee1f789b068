package com.sf.sdk.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.sdk.analytics.AnalyticsConfig;
import com.sf.sdk.analytics.http.HttpRemoteService;
import com.sf.sdk.analytics.http.RemoteService;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.preferences.AccountSettings;
import com.sf.sdk.session.NetworkMonitor;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores the own-server events per appId (SharedPreferences "com.sf.sdk.analytics_events_" +
 * appId) and posts them to the report URL. All work runs in order on one background thread.
 * <p>
 * An event is posted once the stored count reaches AnalyticsConfig.getFlushInterval() (default 1);
 * at most getMaxCacheSize() events (default 10000) are kept, the oldest dropped first. A failed post
 * keeps the events for the next flush. In save-only mode events are stored but not posted; after
 * stop (opt-out) stored events are dropped and new ones are ignored until the mode changes again.
 */
public class EventDispatcher {

    private static final String TAG = "SFSDK";

    /** Events per post. */
    private static final int BATCH_SIZE = 50;

    private static volatile EventDispatcher instance;

    private final Context context;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // The sets below are only touched on the executor thread.
    private final Set<String> loadedApps = new HashSet<>();

    private final Set<String> saveOnlyApps = new HashSet<>();

    private final Set<String> stoppedApps = new HashSet<>();

    private RemoteService remoteService;

    private EventDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EventDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores the event and posts the stored events once there are enough of them.
     */
    public void enqueue(final AnalyticsEvent event) {
        executor.execute(() -> {
            String appId = event.getAppId();
            if (store(event) && !saveOnlyApps.contains(appId)) {
                AnalyticsConfig config = AnalyticsConfig.getInstance(context, appId);
                if (config != null && count(appId) >= config.getFlushInterval()) {
                    upload(appId, config);
                }
            }
        });
    }

    /**
     * Stores the event without posting it.
     */
    public void save(final AnalyticsEvent event) {
        executor.execute(() -> store(event));
    }

    /**
     * Posts this one event at once, without storing it; a failure is only logged.
     */
    public void sendDebug(final AnalyticsEvent event) {
        executor.execute(() -> {
            AnalyticsConfig config = AnalyticsConfig.getInstance(context, event.getAppId());
            if (config == null) {
                return;
            }
            try {
                JSONArray data = new JSONArray().put(event.toJSON());
                getRemoteService().post(config, buildParams(event.getAppId(), data));
            } catch (Exception e) {
                Logger.e(TAG, "Analytics ==> Debug event " + event.eventName + " failed: " + e);
            }
        });
    }

    /**
     * Posts every stored event of the app, unless it is in save-only mode or stopped.
     */
    public void flush(final String appId) {
        executor.execute(() -> {
            load(appId);
            if (saveOnlyApps.contains(appId) || stoppedApps.contains(appId)) {
                return;
            }
            AnalyticsConfig config = AnalyticsConfig.getInstance(context, appId);
            if (config != null) {
                upload(appId, config);
            }
        });
    }

    /**
     * Drops the stored events of the app and ignores its new ones (opt-out).
     */
    public void stop(final String appId) {
        executor.execute(() -> {
            load(appId);
            stoppedApps.add(appId);
            getStore(appId).edit().clear().apply();
        });
    }

    /**
     * Sets or clears save-only mode. Either way a stopped app takes events again.
     */
    public void setSaveOnly(final String appId, final boolean saveOnly) {
        executor.execute(() -> {
            load(appId);
            stoppedApps.remove(appId);
            if (saveOnly) {
                saveOnlyApps.add(appId);
            } else {
                saveOnlyApps.remove(appId);
            }
        });
    }

    /**
     * The first time an app is seen, its save-only and opt-out states come from its stored flags.
     */
    private void load(String appId) {
        if (loadedApps.add(appId)) {
            AccountSettings settings = new AccountSettings(context, appId);
            if (settings.isPausePost()) {
                saveOnlyApps.add(appId);
            }
            if (settings.isOptOut()) {
                stoppedApps.add(appId);
            }
        }
    }

    private SharedPreferences getStore(String appId) {
        return context.getSharedPreferences("com.sf.sdk.analytics_events_" + appId, Context.MODE_PRIVATE);
    }

    private JSONArray readEvents(String appId) {
        try {
            return new JSONArray(getStore(appId).getString("events", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void writeEvents(String appId, JSONArray events) {
        getStore(appId).edit().putString("events", events.toString()).apply();
    }

    private int count(String appId) {
        return readEvents(appId).length();
    }

    /**
     * Returns false when the event was not stored (stopped app or bad event).
     */
    private boolean store(AnalyticsEvent event) {
        String appId = event.getAppId();
        load(appId);
        if (stoppedApps.contains(appId)) {
            return false;
        }
        try {
            JSONArray events = readEvents(appId);
            events.put(event.toJSON());
            AnalyticsConfig config = AnalyticsConfig.getInstance(context, appId);
            int max = config != null ? config.getMaxCacheSize() : Integer.MAX_VALUE;
            while (events.length() > max) {
                events.remove(0);
            }
            writeEvents(appId, events);
            return true;
        } catch (JSONException e) {
            Logger.e(TAG, "Analytics ==> Event " + event.eventName + " not stored: " + e);
            return false;
        }
    }

    /**
     * Posts the stored events in batches while the network is allowed; stops at the first
     * failure, which keeps the rest for the next flush.
     */
    private void upload(String appId, AnalyticsConfig config) {
        JSONArray events = readEvents(appId);
        while (events.length() > 0) {
            // The network mask is checked against the flag of the current network type
            // (EventPropertyUtils.getNetworkFlag): offline, or not on Wi-Fi in WIFI mode, waits.
            if (!config.isEventAllowed(NetworkMonitor.getInstance().getNetworkType())) {
                return;
            }
            JSONArray batch = new JSONArray();
            for (int i = 0; i < events.length() && i < BATCH_SIZE; i++) {
                batch.put(events.opt(i));
            }
            try {
                getRemoteService().post(config, buildParams(appId, batch));
            } catch (Exception e) {
                Logger.e(TAG, "Analytics ==> Report of " + batch.length() + " events failed, kept for later: " + e);
                return;
            }
            // Only this thread writes the store, so the posted batch is still at its head.
            JSONArray rest = new JSONArray();
            for (int i = batch.length(); i < events.length(); i++) {
                rest.put(events.opt(i));
            }
            writeEvents(appId, rest);
            events = rest;
        }
    }

    private Map<String, String> buildParams(String appId, JSONArray data) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("data", data.toString());
        return params;
    }

    private RemoteService getRemoteService() {
        if (remoteService == null) {
            remoteService = new HttpRemoteService();
        }
        return remoteService;
    }
}
