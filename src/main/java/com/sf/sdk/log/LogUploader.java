package com.sf.sdk.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.sf.sdk.lifecycle.HttpManager;

/**
 * Log uploader.
 * The class uploads log entries with polling every intervalMillis.
 */
public class LogUploader {
    /**
     * Interval millis.
     */
    private int intervalMillis = 1000;

    /**
     * Log running flag.
     */
    private boolean running;

    /**
     * Log timer.
     */
    private Timer timer;

    /**
     * Passed as the first argument of each upload request.
     */
    private String appId;

    /**
     * Log entries.
     */
    private List<LogEntry> entries;

    public LogUploader() {
    }

    /**
     * LogUpload object.
     * The object has upload polling with given interval millis.
     *
     * @param appId upload target.
     * @param intervalMillis interval millis.
     */
    public LogUploader(String appId, int intervalMillis) {
        // The list is synchronized, and enqueue and drainEntries also lock on it, so
        // copy-then-clear cannot lose an entry added in between.
        this.entries = Collections.synchronizedList(new ArrayList<LogEntry>());
        this.appId = appId;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Start logging.
     */
    public synchronized void start() {
        // Idempotent while running. enqueue calls this for every entry, so the first entry starts
        // the timer and an entry after stop() restarts it.
        if(running) {
            return;
        }

        running = true;
        TimerTask task = new UploadTask();
        // Daemon timer, so it never keeps the process alive. The first run is after 100ms, then at
        // a fixed rate of intervalMillis.
        this.timer = new Timer(true);
        this.timer.scheduleAtFixedRate(task, 100, intervalMillis);
    }

    public class UploadTask extends TimerTask{

        @Override
        public void run() {
            try {
                List<LogEntry> entries = drainEntries();
                if(entries.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    for (LogEntry entry : entries) {
                        builder.append(entry.toJson()).append(",");
                    }
                    // Drops the trailing comma. There is always one, since this runs only for a
                    // non-empty batch. Two entries a and b give "[a,b]".
                    builder.deleteCharAt(builder.length()-1).append("]");

                    Map<String, String> params = new HashMap<>();
                    params.put("log", builder.toString());
                    HttpManager.getInstance().post(appId, params, null);
                }
            }catch (Exception e) {
                e.printStackTrace();
                // Any failure stops polling until the next enqueue. The drained batch is not put
                // back.
                stop();
            }
        }
    }

    /**
     * Stop logging.
     */
    public synchronized void stop() {
        if(this.timer != null) {
            this.timer.cancel();
        }
        this.running = false;
    }

    /**
     * Enqueue new log entry.
     *
     * @param entry given log entry.
     */
    public void enqueue(LogEntry entry) {
        this.start();
        synchronized (entries) {
            entries.add(entry);
        }
    }

    /**
     * Drain log entry list.
     *
     * Return log entry objects to upload, and remove it.
     *
     * @return log entry array
     */
    public List<LogEntry> drainEntries() {
        synchronized (entries) {
            // Returns a copy, so the caller can iterate without holding the lock.
            List<LogEntry> result = new ArrayList<>(entries);
            entries.clear();
            return result;
        }
    }
}
