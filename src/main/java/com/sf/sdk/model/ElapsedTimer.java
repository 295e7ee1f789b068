/*
 * Measures milliseconds since construction on the monotonic elapsedRealtime clock, which keeps
 * counting through deep sleep and ignores wall-clock changes.
 */
package com.sf.sdk.model;

import android.os.SystemClock;

public class ElapsedTimer {

    private final long startRealtime;

    public ElapsedTimer() {
        this.startRealtime = SystemClock.elapsedRealtime();
    }

    public long getElapsedMillis() {
        return (SystemClock.elapsedRealtime() - this.startRealtime);
    }
}
