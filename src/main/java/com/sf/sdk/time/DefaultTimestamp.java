/*
 * Captures a date, the current time when given null, and an optional time zone. It renders the
 * date as millisecond-precision text in that zone and reports the zone's offset for the same
 * instant.
 */
package com.sf.sdk.time;

import com.sf.sdk.tools.EventPropertyUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultTimestamp implements Timestamp {

    private final Date date;
    public boolean legacyFormat = false;
    private final TimeZone timeZone;
    private boolean millisEnabled = true;

    public DefaultTimestamp(final Date src, TimeZone tZone) {
        date = src != null ? src : new Date();
        timeZone = tZone;
    }

    @Override
    public Double zoneOffset() {
        // Yields null when no time zone was given; otherwise EventPropertyUtils computes the
        // offset for this exact instant.
        return millisEnabled && timeZone != null ? EventPropertyUtils.getTimeZoneOffset(date.getTime(), timeZone): null;
    }

    @Override
    public String format() {
        try {
            DateFormat parser = EventPropertyUtils.createDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (timeZone != null) {
                parser.setTimeZone(timeZone);
            }

            String formattedTs = parser.format(date);

            // fall back to the utility formatter when the output is not in the expected shape
            Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}");
            Matcher matcher =  pattern.matcher(formattedTs);

            // find() accepts output that contains the expected shape anywhere; any other output is
            // produced instead by EventPropertyUtils.formatDate.
            boolean isMatched = matcher.find();
            return isMatched ? formattedTs : EventPropertyUtils.formatDate(date, timeZone);
        } catch (Exception e) {
            e.printStackTrace();
            // Any formatting exception yields null rather than a string.
            return null;
        }
    }

}
