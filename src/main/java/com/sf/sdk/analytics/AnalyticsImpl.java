/*
 * Tracks analytics events through one instance per process. In the main process, each event is
 * built on a single background thread and handed to the EventDispatcher; in any other process, the
 * BroadcastAnalytics subclass turns each call into a broadcast to the app's own package.
 * createInstance picks the variant from ApplicationHolder.isMainProcess and returns the first
 * instance it built to every later caller. The track status is kept in memory under the object's
 * monitor and mirrored into AccountSettings flags, which the constructor reads back on the next
 * start. Login, logout, status changes, event building and flush run as tasks on one executor
 * thread, in the order they were submitted.
 */
package com.sf.sdk.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.event.AnalyticsEvent;
import com.sf.sdk.event.DisabledFields;
import com.sf.sdk.event.EventDispatcher;
import com.sf.sdk.analytics.utils.SFAnalyticsException;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFAdRevenue;
import com.sf.sdk.time.Timestamp;
import com.sf.sdk.time.TimestampProvider;
import com.sf.sdk.tools.DeviceInfo;
import com.sf.sdk.tools.EventPropertyUtils;
import com.sf.sdk.tools.EventValidator;
import com.sf.sdk.preferences.AccountSettings;
import com.sf.sdk.receiver.ProcessHelper;
import com.sf.sdk.app.ApplicationHolder;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses reach the private constructor only through BroadcastAnalytics, which is nested here
 * for that reason.
 */
public class AnalyticsImpl {
  /**
   * Forwards calls from a non-main process to the main process by broadcast.
   */
  public static class BroadcastAnalytics extends AnalyticsImpl {
    private final Context context;

    /**
     * Holds the current process name from ApplicationHolder, sent as bundle_id so the receiving
     * side can tell which process produced the event.
     */
    private final String bundleId;

    /**
     * Still runs the full parent constructor, so this process also opens its own dispatcher,
     * preferences and executor, even though the overridden calls below bypass them.
     */
    private BroadcastAnalytics(AnalyticsConfig config) {
      super(config);
      context = config.getAppContext();
      bundleId = ApplicationHolder.getCurrentProcessName(context);
    }

    @Override
    public void trackEventWithProperties(String event, JSONObject merges) {
      Intent intent = buildIntent();
      // Each kind of call tags the intent with its own analytics_action code; the receiver side
      // has to use the same values.
      intent.putExtra("analytics_action", 1048579);
      intent.putExtra("event_name", event);
      // A null property object becomes an empty one, so the subprocess markers are always added
      // and the receiver always gets a JSON string.
      JSONObject properties = buildSubprocessProperties(merges == null ? new JSONObject() : merges);
      intent.putExtra("properties", properties.toString());
      context.sendBroadcast(intent);
    }

    @Override
    public void login(String accountId) {
      Intent intent = buildIntent();
      intent.putExtra("analytics_action", 1048577);
      // Unlike the main-process login, a null or empty account id is not rejected here; it is
      // forwarded as an empty string.
      if (accountId != null && accountId.length() > 0) {
        intent.putExtra("account_id", accountId);
      } else {
        intent.putExtra("account_id", "");
      }
      context.sendBroadcast(intent);
    }

    @Override
    public void trackEvent(String event) {
      // Routes through the overridden trackEventWithProperties, so a plain event is also broadcast
      // rather than dispatched locally.
      trackEventWithProperties(event, null);
    }

    @Override
    public void logout() {
      Intent intent = buildIntent();
      intent.putExtra("analytics_action", 1048578);
      context.sendBroadcast(intent);
    }

    @Override
    public void trackAdRevenue(SFAdRevenue adRevenue) {
      if (adRevenue == null) {
        return;
      }

      try {
        // adRevenue.get() can throw JSONException, which is logged and the event dropped; nothing
        // is broadcast in that case.
        trackEventWithProperties("sdk_ad_revenue", adRevenue.get());
      } catch (JSONException e) {
        Logger.e(TAG, "Analytics ==> Error: Track ad revenue event failed with exception:", e);
        e.printStackTrace();
      }
    }

