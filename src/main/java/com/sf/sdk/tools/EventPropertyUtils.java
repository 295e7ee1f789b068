package com.sf.sdk.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Choreographer;

import com.sf.sdk.time.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Helpers for the properties of the SDK's own analytics events.
 */
public class EventPropertyUtils {

    private static volatile boolean fpsMonitorStarted = false;
    private static volatile int fps = 0;

    /**
     * The bit of a network type (as named by NetworkMonitor) in the analytics network mask:
     * 2G 1, WIFI 2, 3G 4, 4G 8, 5G 16, any other connected type 32, none 0. The WIFI-only mask is
     * 2 and the "all" mask 0x3f.
     */
    public static int getNetworkFlag(String networkType) {
        if (TextUtils.isEmpty(networkType) || "NONE".equals(networkType)) {
            return 0;
        }
        switch (networkType) {
            case "2G":
                return 1;
            case "WIFI":
                return 1 << 1;
            case "3G":
                return 1 << 2;
            case "4G":
                return 1 << 3;
            case "5G":
                return 1 << 4;
            default:
                return 1 << 5;
        }
    }

    /**
     * Copies every key of source into dest, replacing dest's value of the same key. Date values
     * are written as yyyy-MM-dd HH:mm:ss.SSS in the given zone.
     */
    public static void mergeProperties(JSONObject source, JSONObject dest, TimeZone timeZone) throws JSONException {
        if (source == null || dest == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            if (value instanceof Date) {
                dest.put(key, formatDate((Date) value, timeZone));
            } else {
                dest.put(key, value);
            }
        }
    }

    /**
     * Counts the frames drawn on the main thread and keeps the count of the last full second.
     * Started once; later calls do nothing.
     */
    public static void startFpsMonitor() {
        if (fpsMonitorStarted) {
            return;
        }
        fpsMonitorStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                    private long windowStart = SystemClock.elapsedRealtime();
                    private int frames = 0;

                    @Override
                    public void doFrame(long frameTimeNanos) {
                        frames++;
                        long now = SystemClock.elapsedRealtime();
                        if (now - windowStart >= 1000) {
                            fps = Math.round(frames * 1000f / (now - windowStart));
                            frames = 0;
                            windowStart = now;
                        }
                        Choreographer.getInstance().postFrameCallback(this);
                    }
                });
            }
        });
    }

    /**
     * Frames per second of the last measured second; 0 until one has been measured.
     */
    public static Object getFps() {
        return fps;
    }

    /**
     * The last count characters of text: "abcdef" gives "cdef" for 4; shorter text comes back
     * whole and null becomes "".
     */
    public static String lastChars(String text, int count) {
        if (text == null) {
            return "";
        }
        return text.length() > count ? text.substring(text.length() - count) : text;
    }

    /**
     * "Tablet" when the screen is large or bigger, otherwise "Phone".
     */
    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
    }

    public static Double getTimeZoneOffset(long timeMillis, TimeZone timeZone) {
        return TimeUtils.getZoneOffset(timeMillis, timeZone);
    }

    public static DateFormat createDateFormat(String pattern) {
        return TimeUtils.createDateFormat(pattern);
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        return TimeUtils.formatDate(date, timeZone);
    }
}
