package com.sf.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.common.log.Logger;
import com.sf.sdk.tools.EventPropertyUtils;
import com.sf.sdk.preferences.DeviceSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One config per appId, cached for the life of the process. The first call for an appId fixes its
 * server URL.
 */
public class AnalyticsConfig {

    /**
     * Used to choose which debug mode that SDK works on
     */
    public enum DebugMode {NORMAL, DEBUG, DEBUG_ONLY}

    /** Context */
    private final Context appContext;

    /** config setting of device. */
    private final DeviceSettings settings;

    /** AppId */
    private final String appId;

    /** Server Url */
    private String serverUrl;

    /** Report Url */
    private String reportUrl;

    /** Debug Mode */
    private DebugMode debugMode = DebugMode.NORMAL;

    /** network mask */
    private int networkMask = 0xff;

    /** if AnalyticsConfig is initialized */
    private boolean initialized;

    /** time zone */
    private TimeZone timeZone;

    /**
     * The Map for Config Instance
     */
    private static final Map<String, AnalyticsConfig> instances = new HashMap<String, AnalyticsConfig>();

    /** events that are ignored */
    private final Set<String> disabledEvents;

    /** read-write lock */
    private final ReadWriteLock lock;

    /**
     * Local constructor, used by {@link #getOrCreate(Context, String, String)}.
     *
     * @param context Android application context
     */
    private AnalyticsConfig(Context context, String appId, String serverUrl) {
        // Save context
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        setServerUrl(serverUrl);
        this.initialized = false;
        this.settings = new DeviceSettings(context);
        this.disabledEvents = new HashSet<>();
        this.lock = new ReentrantReadWriteLock();
    }

    public static AnalyticsConfig getInstance(Context context, String appId) {
        AnalyticsConfig config = null;
        try {
            // An empty URL fails URL parsing, so this returns null unless a config for appId
            // already exists.
            config = getOrCreate(context, appId, "");
        } catch (IllegalArgumentException e) {
            return null;
        }
        return config;
    }

    /**
     * Gets the URL for the tracking service.
     *
     * @return URL for the tracking service.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        // An empty value leaves the current URLs unchanged. Otherwise serverUrl and reportUrl are
        // set to the same value.
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }
        reportUrl = serverUrl + "/data/report";
        this.serverUrl = serverUrl + "/data/report";
    }

    /**
     * Gets the number of queued Track calls that will trigger an attempt to send them.
     *
     * @return number of queued calls that will cause a post
     */
    public int getFlushInterval() {
        return settings.getFlushSize();
    }

    /**
     * Gets the maximum number of events we will buffer in storage.
     *
     * @return maximum number of buffered events
     */
    public int getMaxCacheSize() {
        return settings.getFlushInterval();
    }

    /**
     * Gets the debugMode mode for tracking.
     *
     * @return The debugMode mode.  See {@link DebugMode} for the possible values.
     */
    public DebugMode getDebugMode() {
        return debugMode;
    }

    /**
     * Gets the report URL for the tracking service.
     *
     * @return report URL for the tracking service.
     */
    public String getReportUrl() {
        return reportUrl;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * True if the debug mode is DEBUG.
     *
     * @return On or not.
     */
    public boolean isDebugEnabled() {
        return DebugMode.DEBUG.equals(debugMode);
    }

    /**
     * True if the debug mode is DEBUG_ONLY.
     *
     * @return On or not.
     */
    public boolean isDebugOnly() {
        return DebugMode.DEBUG_ONLY.equals(debugMode);
    }

    /**
     * @return whether AnalyticsConfig is initialized or not.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * True if the debug mode is NORMAL
     *
     * @return On or not.
     */
    public boolean isNormalMode() {
        return DebugMode.NORMAL.equals(debugMode);
    }

    public static AnalyticsConfig getOrCreate(Context context, String appId, String serverUrl) {
        Context appContext = context.getApplicationContext();
        synchronized (instances) {
            AnalyticsConfig instance = instances.get(appId);

            // For an existing appId, serverUrl is ignored and not validated.
            if (instance == null) {
                // check url is valid or not
                URL url = null;
                try {
                    url = new URL(serverUrl);
                } catch (MalformedURLException e) {
                    Logger.e(AnalyticsImpl.TAG, "Analytics ==> Invalid server URL: " + serverUrl);
                    throw new IllegalArgumentException(e);
                }
                StringBuilder builder = new StringBuilder();
                builder.append(url.getProtocol());
                builder.append("://");
                builder.append(url.getHost());

                int port = url.getPort();
                if (port > 0) {
                    builder.append(":").append(port);
                }
                instance = new AnalyticsConfig(appContext, appId, builder.toString());
                instances.put(appId, instance);
            }
            return instance;
        }
    }

    /**
     * Allowed when the event's flag shares a bit with networkMask. The initial mask 0xff accepts
     * any flag with a bit in the low eight.
     */
    public synchronized boolean isEventAllowed(String event) {
        int eventMask = EventPropertyUtils.getNetworkFlag(event);
        return (eventMask & networkMask) != 0;
    }

    /**
     * Gets the application context.
     *
     * @return Application context.
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * WIFI sets the mask to 2 (1 << 1). ALL and DEFAULT set 0x3f (0xff >> 2), which is narrower
     * than the initial 0xff. A null networkType throws NullPointerException at the switch.
     */
    public synchronized void setNetworkType(final SFAnalytics.NetworkType networkType) {
        switch (networkType) {
            case WIFI:
                this.networkMask = 1 << 1;
                break;
            case ALL:
            case DEFAULT:
                this.networkMask = 0xff >> 2;
                break;
            default:
        }
    }

    public boolean isEventDisabled(String event) {
        lock.readLock().lock();
        boolean contains = false;
        try {
            contains = disabledEvents.contains(event);
        } finally {
            lock.readLock().unlock();
        }
        return contains;
    }

    /**
     * Get time zone.
     *
     * @return the configured time zone, the default one if none is set
     */
    public synchronized TimeZone getTimeZone() {
        // The default zone is read once and cached, so later changes to the JVM default are not
        // picked up.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        return timeZone;
    }

    /**
     * Return <code>true</code> if strict mode is enabled.
     * <p/>
     * When strict mode is enabled, invalid input throws an exception.
     *
     * @return <code>true</code>, if strict mode is enabled. Otherwise, <code>false</code>.
     */
    public boolean isStrictMode() {
        // Always false, so every strict-mode branch in AnalyticsImpl logs instead of throwing.
        return false;
    }

}