    @Override
    public void flush() {
      Intent intent = buildIntent();
      intent.putExtra("analytics_action", 1048580);
      context.sendBroadcast(intent);
    }

    /**
     * Builds a fresh object holding subprocess_tag and, unless the field is disabled, bundle_id,
     * then merges the caller's properties into it. sendEvent in the main process treats the event
     * as a subprocess event only when both markers are present.
     */
    private JSONObject buildSubprocessProperties(final JSONObject input) {
      final JSONObject properties = new JSONObject();
      try {
        properties.put("subprocess_tag", true);
        if (!DisabledFields.names.contains("bundle_id")) {
          properties.put("bundle_id", bundleId);
        }
      } catch (JSONException ignored) {
      }

      try {
        EventPropertyUtils.mergeProperties(input, properties, getTimeZone());
      } catch (final JSONException e) {
        e.printStackTrace();
      }

      return properties;
    }

    private Intent buildIntent() {
      // The action is derived from the package name, for example
      // com.example.app.com.sf.sdk.analytics.receiver, so each app listens on its own action.
      String action = context.getPackageName() + ".com.sf.sdk.analytics.receiver";
      Intent intent = new Intent();
      intent.setAction(action);
      // Setting the package limits delivery of the broadcast to receivers inside this same
      // application.
      intent.setPackage(context.getPackageName());
      intent.putExtra("app_id", getAppId());
      return intent;
    }
  }

  static final String TAG = "SFSDK";
  // Process-wide shared instance
  private static volatile AnalyticsImpl instance;

  // Synchronize using this lock when needed
  private static final Object lock = new Object();
  /**
   * Read and written only through the synchronized getStatus and setStatus, which share this
   * object's monitor with the other synchronized methods.
   */
  protected SFAnalytics.TrackStatus status;

  /**
   * These static helpers are how the anonymous Runnables below reach this instance's private
   * members, always passing AnalyticsImpl.this.
   */
  private static JSONObject createEventProperties(final AnalyticsImpl impl,
                                                  final String event, final long elapsedTime,
                                                  final boolean isSubprocess) {
    return impl.buildEventProperties(event, elapsedTime, isSubprocess);
  }

  private static AnalyticsConfig getConfig(final AnalyticsImpl impl) {
    return impl.config;
  }

  private static AccountSettings getPreferences(final AnalyticsImpl impl) {
    return impl.preferences;
  }

  private static EventDispatcher getEventDispatcher(final AnalyticsImpl impl) {
    return impl.eventDispatcher;
  }

  private static void forwardEvent(final AnalyticsImpl impl, final AnalyticsEvent event) {
    impl.dispatchEvent(event);
  }

  private final DeviceInfo deviceInfo;
  private final EventDispatcher eventDispatcher;
  protected String sessionId;
  protected String accountId;
  /**
   * Produces the Timestamp that sendEvent snapshots on the calling thread.
   */
  protected TimestampProvider sessionTracker;

  private final AnalyticsConfig config;
  private final AccountSettings preferences;
  /**
   * One worker thread and an unbounded queue: tasks never run in parallel, run in submission
   * order, and submitting never blocks.
   */
  private final ExecutorService executor;

