package com.sf.sdk.util;

import android.text.TextUtils;

import com.sf.sdk.config2.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting for request reports and analytics events. Every format uses Locale.US so the
 * digits are always ASCII.
 */
public class TimeUtils {
    private static final String PATTERN_DEFAULT_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * The device zone's current offset from UTC in hours, e.g. 8.0 or 5.5.
     */
    public static double getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    /**
     * The SDK's current time (server-corrected once a server time is known) as
     * yyyy-MM-dd HH:mm:ss in the device zone.
     */
    public static String getCurrentTime() {
        return formatEventTime(SdkManager.getInstance().getStatistics().currentTime());
    }

    /**
     * Converts an HTTP Date header (RFC 1123, e.g. "Tue, 15 Nov 1994 08:12:31 GMT") to
     * yyyy-MM-dd HH:mm:ss in the device zone. Null when the header is absent or unreadable.
     */
    public static String parseServerTime(String httpDate) {
        if (TextUtils.isEmpty(httpDate)) {
            return null;
        }
        try {
            SimpleDateFormat parser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = parser.parse(httpDate);
            return date == null ? null : formatTime(TimeZone.getDefault(), PATTERN_DEFAULT_TIME, date.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatTime(TimeZone timeZone, String pattern, long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(new Date(timeMillis));
    }

    /**
     * Formats in the device zone.
     */
    public static String formatDate(String pattern, long timeMillis) {
        return formatTime(TimeZone.getDefault(), pattern, timeMillis);
    }

    /**
     * The event_time of analytics events: yyyy-MM-dd HH:mm:ss in the device zone.
     */
    public static String formatEventTime(long timeMillis) {
        return formatDate(PATTERN_DEFAULT_TIME, timeMillis);
    }

    /**
     * Whether both times fall on the same calendar day in the device zone.
     */
    public static boolean isSameDay(long firstMillis, long secondMillis) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstMillis);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondMillis);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
