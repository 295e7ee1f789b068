/*
 * Connects the AppsFlyer SDK to the BaseAnalytics provider contract. initialize reads the dev key
 * from SdkManager storage and stops with the provider disabled when the key is empty. Otherwise it
 * configures AppsFlyer, registers a conversion listener that merges attribution data into a JSON
 * string cached in memory and in SpUtils, and starts tracking. The start listener marks the
 * provider initialized once, reports timing and runs executeTasks. User-id changes go to
 * AppsFlyer's customer user id, and sendEvent reports each AppsFlyer upload result on the main
 * thread. The SDK's own diagnostic events are queued 500 ms later under the "Firebase" provider
 * name.
 */
package com.sf.sdk.appsflyer;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics2.BaseAnalytics;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.messaging.FirebaseHelper;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * <p>Analytics tool: AppsFlyer</p>
 */
public class AppsFlyerAnalytics extends BaseAnalytics {

    /**
     * Merged attribution JSON. Once it is non-empty, later conversion callbacks still reach
     * FirebaseHelper but skip the merge and the save.
     */
    private String conversionData;

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public void onLogout() {
        super.onLogout();
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void initialize(@NonNull Context context, String plugin) {
        super.initialize(context, plugin);
        // Reset so that the start listener's guard lets through the first outcome of this
        // initialization. Both callbacks return early once this is true, so only the first success
        // is reported.
        initialized = false;
        // Taken before configuration so that the time_interval reported on success covers setup
        // through the start callback.
        long startTime = SystemClock.elapsedRealtime();


        String devKey = SdkManager.getInstance().getStorage().getAppsflyerDevKey();

        // A null or empty key returns before any AppsFlyer call. The provider stays disabled and
        // uninitialized.
        if (TextUtils.isEmpty(devKey)) {
            enabled = false;
            Logger.e("SFSDK", "AppsFlyer dev key is null or empty.");
            return;
        }
        Logger.i("SFSDK", "AppsFlyer dev key:" + devKey);

        final HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("appsflyer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        // The init event goes out before the key is used, so it is queued even if start later
        // fails.
        sendDelayedEvent("sdk_appsflyer_init", parameters);

        // Enabling the run in debug level to view the SDK logs
        AppsFlyerLib.getInstance().setDebugLog(SdkPlatform.getInstance().isDebugMode());
        // Enable Android ID collection
        AppsFlyerLib.getInstance().setCollectAndroidID(true);

        // Minimum time between sessions
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(5);

        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData1) {
                try {
                    FirebaseHelper.logAttributionEvents(conversionData1);
                    // Every conversion callback is forwarded to Firebase first. The merge below
                    // runs only while nothing is cached in memory and the incoming map has
                    // entries.
                    if (!TextUtils.isEmpty(conversionData) || conversionData1 == null
                            || conversionData1.isEmpty()) {
                        return;
                    }
                    // The in-memory value is empty here, so the stored value from an earlier
                    // launch is loaded as the merge base.
                    conversionData = SpUtils.getString2("sf.appsflyer.data");
                    JSONObject jsonObject;
                    Object isFirstLaunch = conversionData1.get("is_first_launch");
                    // On a first launch, or when nothing is stored, the fresh data replaces
                    // everything. Otherwise the fresh keys are laid over the stored ones: for
                    // example, stored {"a":1,"b":2} and fresh {"b":3} give {"a":1,"b":3}.
                    if ((isFirstLaunch instanceof Boolean
                            && (Boolean) isFirstLaunch)
                            || TextUtils.isEmpty(conversionData)) {
                        jsonObject = new JSONObject(conversionData1);
                    } else {
                        jsonObject = new JSONObject(conversionData);
                        for (Map.Entry<String, Object> entry : conversionData1.entrySet()) {
                            // Null keys are skipped because a JSONObject name cannot be null.
                            // JSONObject.wrap turns nested maps, collections and arrays into JSON
                            // values.
                            if (entry.getKey() != null) {
                                jsonObject.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                            }
                        }
                    }
                    conversionData = jsonObject.toString();
                    // Persisted under the same key it was loaded from, so the next launch merges
                    // on top of it.
                    SpUtils.putString("sf.appsflyer.data", conversionData);
                    Logger.i("SFSDK", "AppsFlyer conversionData: " + conversionData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                Logger.e("SFSDK", "AppsFlyer conversion failed: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData2) {
                Logger.i("SFSDK", "AppsFlyer app open attribution: " + conversionData2);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.e("SFSDK", "AppsFlyer attribution failure: " + errorMessage);
            }
        }, context.getApplicationContext());

        // 启动跟踪
        AppsFlyerLib.getInstance().start(context.getApplicationContext(), devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // After a success, repeated success or error callbacks do nothing.
                if (initialized) {
                    return;
                }
                initialized = true;
                Logger.i("SFSDK", "AppsFlyer init successfully.");
                long timeInterval = SystemClock.elapsedRealtime() - startTime;
                SFAppsFlyerData data = SdkManager.getInstance().getAppsFlyerData();
                final HashMap<String, Object> parameters = new HashMap<>();
                // This is always true here, because it was set two lines above.
                parameters.put("success", initialized);
                parameters.put("plugin", plugin);
                // Reads the SFAppsFlyerData that initialize stores in SdkManager right after
                // calling start.
                parameters.put("content", data.toJson());
                parameters.put("time_interval", timeInterval + "ms");
                sendDelayedEvent("sdk_appsflyer_success", parameters);
                // Runs only after initialized is true, once per successful start.
                executeTasks();
            }

            @Override
            public void onError(int reon, @NonNull String errorMessage) {
                if (initialized) {
                    return;
                }
                Logger.e("SFSDK", "AppsFlyer init failed.[" + reon + "]" + errorMessage);
                final HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("success", initialized);
                parameters.put("http_code", reon);
                parameters.put("http_result", errorMessage);
                sendDelayedEvent("sdk_appsflyer_failed", parameters);
            }
        });
        // 获取设备信息
        SFAppsFlyerData data = collectData();
        SdkManager.getInstance().setAppsFlyerData(data);
        Logger.i("SFSDK", "AppsFlyerData: " + data.toJson());
        Logger.i("SFSDK", "AppsFlyer init end.");
    }


