/*
 * Keeps device identifiers in static fields backed by shared preferences. The device id comes from
 * memory, then the stored "sf_device_id", then the Android ID or a random MD5 hash, and is stored
 * once found. The temp uid defaults to the MD5 of that device id. The advertising id is fetched
 * through the platform's review manager, timed and logged, and it is reported as an analytics
 * event when the call fails or takes over a second.
 */
package com.sf.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.session.SdkPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {
    private static String deviceId;
    private static String tempUid;//临时存储的uid
    private static String androidId;
    //系统广告标识符
    private static String advertisingId;

    /**
     * 设置临时的uid
     */
    public static void setTempUid(String tempUid) {
        // An equal value returns early so the same uid is not written twice. An empty uid changes
        // the field, but SpUtils.putString skips storing it.
        if (TextUtils.equals(tempUid, DeviceUtils.tempUid)) {
            return;
        }
        DeviceUtils.tempUid = tempUid;
        SpUtils.putString("sf_temp_uid", tempUid);
    }

    @NonNull
    public static String generateUid() {
        // Hashing a random UUID with MD5 gives 32 lowercase hex characters.
        return Md5Utils.md5(UUID.randomUUID().toString());
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static String getDeviceId() {
        // getString2 returns "" for a missing key. An empty stored id therefore falls through to
        // loadDeviceId, and the new id is saved.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SpUtils.getString2("sf_device_id");

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = loadDeviceId();
                SpUtils.putString("sf_device_id", deviceId);
            }
        }
        return deviceId;
    }

    public static String getTempUid() {
        if (TextUtils.isEmpty(tempUid)) {
            // With no stored uid, the MD5 of the device id is used and stored, so this may trigger
            // getDeviceId first.
            tempUid = SpUtils.getStringOrDefault("sf_temp_uid", null);
            if (TextUtils.isEmpty(tempUid)) {
                tempUid = Md5Utils.md5(getDeviceId());
                SpUtils.putString("sf_temp_uid", tempUid);
            }
        }
        return tempUid;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getFallbackValue(Context context) {
        return "un_support";
    }

    @NonNull
    private static String loadDeviceId() {
        // The check is a shortcut for an already loaded value; when called from getDeviceId the
        // field is empty at this point.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String androidId = "";
        // An exception while reading the Android ID is reported as an SDK internal error and
        // handled like an empty ID, which is replaced by a random uid.
        try {
            androidId = getAndroidId(ApplicationHolder.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = "DeviceUtils:getAndroidId with exception:" + e;
            AnalyticsManager.getInstance().notifySdkInternalError(errorMsg);
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = generateUid();
        }
        return androidId;
    }

    public static String getScreenResolution(Context context) {
        //获取 DisplayMetrics
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //获取宽高
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + "\u00D7" + height;//即 宽度 × 高度
    }

    public static void fetchAdvertisingId(Context context) {
        // The lookup runs synchronously and is timed with elapsedRealtime. On a Throwable the
        // field keeps its earlier value and the error text is reported. On success only calls over
        // 1000 ms are reported; for example, 1500 ms is sent, while 800 ms is only logged.
        long startTime = SystemClock.elapsedRealtime();
        try {
            advertisingId = SdkPlatform.getInstance().getReviewManager().getAdvertisingId(context);
        } catch (Throwable e) {
            e.printStackTrace();
            long endTime = SystemClock.elapsedRealtime();
            long timeInterval = endTime - startTime;
            String error = e.toString();
            String tag = SdkManager.getInstance().getDeviceToken();
            Logger.i("SFSDK", tag + " Advertising Id: " + error + ", timeInterval:" + timeInterval + "ms");
            HashMap<String, Object> values = new HashMap<>();
            values.put("success", false);
            values.put("advertising_id", error);
            values.put("time_interval", timeInterval + "ms");
            reportAdvertisingId(values);
            return;
        }
        long endTime = SystemClock.elapsedRealtime();
        long timeInterval = endTime - startTime;
        String tag = SdkManager.getInstance().getDeviceToken();
        Logger.i("SFSDK", tag + " Advertising Id: " + advertisingId + ", timeInterval:" + timeInterval + "ms");
        if (timeInterval > 1000) {
            //耗时超过1s的，单独上报一下
            HashMap<String, Object> values = new HashMap<>();
            values.put("success", true);
            values.put("advertising_id", advertisingId);
            values.put("time_interval", timeInterval + "ms");
            reportAdvertisingId(values);
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Only a non-empty result is cached, so an empty or null reading is queried again on the
        // next call.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    private static void reportAdvertisingId(Map<String, Object> values) {
        // Tracking is deferred through runWhenInitialized, using the same channel name that
        // trackEventSingle targets.
        AnalyticsManager.getInstance().runWhenInitialized("AppsFlyer", new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventSingle("AppsFlyer", "sdk_advertising_id", values, null);
            }
        });
    }
}
