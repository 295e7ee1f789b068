/*
 * Supplies identifiers and device facts for the SDK. The device id is cached in a static field and
 * in shared preferences under "sf_device_id". It comes from the Android ID, or from a random
 * MD5-hashed UUID when that is empty or unavailable. The temporary uid is the MD5 of the device id
 * unless set explicitly, and is cached the same way. `fetchAdvertisingId` stores the advertising
 * id and reports failed or slow lookups as an analytics event, deferred until that tracker is
 * initialized.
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

public class DeviceIdentity {
  private static String deviceId;
  private static String tempUid;
  private static String advertisingId;
  private static String androidId;

  /**
   * Ignores the context and always returns the same constant.
   */
  public static String getUnsupportedValue(Context context) {
    return "un_support";
  }

  public static String getAdvertisingId() {
    return advertisingId;
  }

  /**
   * Returns the cached field if set, otherwise the Android ID. An exception or an empty result
   * falls back to a new random uid, so the result is never empty.
   */
  @NonNull
  private static String resolveDeviceId() {
    if (!TextUtils.isEmpty(deviceId)) {
      return deviceId;
    }
    String id = "";
    try {
      id = getAndroidId(ApplicationHolder.getApplication());
    } catch (Exception e) {
      e.printStackTrace();
      String message = "DeviceUtils:getAndroidId with exception:" + e;
      AnalyticsManager.getInstance().notifySdkInternalError(message);
    }
    if (TextUtils.isEmpty(id)) {
      //generate random uid
      id = generateUid();
    }
    return id;
  }

  /**
   * Lookup order is memory, then preferences, then resolveDeviceId. A newly resolved id is
   * persisted, so later runs reuse it even when it was random.
   */
  public static String getDeviceId() {
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = SpUtils.getString2("sf_device_id");
      if (TextUtils.isEmpty(deviceId)) {
        deviceId = resolveDeviceId();
        SpUtils.putString("sf_device_id", deviceId);
      }
    }
    return deviceId;
  }


  /**
   * Without a stored value, derives one from getDeviceId, so a first call may also create and
   * persist the device id.
   */
  public static String getTempUid() {
    if (TextUtils.isEmpty(tempUid)) {
      tempUid = SpUtils.getStringOrDefault("sf_temp_uid", null);
      if (TextUtils.isEmpty(tempUid)) {
        //generate temp uid based on deviceId
        tempUid = Md5Utils.md5(getDeviceId());
        SpUtils.putString("sf_temp_uid", tempUid);
      }
    }
    return tempUid;
  }

  /**
   * Skips the preference write when the value is unchanged.
   */
  public static void setTempUid(String user_id) {
    if (TextUtils.equals(user_id, tempUid)) {
      return;
    }
    tempUid = user_id;
    SpUtils.putString("sf_temp_uid", user_id);
  }

  @NonNull
  public static String generateUid() {
    return Md5Utils.md5(UUID.randomUUID().toString());
  }


  public static String getModel(Context context) {
    return Build.MODEL;
  }

  /**
   * Times the lookup with elapsed realtime in `finally`, so success and failure are both logged. A
   * success is reported only when it took over 1000 ms; every failure is reported, with the
   * exception text in place of the id.
   */
  public static void fetchAdvertisingId(Context context) {
    long start = SystemClock.elapsedRealtime();
    boolean success = false;
    Exception failure = null;
    try {
      advertisingId = SdkPlatform.getInstance().getReviewManager().getAdvertisingId(context);
      success = true;
    } catch (Exception e) {
      failure = e;
      e.printStackTrace();
    } finally {
      long timeInterval = SystemClock.elapsedRealtime() - start;
      String deviceToken = SdkManager.getInstance().getDeviceToken();
      if (success) {
        Logger.i("SFSDK", deviceToken + " Advertising Id: " + advertisingId + ", timeInterval:" + timeInterval + "ms");
        // only slow lookups are reported on success
        if (timeInterval > 1000) {
          HashMap<String, Object> map = new HashMap<>();
          map.put("success", true);
          map.put("advertising_id", advertisingId);
          map.put("time_interval", timeInterval + "ms");
          trackAdvertisingId(map);
        }
      } else {
        // A thrown exception is the only way success stays false, so failure is set on that path.
        String error = failure != null ? failure.toString() : null;
        Logger.i("SFSDK", deviceToken + " Advertising Id: " + error + ", timeInterval:" + timeInterval + "ms");
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", false);
        map.put("advertising_id", error);
        map.put("time_interval", timeInterval + "ms");
        trackAdvertisingId(map);
      }
    }
  }

  /**
   * Events are queued until the analytics channel is initialized, so calling this early does not
   * lose them.
   */
  private static void trackAdvertisingId(Map<String, Object> params) {
    AnalyticsManager.getInstance().runWhenInitialized("AppsFlyer", new Runnable() {
      @Override
      public void run() {
        AnalyticsManager.getInstance().trackEventSingle("AppsFlyer", "sdk_advertising_id", params, null);
      }
    });
  }

  /**
   * Only a non-empty id is cached; an empty result is queried again on the next call.
   */
  @SuppressLint("HardwareIds")
  public static String getAndroidId(Context context) {
    if (!TextUtils.isEmpty(androidId)) {
      return androidId;
    }
    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return androidId;
  }

  public static String getScreenResolution(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    int screenWidth = displayMetrics.widthPixels;
    int screenHeight = displayMetrics.heightPixels;
    // The separator is the multiplication sign, giving strings like "1080×2400".
    return screenWidth + "×" + screenHeight;
  }

}
