package com.sf.sdk.analytics;

import android.content.Context;

import com.sf.sdk.data.SFAdRevenue;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry point. Every call except init and setServerUrl goes to the first implementation
 * passed to init. Before init those calls do nothing, and getDeviceId returns an empty string.
 */
public final class SFAnalytics {

    /**
     * Network Type
     */
    public enum NetworkType {
        DEFAULT, WIFI, ALL
    }

    /**
     * Status of track
     */
    public enum TrackStatus {
        PAUSE, STOP, SAVE_ONLY, NORMAL
    }

    static AnalyticsImpl instance = null;

    /**
     * Keyed by appId. AnalyticsImpl.createInstance returns one object per process, so every entry
     * refers to that same object.
     */
    public static Map<String, AnalyticsImpl> sInstances = new HashMap<String, AnalyticsImpl>();

    /**
     * Initialize analytics.
     *@param context  Application context
     *@param appid    AppID
     *@param serverUrl  server Url
     */
  public static void init(final Context context, final String appid, final String serverUrl) {
    // getOrCreate throws IllegalArgumentException when no config exists yet for appid and
    // serverUrl is not a valid URL. It is not caught here.
    init(AnalyticsConfig.getOrCreate(context, appid, serverUrl));
  }

  public static synchronized void init(final AnalyticsConfig config) {
    final AnalyticsImpl impl = AnalyticsImpl.createInstance(config);
    if (instance == null) {
      instance = impl;
    }
    sInstances.put(config.getAppId(), impl);
  }

    public static void login(String accountId) {
        if (instance == null) {
            return;
        }
        instance.login(accountId);
    }

    /**
     * Track simple event
     *@param eventName  custom event name of track
     */
    public static void track(String eventName) {
        if (instance == null) {
            return;
        }
        instance.trackEvent(eventName);
    }

    /**
     * Track simple event
     *@param eventName  custom event name of track
     *@param eventProperties  the properties of custom track event
     */
    public static void track(String eventName, JSONObject eventProperties) {
        if (instance == null) {
            return;
        }
        instance.trackEventWithProperties(eventName, eventProperties);
    }

  public static void trackAdRevenue(SFAdRevenue adRevenue) {
    if (instance == null) {
      return;
    }
    instance.trackAdRevenue(adRevenue);
  }

    /**
     * Unlike init, failures here are printed, not thrown. Like getOrCreate, only protocol, host
     * and port of serverUrl are kept, so the report URL is the same as after init.
     */
    public static void setServerUrl(Context context, String appId, String serverUrl) {
        try {
            AnalyticsConfig config = AnalyticsConfig.getOrCreate(context, appId, serverUrl);
            URL url = new URL(serverUrl);
            config.setServerUrl(url.getProtocol() + "://" + url.getAuthority());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setNetworkType(NetworkType networkType) {
        if (instance == null) {
            return;
        }
        instance.setNetworkType(networkType);
    }

    /**
     * Logout the SDK runtime environment
     */
    public static void logout() {
        if (instance == null) {
            return;
        }
        instance.logout();
    }

    /**
     * Get this device's unique id.
     *
     * @return A unique id
     */
    public static String getDeviceId() {
        if (instance == null) {
            return "";
        }
        return instance.getDeviceId();
    }

  /**
   * Set the user's status of track
   *
   * @param trackStatus status of track
   */
  public static void setTrackStatus(TrackStatus trackStatus) {
    if (instance == null) {
      return;
    }
    // A null trackStatus throws NullPointerException at the switch, before any change is made.
    switch (trackStatus) {
      case PAUSE:
        instance.changeStatus(TrackStatus.PAUSE);
        break;
      case STOP:
        instance.changeStatus(TrackStatus.STOP);
        break;
      case SAVE_ONLY:
        instance.changeStatus(TrackStatus.SAVE_ONLY);
        break;
      case NORMAL:
        instance.changeStatus(TrackStatus.NORMAL);
        break;
    }
  }

  public static void flush() {
    if (instance == null) {
      return;
    }
    instance.flush();
  }

}
