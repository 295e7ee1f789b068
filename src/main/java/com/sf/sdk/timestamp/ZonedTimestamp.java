package com.sf.sdk.timestamp;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import com.sf.sdk.time.TimeUtils;

/**
 * A TimeStamp with a TimeZone
 *
 */
public class ZonedTimestamp implements Timestamp {
    private final TimeZone timeZone;
    private final Date date;

    public boolean legacyFormat = false;
    private boolean enabled = true;

    /**
     * Constructs a timestamp with the provided properties
     * @param date The date property
     * @param timeZone The timezone property
     */
    public ZonedTimestamp(Date date, TimeZone timeZone) {
        // A null date is replaced by the current time, so date is never null afterwards.
        this.date = date != null ? date : new Date();
        this.timeZone = timeZone;
    }

    /**
     * @see Timestamp#toDoubleValue()
     */
    @Override
    public Double toDoubleValue() {
        // enabled is private and starts true, so only a null timeZone yields null here.
        if (enabled && timeZone != null) {
            return TimeUtils.getZoneOffset(date.getTime(), timeZone);
        } else {
            return null;
        }
    }

    /**
     * @see Timestamp#format()
     */
    @Override
    public String format() {
        try {
            DateFormat fmt = TimeUtils.createDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (timeZone != null) {
                fmt.setTimeZone(timeZone);
            }
            String formatted = fmt.format(date);

            String iso_format = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}";
            Pattern pattern = Pattern.compile(iso_format);
            // find only needs the digit layout to appear somewhere in the output, not to fill the
            // whole string.
            if (pattern.matcher(formatted).find()) {
                return formatted;
            }
            return TimeUtils.formatDate(date, timeZone);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
