/*
 * Estimates current server time by anchoring one server timestamp to the monotonic elapsedRealtime
 * clock. updateFromServer keeps only the sample with the smallest round trip seen so far, since
 * that gives the tightest estimate. currentTime then adds the local time elapsed since that anchor
 * to the server timestamp.
 */
package com.sf.sdk.model;

import android.os.SystemClock;

public class ServerClock {

    private long bestRoundTrip = Long.MAX_VALUE;
    private long offset = 0;
    private long serverTime = 0;
    private long localBase = 0;


    private ServerClock(long serverTime, long roundTrip) {
        updateFromServer(serverTime, roundTrip);
    }

    public void updateFromServer(long serverTime, long roundTripTime) {
        // A sample is accepted only if its round trip is smaller than the best so far. A best
        // value of 0 or less lets any sample replace it. A sample whose server time is 0 or less
        // is dropped without changing the best round trip.
        if (bestRoundTrip <= 0 || bestRoundTrip > roundTripTime) {
            final long localReceiveTime = SystemClock.elapsedRealtime();
            if (serverTime > 0) {
                bestRoundTrip = roundTripTime;
                // The server is assumed to have stamped the time halfway through the round trip. A
                // 200 ms round trip received at elapsed 10000 gives localBase 9900. At elapsed
                // 12000, currentTime is serverTime + 2100.
                localBase = localReceiveTime - roundTripTime / 2L;
                this.serverTime = serverTime;
            }
        }
    }

    public long currentTime() {
        // A serverTime of 0 means no sample has been accepted yet. create() passes Long.MAX_VALUE
        // as its round trip, which never passes the strict comparison, so a new clock uses
        // System.currentTimeMillis until a real sample arrives.
        if (this.serverTime == 0) return System.currentTimeMillis();
        final long localElapsedTime = SystemClock.elapsedRealtime();
        return localElapsedTime - localBase + serverTime;
    }


    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public static ServerClock create() {
        return new ServerClock(System.currentTimeMillis(), Long.MAX_VALUE);
    }
}