  /**
   * Creates the analytics implementation for tracking user's events.
   *
   * @param config - The configuration for tracking user's events
   */
  private AnalyticsImpl(final AnalyticsConfig config) {
    this.config = config;
    if (!DisabledFields.names.contains("fps")) {
      // The FPS monitor is started only once the calling thread has a Looper; the null check
      // matters because Looper.prepare throws on a thread that already has one.
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      EventPropertyUtils.startFpsMonitor();
    }
    eventDispatcher = EventDispatcher.getInstance(config.getAppContext());
    preferences = new AccountSettings(config.getAppContext(), config.getAppId());
    deviceInfo = DeviceInfo.getInstance(config.getAppContext(), config.getTimeZone());
    sessionTracker = new TimestampProvider(config);
    executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    setSessionId(preferences.getIdentifyId());
    setAccountId(preferences.getAccountId());
    SFAnalytics.TrackStatus status = SFAnalytics.TrackStatus.NORMAL;
    // Saved flags are checked in priority order: a stored pause-post flag gives SAVE_ONLY even if
    // tracking is also disabled or opted out; otherwise disabled gives PAUSE, then opt-out gives
    // STOP. No flag set leaves NORMAL.
    if (preferences.isPausePost()) {
      status = SFAnalytics.TrackStatus.SAVE_ONLY;
    } else if (!preferences.isEnabled()) {
      status = SFAnalytics.TrackStatus.PAUSE;
    } else if (preferences.isOptOut()) {
      status = SFAnalytics.TrackStatus.STOP;
    }
    setStatus(status);

    // Only the main process registers the cross-process helper, which matches the
    // BroadcastAnalytics path used by every other process.
    if (ApplicationHolder.isMainProcess(config.getAppContext())) {
      ProcessHelper.register(config.getAppContext());
    }
    // Asks the dispatcher to flush this appId at construction time, before and regardless of the
    // status just restored.
    eventDispatcher.flush(config.getAppId());
    String mode = config.getDebugMode().name();
    // Only the last four characters of the appId are logged.
    String endWith = EventPropertyUtils.lastChars(config.getAppId(), 4);
    String url = config.getReportUrl();
    String builder = " Analytics SDK 1.5.5 initialize success with mode: " +
                     mode +
                     ", appId ends with: " +
                     endWith +
                     ", server url: " +
                     url;
    Logger.i(TAG, "Analytics ==> " + "Info:" + builder);
  }

  /**
   * Returns the user's track status.
   *
   * @return status of track
   */
  public synchronized SFAnalytics.TrackStatus getStatus() {
    return status;
  }

  public TimeZone getTimeZone() {
    return config.getTimeZone();
  }

  public String getAppId() {
    return config.getAppId();
  }

  /**
   * Get track status.
   *
   * @return boolean, true: if user' track status is SAVE_ONLY. false: else.
   */
  public synchronized boolean isSaveOnly() {
    return getStatus() == SFAnalytics.TrackStatus.SAVE_ONLY;
  }

