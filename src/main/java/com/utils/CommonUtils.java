/*
 * Formats the current time and logs debug messages. formatTime gets the calling thread's
 * formatter, sets the given time zone on it, and formats the current moment with the pattern
 * yyyy-MM-dd HH:mm:ss. On any exception it logs the error and returns null. printLog forwards to
 * the debug logger only while the game config's debug flag is on.
 */
package com.utils;

import androidx.annotation.NonNull;

import com.sf.sdk.common.log.Logger;
import com.dranelio.game.GameConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {
    //默认时间格式
    private static final String PATTERN_DEFAULT_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, built with the US
     * locale on its first get.
     */
    private static final ThreadLocal<SimpleDateFormat> sThreadLocal = new ThreadLocal<SimpleDateFormat>() {

        @NonNull
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat(PATTERN_DEFAULT_TIME, Locale.US);
        }
    };

    public static String formatTime(TimeZone tz) {
        String time = null;
        try {
            DateFormat format = getDateFormat();
            // The zone is set on the reused per-thread instance and stays set for later calls on
            // the same thread.
            format.setTimeZone(tz);
            time = format.format(new Date());
        } catch (Exception e) {
            Logger.e("soargame", "formatTime: " + e);
        }
        return time;
    }

    @NonNull
    private static SimpleDateFormat getDateFormat() {
        return getDateFormat(PATTERN_DEFAULT_TIME);
    }

    private static final TimeZone timeZone = TimeZone.getTimeZone("UTC");


    @NonNull
    private static SimpleDateFormat getDateFormat(String pattern) {
        SimpleDateFormat dateFormat = sThreadLocal.get();
        // This builds a fresh formatter as a fallback if the thread-local yields none.
        if (dateFormat == null) {
            return new SimpleDateFormat(pattern, Locale.US);
        }
        // The pattern is reapplied on each call because the per-thread instance is shared by every
        // caller on that thread.
        dateFormat.applyPattern(pattern);
        return dateFormat;
    }

    public static void printLog(String s) {
        if (!GameConfig.isDebug) return;
        Logger.d("soargame", s);

    }
}
