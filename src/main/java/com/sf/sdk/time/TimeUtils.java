package com.sf.sdk.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers of the event timestamps.
 */
public class TimeUtils {
    private static final String PATTERN_EVENT_TIME = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * The zone's offset from UTC at the given instant, in hours (e.g. 8.0, 5.5, -3.0).
     */
    public static Double getZoneOffset(long timeMillis, TimeZone timeZone) {
        return timeZone.getOffset(timeMillis) / 3600000.0;
    }

    /**
     * A formatter of the pattern in the default locale, whose digits may be in another script.
     */
    public static DateFormat createDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * Formats as yyyy-MM-dd HH:mm:ss.SSS with ASCII digits (Locale.US), in the zone when given.
     */
    public static String formatDate(Date date, TimeZone timeZone) {
        DateFormat format = new SimpleDateFormat(PATTERN_EVENT_TIME, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }
}
