/*
 * Wraps one native ad so Unity can drive it through JSON strings, and always runs the ad calls on
 * the activity's UI thread. Click, touch and event calls are posted and return at once. The
 * impression call instead waits up to four seconds for the UI thread's answer. Event recording
 * reaches a non-public recordEvent(Bundle) on the ad class by reflection, and failures there are
 * caught rather than thrown.
 */
package com.google.unity.ads.nextgen.nativeads;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.common.base.Strings;
import com.google.firebase.c;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.unity.ads.NativePluginUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Wrapper class for the {@link NativeAd} object that will be exposed to Unity. */
public class UnityNativeAdHandler {
  private final Activity activity;
  private final NativeAd nativeAd;
  private static final String NATIVE_AD_CLASS = "com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd";

  public UnityNativeAdHandler(Activity activity, NativeAd nativeAd) {
    this.activity = activity;
    this.nativeAd = nativeAd;
  }

  /** Returns JSON String containing the mapping of asset names to their asset IDs. */
  public String getAssetIDMappings() {
    Map<String, String> assetMappings = new HashMap<>();
    assetMappings.put("Headline", "3001");
    assetMappings.put("CallToAction", "3002");
    assetMappings.put("Icon", "3003");
    assetMappings.put("Body", "3004");
    assetMappings.put("Advertiser", "3005");
    assetMappings.put("Store", "3006");
    assetMappings.put("Price", "3007");
    assetMappings.put("StarRating", "3009");
    assetMappings.put("Image", "3010");
    assetMappings.put("AdChoices", "3011");
    return new Gson().toJson(assetMappings);
  }

  /** Forwards a click action to the underlying native ad. */
  public void performClick(String adSignalJson) {
    // Fire-and-forget: the click is queued on the UI thread and nothing reports whether it
    // succeeded.
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            Bundle extras = NativePluginUtils.jsonToBundle(adSignalJson);
            getNativeAd().performClick(extras);
          }
        });
  }

  /** Forwards an impression action to the underlying native ad. */
  public boolean recordImpression(String adSignalJson) {

    // A FutureTask rather than a plain Runnable, so the boolean from recordImpression can be
    // handed back to this calling thread.
    FutureTask<Boolean> future =
        new FutureTask<>(
            new Callable<Boolean>() {
              @Override
              public Boolean call() {
                Bundle extras = NativePluginUtils.jsonToBundle(adSignalJson);
                return getNativeAd().recordImpression(extras);
              }
            });
    // Called from the UI thread itself, runOnUiThread runs the task at once, so the get below
    // returns without waiting.
    activity.runOnUiThread(future);
    Boolean recorded;
    try {
      // A timeout does not cancel the queued task, so the impression may still be recorded after
      // false has been returned.
      recorded = future.get(4, TimeUnit.SECONDS);
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      c.o("Failed to get impression result: ", e.getLocalizedMessage(), "AdsUnity");
      recorded = false;
    }
    return recorded;
  }

  /** Reports touch event to the underlying native ad. */
  public void reportTouchEvent(String eventJson) {
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Gson reads JSON numbers into a Map<String, Object> as Double, so each value goes
            // through toString and parseFloat; a missing x, y or duration_ms key throws on the UI
            // thread.
            Map<String, Object> eventData =
                new Gson().fromJson(
                    eventJson,
                    new TypeToken<Map<String, Object>>() {}.getType());
            Bundle extras = new Bundle();
            extras.putFloat("x", Float.parseFloat(eventData.get("x").toString()));
            extras.putFloat("y", Float.parseFloat(eventData.get("y").toString()));
            // Duration is rounded to the nearest millisecond, e.g. 12.6 becomes 13.
            extras.putInt(
                "duration_ms",
                (int) Math.round(Float.parseFloat(eventData.get("duration_ms").toString())));
            getNativeAd().reportTouchEvent(extras);
          }
        });
  }

  /** Records event. */
  public void recordEvent(String eventJson) {
    // Null or empty input is dropped before anything is posted to the UI thread.
    if (Strings.isNullOrEmpty(eventJson)) {
      return;
    }
    activity.runOnUiThread(() -> sendRecordEvent(eventJson));
  }

  /** Invokes the non-public recordEvent method of the native ad through reflection. */
  private void sendRecordEvent(String extras) {
    Object[] methodArgs = {NativePluginUtils.jsonToBundle(extras)};
    try {
      // The method is looked up on the NativeAd class named in the constant, not on the runtime
      // class of nativeAd, and setAccessible is needed because it is non-public.
      Method recordEventMethod =
          Class.forName(NATIVE_AD_CLASS).getDeclaredMethod("recordEvent", Bundle.class);
      recordEventMethod.setAccessible(true);
      recordEventMethod.invoke(nativeAd, methodArgs);
    } catch (ReflectiveOperationException e) {
      c.o("Failed to record event: ", e.getLocalizedMessage(), "AdsUnity");
    }
  }

  private NativeAd getNativeAd() {
    return nativeAd;
  }
}
