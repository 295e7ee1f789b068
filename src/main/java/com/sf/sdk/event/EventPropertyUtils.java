package com.sf.sdk.event;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.sf.sdk.session.NetworkMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for the own-server event properties: merging, time formatting, frame rate, device type
 * and the network flag checked against AnalyticsConfig's network mask.
 */
public class EventPropertyUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static volatile boolean fpsStarted;

    private static volatile int fps;

    private static int frameCount;

    private static long windowStartNanos;

    /**
     * The flag of the current network: 2 for Wi-Fi (the only bit of the WIFI mask), 1 for any
     * other connection and 0 when offline. It is the same for every event.
     */
    public static int getNetworkFlag(String event) {
        try {
            String type = NetworkMonitor.getInstance().getNetworkType();
            if ("NONE".equals(type)) {
                return 0;
            }
            return "WIFI".equals(type) ? 1 << 1 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Copies every key of src into dst, replacing values already there. Date values are written
     * as text in the given time zone.
     */
    public static void mergeProperties(JSONObject src, JSONObject dst, TimeZone timeZone) throws JSONException {
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = src.get(key);
            if (value instanceof Date) {
                dst.put(key, formatDate((Date) value, timeZone));
            } else {
                dst.put(key, value);
            }
        }
    }

    /**
     * Counts the frames drawn on the main thread; getFps gives the count of the last full second.
     * Only the first call starts the counter.
     */
    public static void startFpsMonitor() {
        if (fpsStarted) {
            return;
        }
        fpsStarted = true;
        new Handler(Looper.getMainLooper()).post(() -> Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (windowStartNanos == 0) {
                    windowStartNanos = frameTimeNanos;
                }
                frameCount++;
                if (frameTimeNanos - windowStartNanos >= 1000000000L) {
                    fps = frameCount;
                    frameCount = 0;
                    windowStartNanos = frameTimeNanos;
                }
                Choreographer.getInstance().postFrameCallback(this);
            }
        }));
    }

    public static Object getFps() {
        return fps;
    }

    /**
     * The last count characters of text, or all of it when shorter; "" for null.
     */
    public static String lastChars(String text, int count) {
        if (text == null) {
            return "";
        }
        return text.length() <= count ? text : text.substring(text.length() - count);
    }

    /**
     * "Tablet" when the smallest screen width is at least 600dp, otherwise "Phone".
     */
    public static String getDeviceType(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600 ? "Tablet" : "Phone";
    }

    /**
     * The zone's offset from UTC at the given time, in hours (e.g. 5.5 or -8.0).
     */
    public static Double getTimeZoneOffset(long timeMillis, TimeZone timeZone) {
        return timeZone.getOffset(timeMillis) / (1000.0 * 60 * 60);
    }

    public static DateFormat createDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss.SSS" in the given zone, or the default zone when it is null.
     */
    public static String formatDate(Date date, TimeZone timeZone) {
        DateFormat format = createDateFormat(DATE_PATTERN);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }
}
