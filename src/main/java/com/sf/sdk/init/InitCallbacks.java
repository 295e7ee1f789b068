/*
 * Holds a static queue of Runnables; setReady stores the flag, runs every queued callback in order
 * and then empties the queue, whatever value is passed.
 */
package com.sf.sdk.init;

import java.util.ArrayList;
import java.util.List;

public class InitCallbacks {
    private static final List<Runnable> pendingCallbacks = new ArrayList<>();
    private static boolean ready;

    public static void setReady(boolean ready) {
        InitCallbacks.ready = ready;

        for (Runnable r : pendingCallbacks) {
            r.run();
        }
        pendingCallbacks.clear();
    }
}
