package com.sf.sdk.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.json.JSONObject;

/**
 * Log entry.
 */
public class LogEntry {
    /**
     * Log level.
     */
    private String level;

    /**
     * Log tag.
     */
    private String tag;

    /**
     * Log message.
     */
    private String message;

    /**
     * Log throwable.
     */
    private Throwable throwable;

    /**
     * Log create time.
     */
    private Date time;

    /**
     * All fields stay null. In toJson the null values drop their keys, because org.json put
     * removes a mapping when given null.
     */
    public LogEntry() {
    }

    /**
     * Create LogEntry object with given args.
     *
     * The create time is set to the current date.
     *
     * @param level Log level,
     * @param tag Log tag,
     * @param message Log message,
     * @param throwable Log throwable
     */
    public LogEntry(String level, String tag, String message, Throwable throwable) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
        this.time = new Date();
    }

    /**
     * Create LogEntry object with given args and no throwable.
     *
     * The create time is set to the current date.
     *
     * @param level Log level,
     * @param tag Log tag,
     * @param message Log message
     */
    public LogEntry(String level, String tag, String message) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.throwable = null;
        this.time = new Date();
    }

    /**
     * Convert this log entry to json string.
     *
     * @return log entry converted json string.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("level", level);
            json.put("tag", tag);
            json.put("msg", message);
            if(throwable != null) {
                json.put("stack", stackTraceToString(throwable));
            } else {
                // "stack" is always present, as an empty string when there is no throwable, so
                // every entry has the same keys.
                json.put("stack", "");
            }
            // The Date is serialized as its toString() text, not as epoch milliseconds.
            json.put("time", time);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string is returned when serialization fails.
        return "";
    }

    /**
     * Stack trace to string.
     *
     * @param throwable given exception object.
     *
     * @return stack converted string.
     */
    private String stackTraceToString(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        final String stackStr = sw.toString();
        // The PrintWriter is closed only after the text is read. The StringWriter keeps its
        // contents either way.
        pw.close();
        return stackStr;
    }
}
