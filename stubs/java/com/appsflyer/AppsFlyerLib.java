// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer Android SDK): the members this project calls.
package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AppsFlyer with no attribution server: events and ad revenue are kept in memory
 * ({@link #getLoggedEvents()}) and logged; start succeeds when a dev key is set and reports an
 * organic install to the conversion listener ("is_first_launch" true only on the install's first
 * start). Callbacks run on the main thread. A deep link reaches the subscribed listener through
 * {@link #performOnDeepLinking(Intent, Context)}.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer_standin";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One logged event; ad revenue is logged as "af_ad_revenue". */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }

        @Override
        public String toString() {
            return name + " " + values + (customerUserId == null ? "" : " cuid=" + customerUserId);
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private volatile String devKey;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile DeepLinkListener deepLinkListener;
    private volatile String customerUserId;
    private volatile boolean conversionReported;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        log("init devKey=" + devKey + ", conversionListener=" + (conversionListener != null));
        return this;
    }

    /**
     * Nothing goes over the network. The library registers the launch with AppsFlyer's servers and
     * gets real attribution back; this succeeds whenever a dev key is known and always reports an
     * organic install.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey != null && !devKey.isEmpty()) {
            this.devKey = devKey;
        }
        String key = this.devKey;
        if (key == null || key.isEmpty()) {
            log("start failed: no dev key");
            if (listener != null) {
                onMain(() -> listener.onError(-1, "AppsFlyer dev key is not set"));
            }
            return;
        }
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        log("start devKey=" + key + ", firstLaunch=" + firstLaunch);
        // The answer comes after a round trip to the attribution server, as the real library's does.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
            AppsFlyerConversionListener conversion = conversionListener;
            if (conversion != null && !conversionReported) {
                conversionReported = true;
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("af_message", "organic install");
                data.put("is_first_launch", firstLaunch);
                log("onConversionDataSuccess " + data);
                conversion.onConversionDataSuccess(data);
            }
        }, 200);
    }

    /**
     * The event is only kept in memory and logged, then reported as a success; the library sends
     * it to AppsFlyer's servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        record(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues));
        if (listener != null) {
            onMain(listener::onSuccess);
        }
    }

    /**
     * Revenue is only recorded, not reported to AppsFlyer as the library does. The additional
     * parameters go in first, so the four revenue fields overwrite any key of the same name, such
     * as a "currency" passed in.
     */
    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        Map<String, Object> values = new HashMap<>();
        if (additionalParameters != null) {
            values.putAll(additionalParameters);
        }
        values.put("monetization_network", adRevenueData.getMonetizationNetwork());
        values.put("mediation_network", adRevenueData.getMediationNetwork() == null
                ? null : adRevenueData.getMediationNetwork().getValue());
        values.put("currency", adRevenueData.getCurrencyIso4217Code());
        values.put("revenue", adRevenueData.getRevenue());
        record("af_ad_revenue", values);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        log("setCustomerUserId " + id);
    }

    /**
     * This setter and the next two only write a log line; in the library they switch debug
     * logging, Android ID collection and the minimum time between sessions.
     */
    public void setDebugLog(boolean enabled) {
        log("setDebugLog " + enabled);
    }

    public void setCollectAndroidID(boolean enabled) {
        log("setCollectAndroidID " + enabled);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        log("setMinTimeBetweenSessions " + seconds);
    }

    /** The install's AppsFlyer id ("millis-random"), kept in SharedPreferences. */
    public String getAppsFlyerUID(Context context) {
        synchronized (this) {
            SharedPreferences prefs = prefs(context);
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
                prefs.edit().putString("uid", uid).apply();
                log("new AppsFlyer UID " + uid);
            }
            return uid;
        }
    }

    /**
     * Always a fixed string; the library reports the version of the SDK actually bundled.
     */
    public String getSdkVersion() {
        return "6.15.0";
    }

    /** No Facebook attribution provider here: always null. */
    public String getAttributionId(Context context) {
        return null;
    }

    /** The store named by the manifest meta-data "AF_STORE", or null. */
    public String getOutOfStore(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("AF_STORE");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
        log("subscribeForDeepLink " + (listener != null));
    }

    /** Resolves the intent's data URI as a deep link and hands the result to the subscribed listener. */
    public void performOnDeepLinking(Intent intent, Context context) {
        DeepLinkListener listener = deepLinkListener;
        Uri uri = intent == null ? null : intent.getData();
        DeepLinkResult result;
        if (uri == null) {
            result = new DeepLinkResult(null, DeepLinkResult.Status.NOT_FOUND);
        } else {
            JSONObject clickEvent = new JSONObject();
            try {
                clickEvent.put("link", uri.toString());
                if (uri.isHierarchical()) {
                    for (String name : uri.getQueryParameterNames()) {
                        clickEvent.put(name, uri.getQueryParameter(name));
                    }
                }
                result = new DeepLinkResult(new DeepLink(clickEvent), DeepLinkResult.Status.FOUND);
            } catch (JSONException e) {
                result = new DeepLinkResult(null, DeepLinkResult.Status.ERROR);
            }
        }
        log("performOnDeepLinking " + uri + " -> " + result + (listener == null ? " (no listener)" : ""));
        if (listener != null) {
            DeepLinkResult delivered = result;
            onMain(() -> listener.onDeepLinking(delivered));
        }
    }

    /** Events received so far, oldest first (a copy). */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void record(String name, Map<String, Object> values) {
        Event event = new Event(name, values, customerUserId);
        events.add(event);
        log("logEvent " + event);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
