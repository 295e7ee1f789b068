/*
 * Creates timestamps for the current moment, using whatever time zone the analytics config holds
 * when snapshot is called. Each call runs under a read lock that all providers share.
 */
package com.sf.sdk.time;

import com.sf.sdk.analytics.AnalyticsConfig;

import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TimestampProvider {

    private final AnalyticsConfig source;
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public TimestampProvider(AnalyticsConfig src) {
        source = src;
    }

    public Timestamp snapshot() {
        lock.readLock().lock();
        DefaultTimestamp ts = new DefaultTimestamp(new Date(), source.getTimeZone());
        lock.readLock().unlock();
        return ts;
    }

}
