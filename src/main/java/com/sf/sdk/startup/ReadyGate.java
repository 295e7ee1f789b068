/*
 * Holds a static ready flag and a list of queued runnables; setReady stores the flag, runs the
 * queue in list order, then empties it.
 */
package com.sf.sdk.startup;

import java.util.ArrayList;
import java.util.List;

public class ReadyGate {
    private static boolean ready = false;
    private static final List<Runnable> pending = new ArrayList<>();

    public static void setReady(boolean ready) {
        ReadyGate.ready = ready;
        for (Runnable runnable : pending) {
            runnable.run();
        }
        pending.clear();
    }
}
