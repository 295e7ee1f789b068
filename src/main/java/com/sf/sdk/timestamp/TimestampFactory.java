package com.sf.sdk.timestamp;

import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.sf.sdk.analytics.AnalyticsConfig;

/**
 * A Factory for TimeStamp
 *
 */
public class TimestampFactory {

    /**
     * Supplies the time zone for every timestamp this factory creates.
     */
    private final AnalyticsConfig config;

    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Constructs a TimeStamp factory with the specified config.
     * @param config The config provider
     */
    public TimestampFactory(AnalyticsConfig config) { this.config = config; }

    /**
     * Creates a new TimeStamp. Uses the current date and time value
     * @return The TimeStamp instance
     */
    public Timestamp create(){
        // The lock is static, so all factories share it; read locks do not block each other, so
        // concurrent create calls can proceed together.
        lock.readLock().lock();

        Timestamp timestamp = new ZonedTimestamp(new Date(), config.getTimeZone());

        lock.readLock().unlock();

        return timestamp;
    }
}