    /**
     * Reads the SDK version, AppsFlyer UID, attribution id and out-of-store value for the
     * inherited context into a new data object.
     */
    private SFAppsFlyerData collectData() {
        SFAppsFlyerData data = new SFAppsFlyerData();
        data.setSdkVersion(AppsFlyerLib.getInstance().getSdkVersion());
        data.setAppsFlyerUID(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        data.setAttributionId(AppsFlyerLib.getInstance().getAttributionId(context));
        data.setOutOfStore(AppsFlyerLib.getInstance().getOutOfStore(context));
        return data;
    }

    @Override
    public void setDebugMode(boolean debug) {
        super.setDebugMode(debug);
        AppsFlyerLib.getInstance().setDebugLog(debug);
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    @Override
    public void trackAccountDeleted(TimePair timePair) {
        super.trackAccountDeleted(timePair);
        // Account deletion clears the AppsFlyer customer user id, the same way logout does.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void sendEvent(String eventName, @NonNull Map<String, Object> params, SFRequestListener requestListener) {
        super.sendEvent(eventName, params, requestListener);
        // The upload result arrives through the listener. Both outcomes are posted to the main
        // thread, and a null requestListener is simply ignored.
        AppsFlyerLib.getInstance().logEvent(context, eventName, params, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.i("SFSDK", "AppsFlyer event " + eventName + " uploaded successfully.");
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener != null) {
                            requestListener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, @NotNull String errorDesc) {
                Logger.e("SFSDK", "AppsFlyer event " + eventName + " uploaded failed.\n[" + errorCode + "]" + errorDesc);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener != null) {
                            requestListener.onFailed(errorCode, errorDesc);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts to the main thread after 500 ms and then queues the event under the provider name
     * "Firebase", not AppsFlyer. The params may be null.
     */
    private void sendDelayedEvent(final String event, @Nullable final Map<String, Object> params) {
        AppExecutors.postDelayedToMainThread(new Runnable() {
            @Override
            public void run() {
                queueEvent("Firebase", event, params);
            }
        }, 500L);
    }

}
