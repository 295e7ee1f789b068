package com.sf.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerClockTest {

    @Test
    public void keepsTheSampleWithTheSmallestRoundTrip() {
        ServerClock clock = ServerClock.create();
        long before = System.currentTimeMillis();
        assertTrue(clock.currentTime() >= before);

        clock.updateFromServer(1_000_000L, 200);
        assertEquals(1_000_100L, clock.currentTime());

        // A slower reply is ignored; a faster one replaces the sample.
        clock.updateFromServer(5_000_000L, 400);
        assertEquals(1_000_100L, clock.currentTime());
        clock.updateFromServer(2_000_000L, 100);
        assertEquals(2_000_050L, clock.currentTime());

        // The corrected time runs on with the device's elapsed time.
        SystemClock.sleep(1000);
        assertEquals(2_001_050L, clock.currentTime());
    }
}