  /**
   * Logout the SDK runtime environment.
   */
  public void logout() {
    // The in-memory account id is cleared at once, so events sent after this call carry none; the
    // stored value is cleared later on the executor.
    Logger.i(TAG, "Analytics ==> Logout SDK");
    setAccountId(null);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        final AccountSettings preferences = getPreferences(AnalyticsImpl.this);
        preferences.setAccountId(null);
      }
    });
  }

  public void pause() {
    setStatus(SFAnalytics.TrackStatus.PAUSE);
    // Marks opt-out in preferences, so the next start restores STOP, while the in-memory status is
    // PAUSE.
    preferences.setOptOut(true);
    final EventDispatcher    dispatcher = eventDispatcher;
    dispatcher.stop(getAppId());
  }

  /**
   * Gets the analytics instance for the given app.
   *
   * @param context - Android context
   * @param appId - AppID
   */
  public static AnalyticsImpl getInstance(Context context, String appId) {
    // Null context or empty appId returns null with a warning instead of throwing.
    if (context == null) {
      Logger.w(TAG, "Analytics ==> The context is required to get analytics instance.");
      return null;
    }

    if (TextUtils.isEmpty(appId)) {
      Logger.w(TAG, "Analytics ==> The appId is required to get analytics instance.");
      return null;
    }

    AnalyticsConfig config = null;
    try {
      config = AnalyticsConfig.getInstance(context, appId);
    } catch (IllegalArgumentException e) {
      Logger.w(TAG, "Analytics ==> Cannot get valid SFConfig instance. Returning null");
      return null;
    }
    // Returns the process-wide instance; if one already exists it is returned as is, even when it
    // was built for a different appId.
    return createInstance(config);
  }

  public synchronized void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public synchronized void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * Track event
   *
   * @param event name to show in the event report
   */
  public void trackEvent(final String event) {
    trackEventWithProperties(event, null);
  }

  /**
   * Returns the current SessionId
   *
   * @return SessionId
   */
  public synchronized String getSessionId() {
    return sessionId;
  }

  /**
   * Returns the unique id of this device
   *
   * @return a unique device Id
   */
  public String getDeviceId() {
    return deviceInfo.getDeviceId();
  }

  public synchronized String getAccountId() {
    return accountId;
  }

  public synchronized boolean isPaused() {
    SFAnalytics.TrackStatus status = getStatus();
    return status == SFAnalytics.TrackStatus.PAUSE || status == SFAnalytics.TrackStatus.STOP;
  }

  /**
   * The new status is set synchronously, so sendEvent and flush see it at once; the persisted
   * flags and dispatcher mode follow on the executor.
   */
  public void changeStatus(final SFAnalytics.TrackStatus newStatus) {
    setStatus(newStatus);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        switch (newStatus) {
          // Persisted result: enabled true, pause-post false, then pause() sets opt-out true,
          // which the constructor reads back as STOP.
          case STOP:
            final AccountSettings optSettings = getPreferences(AnalyticsImpl.this);
            optSettings.setEnabled(true);
            optSettings.setPausePost(false);
            final EventDispatcher dispatcher2 = getEventDispatcher(AnalyticsImpl.this);
            dispatcher2.setSaveOnly(getAppId(), false);
            // pause() overwrites the status with PAUSE; the status read just before it is put back
            // only when it differs from the requested one.
            synchronized (AnalyticsImpl.this) {
              final SFAnalytics.TrackStatus current = getStatus();
              pause();
              if (current != newStatus) {
                setStatus(current);
              }
            }
            Logger.i(TAG, "Analytics ==> Info: Change Status to Stop");
            break;
          // Clears every blocking flag so a restart restores NORMAL, turns off save-only in the
          // dispatcher, then flushes.
          case NORMAL:
            final AccountSettings normalSettings = getPreferences(AnalyticsImpl.this);
            normalSettings.setEnabled(true);
            normalSettings.setOptOut(false);
            normalSettings.setPausePost(false);
            final EventDispatcher dispatcher3 = getEventDispatcher(AnalyticsImpl.this);
            dispatcher3.setSaveOnly(getAppId(), false);
            Logger.i(TAG, "Analytics ==> Info: Change Status to Normal");
            flush();
            break;
          // Only pause-post is set, which the constructor maps to SAVE_ONLY; the dispatcher keeps
          // events stored instead of sending them.
          case SAVE_ONLY:
            final AccountSettings pauseSettings = getPreferences(AnalyticsImpl.this);
            pauseSettings.setEnabled(true);
            pauseSettings.setOptOut(false);
            pauseSettings.setPausePost(true);
            final EventDispatcher dispatcher4 = getEventDispatcher(AnalyticsImpl.this);
            dispatcher4.setSaveOnly(getAppId(), true);
            Logger.i(TAG, "Analytics ==> Info: Change Status to SaveOnly");
            break;
          // setPaused(false) stores enabled as false, which, with opt-out and pause-post cleared,
          // the constructor reads back as PAUSE.
          case PAUSE:
            final AccountSettings settings = getPreferences(AnalyticsImpl.this);
            settings.setOptOut(false);
            settings.setPausePost(false);
            final EventDispatcher dispatcher = getEventDispatcher(AnalyticsImpl.this);
            dispatcher.setSaveOnly(getAppId(), false);
            synchronized (AnalyticsImpl.this) {
              final SFAnalytics.TrackStatus current = getStatus();
              setPaused(false);
              if (current != newStatus) {
                setStatus(current);
              }
            }
            Logger.i(TAG, "Analytics ==> Info: Change Status to Pause");
            break;
          default:
            break;
        }
      }
    });
  }

  public static AnalyticsImpl createInstance(final AnalyticsConfig config) {
    // A lock shared by all instances guards creation, so concurrent first calls build only one
    // implementation.
    synchronized (lock) {
      if (instance == null) {
        if (ApplicationHolder.isMainProcess(config.getAppContext())) {
          instance = new AnalyticsImpl(config);
        } else {
          instance = new BroadcastAnalytics(config);
        }
      }
      return instance;
    }
  }

  public synchronized void setStatus(SFAnalytics.TrackStatus status) {
    this.status = status;
  }

  public void login(final String accountId) {
    // isStrictMode in AnalyticsConfig returns false, so an empty account id is only logged and
    // ignored.
    if (TextUtils.isEmpty(accountId)) {
      Logger.w(TAG, "Analytics ==> The accountId cannot be null or empty.");
      if (config.isStrictMode()) {
        throw new SFAnalyticsException("The accountId cannot be null or empty.");
      } else {
        return;
      }
    }
    Logger.i(TAG, "Analytics ==> Login SDK, AccountId: " + accountId);
    setAccountId(accountId);
    // The stored account id is written on the executor, after any task already queued.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        final AccountSettings preferences = getPreferences(AnalyticsImpl.this);
        preferences.setAccountId(accountId);
      }
    });
  }

  public void trackEventWithProperties(String event, JSONObject properties) {
    sendEvent(event, properties, null);
  }

  /**
   * Account id, session id, save-only flag, timestamp and elapsed time are read on the calling
   * thread, so the event reflects the state at call time even if login or a status change runs
   * before the task does.
   */
  public void sendEvent(final String event, final JSONObject properties,
                 final Map<String, String> custom) {
    final Timestamp timestamp = sessionTracker.snapshot();
    final long elapsedTime = SystemClock.elapsedRealtime();

    final String accountId = getAccountId();
    final String sessionId = this.getSessionId();
    final boolean saveOnly = isSaveOnly();
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // A disabled event is dropped on the worker thread before any validation or property
        // building.
        if (getConfig(AnalyticsImpl.this).isEventDisabled(event)) {
          Logger.d(TAG, "Analytics ==> Ignoring disabled event [" + event + "]");
          return;
        }

        try {
          // Both markers must be present; properties carrying only one of them are treated as an
          // ordinary event.
          boolean isSubprocessEvent =
            properties != null && properties.has("bundle_id")
            && properties.has("subprocess_tag");

          // With strict mode off, invalid names and properties are only logged and the event is
          // still built and dispatched.
          if (EventValidator.isInvalidEventName(event)) {
            Logger.e(
              TAG, "Analytics ==> Error: Incorrect Event name[" + event + "]. "
                   + "Event name must be string that starts with English letter, "
                   + "and contains letter, number, and '_'. The max length of the event name is "
                   + "50.");

            if (getConfig(AnalyticsImpl.this).isStrictMode()) {
              throw new SFAnalyticsException("Invalid event name: " + event);
            }
          }

          if (!EventValidator.isValidProperties(properties) && getConfig(AnalyticsImpl.this).isStrictMode()) {
            throw new SFAnalyticsException(
              "Invalid properties. Please refer to SDK debug log for detail reasons.");
          }

          final JSONObject attributes =
            createEventProperties(AnalyticsImpl.this, event, elapsedTime, isSubprocessEvent);
          // Caller properties are merged onto the generated device properties using the configured
          // time zone.
          if (properties != null) {
            EventPropertyUtils.mergeProperties(
              properties, attributes, getConfig(AnalyticsImpl.this).getTimeZone());
          }

          // clean subprocess tagging
          if (isSubprocessEvent && attributes.has("subprocess_tag")) {
            attributes.remove("subprocess_tag");
          }

          // For events that carry adrevenue_tag, the tag and the listed device fields are
          // stripped, and time is set to the current wall-clock milliseconds.
          if (attributes.has("adrevenue_tag")) {
            attributes.remove("adrevenue_tag");
            attributes.remove("install_time");
            attributes.remove("screen_width");
            attributes.remove("screen_height");
            attributes.remove("carrier");
            attributes.remove("system_language");
            attributes.remove("simulator");
            attributes.remove("fps");
            attributes.remove("ram");
            attributes.remove("disk");
            attributes.put("time", System.currentTimeMillis());
          }
          final AnalyticsEvent sfEvent =
            new AnalyticsEvent(accountId, sessionId, attributes, timestamp, getAppId(), saveOnly);
          sfEvent.eventName = event;
          if (custom != null) {
            sfEvent.setExtras(custom);
          }

          // Only JSONException is caught; a strict-mode SFAnalyticsException thrown above
          // propagates out of the executor task.
          forwardEvent(AnalyticsImpl.this, sfEvent);
        } catch (JSONException e) {
          Logger.e(TAG, "Analytics ==> Error: Track event " + event + " failed with exception:", e);
          e.printStackTrace();
        }
      }
    });
  }

  public void trackAdRevenue(SFAdRevenue adRevenue) {
    if (adRevenue == null) {
      return;
    }
    try {
      trackEventWithProperties("sdk_ad_revenue", adRevenue.get());
    } catch (JSONException e) {
      Logger.e(TAG, "Analytics ==> Error: Track ad revenue event failed with exception:", e);
      e.printStackTrace();
    }
  }

  /**
   * Does nothing while the status is PAUSE, STOP or SAVE_ONLY; otherwise the dispatcher flush is
   * queued after earlier tasks.
   */
  public void flush() {
    final boolean paused = isPaused();
    final boolean postOnly = isSaveOnly();
    if (paused || postOnly) {
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        EventDispatcher dispatcher = getEventDispatcher(AnalyticsImpl.this);
        dispatcher.flush(getAppId());
      }
    });
  }

  public void setNetworkType(SFAnalytics.NetworkType type) {
    config.setNetworkType(type);
  }

  private void dispatchEvent(AnalyticsEvent event) {
    // Either debug mode sends every event through sendDebug, ignoring the save-only flag;
    // otherwise save-only events are stored and the rest are queued for sending.
    if (config.isDebugOnly() || config.isDebugEnabled()) {
      eventDispatcher.sendDebug(event);
    } else {
      if (event.saveOnly) {
        eventDispatcher.save(event);
      } else {
        eventDispatcher.enqueue(event);
      }
    }
  }

  /**
   * With false, flush is requested while the old status still holds; the status then always
   * becomes PAUSE, and the argument is stored as the enabled flag.
   */
  public void setPaused(boolean param) {
    if (!param) {
      flush();
    }
    setStatus(SFAnalytics.TrackStatus.PAUSE);
    preferences.setEnabled(param);
  }

  /**
   * Fills the object in order: timestamp, device properties, fps, app version, device id only if
   * the device properties did not already supply one, network type and device type. Any exception
   * is swallowed, and the fields gathered so far are returned.
   */
  private JSONObject buildEventProperties(String event, long elapsedTime, boolean isSubProcess) {
    JSONObject object = new JSONObject();

    try {

      object.put("timestamp", System.currentTimeMillis());
      EventPropertyUtils.mergeProperties(new JSONObject(deviceInfo.getDeviceProperties()), object, config.getTimeZone());
      if (!DisabledFields.names.contains("fps")) {
        object.put("fps", EventPropertyUtils.getFps());
      }

      if (!TextUtils.isEmpty(deviceInfo.getAppVersion())) {
        object.put("app_version", deviceInfo.getAppVersion());
      }

      if (!DisabledFields.names.contains("device_id") && !object.has("device_id")) {
        object.put("device_id", deviceInfo.getDeviceId());
      }

      if (!DisabledFields.names.contains("network_type")) {
        object.put("network_type", deviceInfo.getNetworkType());
      }

      if (!DisabledFields.names.contains("device_type")) {
        object.put(
          "device_type", EventPropertyUtils.getDeviceType(config.getAppContext()));
      }

    } catch (Exception ignored) {
    }
    return object;
  }
}
