package com.sf.sdk.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sf.sdk.event.EventPropertyUtils;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.preferences.DeviceSettings;
import com.sf.sdk.session.NetworkMonitor;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.util.EmulatorDetector;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The device's preset properties of the own-server events. The device id is the SDK's
 * (DeviceIdentity), kept in the device-wide analytics preferences.
 */
public class DeviceInfo {

    private static volatile DeviceInfo instance;

    private final Context context;

    private final TimeZone timeZone;

    private final DeviceSettings settings;

    private DeviceInfo(Context context, TimeZone timeZone) {
        this.context = context.getApplicationContext();
        this.timeZone = timeZone;
        this.settings = new DeviceSettings(this.context);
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
        String deviceId = settings.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdentity.getDeviceId();
            settings.setDeviceId(deviceId);
        }
        return deviceId;
    }

    public String getAppVersion() {
        return SdkUtils.getAppVersion();
    }

    public String getNetworkType() {
        return NetworkMonitor.getInstance().getNetworkType();
    }

    /**
     * os, os_version, manufacturer, device_model, screen_width, screen_height, system_language,
     * carrier, simulator, ram and disk (total, in GB), and install_time in the configured zone.
     * A value that cannot be read is left out.
     */
    public Map<String, Object> getDeviceProperties() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("os", "Android");
        properties.put("os_version", Build.VERSION.RELEASE);
        properties.put("manufacturer", Build.MANUFACTURER);
        properties.put("device_model", Build.MODEL);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        properties.put("screen_width", metrics.widthPixels);
        properties.put("screen_height", metrics.heightPixels);
        properties.put("system_language", Locale.getDefault().getLanguage());
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null && !TextUtils.isEmpty(telephony.getNetworkOperatorName())) {
                properties.put("carrier", telephony.getNetworkOperatorName());
            }
        } catch (Exception ignored) {
        }
        try {
            properties.put("simulator", EmulatorDetector.isEmulator(context));
        } catch (Exception ignored) {
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            properties.put("ram", toGigabytes(memoryInfo.totalMem));
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            properties.put("disk", toGigabytes(statFs.getTotalBytes()));
        } catch (Exception ignored) {
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            properties.put("install_time", EventPropertyUtils.formatDate(new Date(packageInfo.firstInstallTime), timeZone));
        } catch (Exception ignored) {
        }
        return properties;
    }

    private static double toGigabytes(long bytes) {
        return Math.round(bytes / (1024.0 * 1024 * 1024) * 100) / 100.0;
    }
}
