/*
 * Keeps static queued Runnables; setReady records the flag, then runs each queued task in
 * insertion order on the calling thread and clears the queue.
 */
package com.sf.sdk.deferred;

import java.util.ArrayList;
import java.util.List;

public class DeferredRunner {
    private static final List<Runnable> pendingTasks = new ArrayList<>();
    private static boolean isRunnerReady = false;

    public static void setReady(boolean isReady) {
        isRunnerReady = isReady;
        for (Runnable runnable : pendingTasks) {
            runnable.run();
        }
        pendingTasks.clear();
    }
}
