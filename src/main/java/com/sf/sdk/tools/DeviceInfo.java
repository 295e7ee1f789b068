package com.sf.sdk.tools;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.session.NetworkMonitor;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.util.EmulatorDetector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The device's preset properties of the SDK's own analytics events. The identifiers come from
 * DeviceIdentity and the network type from NetworkMonitor.
 */
public class DeviceInfo {
    private static volatile DeviceInfo instance;

    private final Context context;
    private final TimeZone timeZone;
    private Map<String, Object> deviceProperties;

    private DeviceInfo(Context context, TimeZone timeZone) {
        this.context = context.getApplicationContext();
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * One instance per process; the zone of the first call is kept.
     */
    public static DeviceInfo getInstance(Context context, TimeZone timeZone) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context, timeZone);
                }
            }
        }
        return instance;
    }

    public String getDeviceId() {
        return DeviceIdentity.getDeviceId();
    }

    public String getAppVersion() {
        return SdkUtils.getAppVersion();
    }

    public String getNetworkType() {
        return NetworkMonitor.getInstance().getNetworkType();
    }

    /**
     * Properties that do not change while the app runs, read once: os, os_version, manufacturer,
     * device_model, screen_width, screen_height, system_language, zone_offset, simulator. The map
     * is read-only.
     */
    public synchronized Map<String, Object> getDeviceProperties() {
        if (deviceProperties == null) {
            Map<String, Object> properties = new HashMap<>();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            properties.put("os", "Android");
            properties.put("os_version", Build.VERSION.RELEASE);
            properties.put("manufacturer", Build.MANUFACTURER);
            properties.put("device_model", Build.MODEL);
            properties.put("screen_width", metrics.widthPixels);
            properties.put("screen_height", metrics.heightPixels);
            properties.put("system_language", Locale.getDefault().getLanguage());
            properties.put("zone_offset", EventPropertyUtils.getTimeZoneOffset(System.currentTimeMillis(), timeZone));
            properties.put("simulator", EmulatorDetector.isEmulator(context));
            deviceProperties = Collections.unmodifiableMap(properties);
        }
        return deviceProperties;
    }
}
