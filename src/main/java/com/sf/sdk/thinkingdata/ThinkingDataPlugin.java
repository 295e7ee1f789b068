/*
 * Sends SDK analytics events to the ThinkingData library after setting it up from values in
 * SdkManager storage. initialize checks that the plugin is enabled, that this is the main process
 * and that an app id and server URL exist. It then starts TDAnalytics, sets the android_id super
 * property and stores a snapshot of the library's identity data in SdkManager. Only after that
 * does it mark itself initialized and flush pending work. Before that point sendEvent queues
 * events with queueEventWithListener; afterwards it tracks them directly and reports to the
 * listener. Login, logout and account deletion are mirrored onto TDAnalytics login and logout.
 */
package com.sf.sdk.thinkingdata;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.init.InitCallbacks;
import com.sf.sdk.analytics2.BaseAnalytics;
import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DeviceIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingDataPlugin extends BaseAnalytics {
    /**
     * These event names still pass when SdkManager reports that the agreement is required;
     * shouldTrack consults this list.
     */
    private static final List<String> allowedEvents = new ArrayList<String>() {{
        add("sdk_login_success");
        add("sdk_purchase_success");
        add("sdk_ad_revenue");
    }};

    @Override
    public void initialize(@NonNull Context context, String pluginName) {
        super.initialize(context, pluginName);
        // Reset after super.initialize so that every early return below leaves the plugin
        // uninitialized and sendEvent keeps queueing.
        initialized = false;

        if (!SdkManager.getInstance().isLoginAvailable()) {
            Logger.w("SFSDK", "ThinkingData analytic plugin is not enabled.");
            return;
        }

        if (!ApplicationHolder.isMainProcess(context)) {
            Logger.w("SFSDK", "Non-main process does not initialize the ThinkingData SDK.");
            return;
        }

        long start = SystemClock.elapsedRealtime();

        // Set to not ready before the credential check. If appId or serverUrl is missing, the
        // method returns with this still false and enabled cleared.
        InitCallbacks.setReady(false);
        String appId = SdkManager.getInstance().getStorage().getThinkingAppId();
        String serverUrl = SdkManager.getInstance().getStorage().getThinkingServerUrl();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            enabled = false;
            Logger.e("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
            return;
        }
        Logger.i("SFSDK", "ThinkingData appId:" + appId + ", serverUrl:" + serverUrl);
        TDAnalytics.enableLog(SdkPlatform.getInstance().isDebugMode());
        TDAnalytics.init(TDConfig.getInstance(context, appId, serverUrl));

        try {
            Map<String, String> map = new HashMap<>();
            // If reading the Android id throws, the exception is swallowed and initialization
            // continues without the super property.
            map.put("android_id", DeviceIdentity.getAndroidId(context));

            JSONObject properties = new JSONObject(map);
            TDAnalytics.setSuperProperties(properties);
        } catch (Exception ignored) {
        }
        // auto-track event type bit mask
        TDAnalytics.enableAutoTrack(63);
        // Built after init and after setSuperProperties, so the snapshot's super properties
        // already include android_id.
        SFThinkingData thinkingData = buildPresetData();

        SdkManager.getInstance().setThinkingData(thinkingData);
        Logger.i("SFSDK", "ThinkingData: " + thinkingData.toJson());
        // Both flags are set before pending events are flushed. sendEvent queues events while
        // initialized is false.
        initialized = true;
        InitCallbacks.setReady(true);
        Logger.i("SFSDK", "ThinkingData init successfully.");
        executeTasks();

        // Covers everything from library init through flushing queued tasks, and is reported as a
        // string such as "42ms".
        long time = SystemClock.elapsedRealtime() - start;
        Map<String, Object> data = new HashMap<>();
        data.put("success", true);
        data.put("plugin", pluginName);
        data.put("content", thinkingData.toJson());
        data.put("time_interval", time + "ms");
        queueEvent("ThinkingData", "sdk_thinking_success", data);
    }

    private SFThinkingData buildPresetData() {
        SFThinkingData data = new SFThinkingData();
        data.setSdkVersion("3.2.0");
        data.setDeviceId(TDAnalytics.getDeviceId());
        data.setDistinctId(TDAnalytics.getDistinctId());
        data.setLocalRegion(TDAnalytics.getLocalRegion());
        data.setSuperProperties(TDAnalytics.getSuperProperties());
        JSONObject presetProperties = TDAnalytics.getPresetProperties().toEventPresetProperties();
        data.setPresetProperties(presetProperties);
        return data;
    }

    @Override
    public void sendEvent(String eventType, @NonNull Map<String, Object> eventData, SFRequestListener listener) {
        if (!shouldTrack(eventType)) return;
        // Until initialize completes, the event is held together with its listener and is not
        // passed to TDAnalytics here.
        if (!initialized) {
            queueEventWithListener(provider, eventType, eventData, listener);
            return;
        }
        super.sendEvent(eventType, eventData, listener);
        // Any exception from building the JSONObject or from track reaches the listener, if one is
        // given, as code -1 with the exception message.
        try {
            JSONObject properties = new JSONObject(eventData);
            TDAnalytics.track(eventType, properties);
            Logger.i("SFSDK", "ThinkingData event " + eventType + " uploaded successfully.");
            if (null != listener) listener.onSuccess();
        } catch (Exception e) {
            Logger.e("SFSDK", "ThinkingData event " + eventType + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (null != listener) listener.onFailed(-1, e.getMessage());
        }
    }

    /**
     * Loading TDAnalytics by name tells whether the library is present. If it is missing at
     * runtime this throws, which is why Throwable is caught.
     */
    @Override
    public boolean isInstalled() {
        try {
            Class.forName("cn.thinkingdata.analytics.TDAnalytics");
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        TDAnalytics.logout();
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        super.setDebugMode(isDebug);
        TDAnalytics.enableLog(isDebug);
    }

    @Override
    public void setUserId(String uid) {
        super.setUserId(uid);
        // A null or empty uid logs the library out instead of calling login, so clearing the id
        // also clears the tracked account.
        if (TextUtils.isEmpty(uid)) {
            TDAnalytics.logout();
            return;
        }
        TDAnalytics.login(uid);
    }

    @Override
    public void trackAccountDeleted(TimePair info) {
        super.trackAccountDeleted(info);
        // Account deletion is handled like a logout on the library side.
        TDAnalytics.logout();
    }

    /**
     * Returns false while ThinkingData is disabled. Otherwise every event passes unless
     * core-events-only mode is on; before initialization sendEvent queues what passes.
     */
    private boolean shouldTrack(String eventType) {
        if (!SdkManager.getInstance().isLoginAvailable()) {
            return false;
        }
        // While the agreement is required, only the three names in allowedEvents pass. For
        // example, sdk_ad_revenue is tracked but sdk_thinking_success is dropped.
        return (!SdkManager.getInstance().isAgreementRequired()) || allowedEvents.contains(eventType);
    }
}
