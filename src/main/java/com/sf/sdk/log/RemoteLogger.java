package com.sf.sdk.log;

/**
 * Remote logger.
 *
 * All logs will be uploaded to a remote server.
 */
public class RemoteLogger implements Logger2 {

    /**
     * Log uploader.
     */
    private LogUploader uploader;

    /**
     * Remote logger with log upload interval millis.
     *
     * @param appId upload target for logger.
     * @param intervalMillis interval millis for upload.
     */
    public RemoteLogger(String appId, int intervalMillis) {
        // The uploader is not started here. The first log call starts it.
        this.uploader = new LogUploader(appId, intervalMillis);
    }

    @Override
    public void warn(String tag, String message) {
        uploader.enqueue(new LogEntry("WARNING", tag, message));
    }

    @Override
    public void info(String tag, String message) {
        uploader.enqueue(new LogEntry("INFO", tag,  message));
    }

    @Override
    public void error(String tag, String message) {
        uploader.enqueue(new LogEntry("ERROR", tag,  message));
    }

    @Override
    public void debug(String tag, String message) {
        uploader.enqueue(new LogEntry("DEBUG", tag,  message));
    }

    @Override
    public void destroy() {
        // Stops polling only. Queued entries remain, and any later log call restarts the timer.
        uploader.stop();
    }

    @Override
    public void warnWithThrowable(String tag, String msg, Throwable t) {
        uploader.enqueue(new LogEntry("WARNING", tag,  msg, t));
    }

    @Override
    public void errorWithThrowable(String tag, String msg, Throwable t) {
        uploader.enqueue(new LogEntry("ERROR", tag, msg, t));
    }

    @Override
    public void printThrowable(Throwable t) {
        // Uses the fixed tag "T1SDK", and the message is t.getMessage(), which may be null.
        uploader.enqueue(new LogEntry("ERROR", "T1SDK", t.getMessage(), t));
    }
}
