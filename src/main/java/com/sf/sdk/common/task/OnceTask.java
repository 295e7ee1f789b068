/*
 * Wraps a Runnable so its delegate runs at most once, and uses that to run work on the main thread
 * either when the main looper first goes idle or after a timeout. Whichever path reaches the
 * wrapper first runs the delegate, and the later call finds the flag already set and does nothing.
 */
package com.sf.sdk.common.task;

import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.NonNull;

import com.sf.sdk.service.AppExecutors;

import java.util.concurrent.atomic.AtomicBoolean;

public class OnceTask implements Runnable {

    private final AtomicBoolean executed = new AtomicBoolean(false);
    private final Runnable delegate;

    private OnceTask(@NonNull Runnable delegate) {
        this.delegate = delegate;
    }

    public static OnceTask decorate(Runnable runnable) {
        return new OnceTask(runnable);
    }

    @Override
    public final void run() {
        // compareAndSet lets exactly one caller, on any thread, flip the flag and run the
        // delegate.
        if (executed.compareAndSet(false, true)) {
            delegate.run();
        }
    }

    public static void scheduleTaskWhenIdle(@NonNull Runnable runnable) {
        // Default timeout of 1200 ms.
        scheduleTaskWhenIdle(runnable, 1200L);
    }

    public static void scheduleTaskWhenIdle(@NonNull Runnable runnable, long maxTimeoutElapsed) {
        OnceTask task = decorate(runnable);

        MessageQueue queue = Looper.getMainLooper().getQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                task.run();
                return false; // This IdleHandler can only be triggered once, so remove it.
            }
        });

        // The same OnceTask goes to both paths; if this post fires first, the idle handler stays
        // registered until the next idle, where its run is a no-op before it removes itself.
        AppExecutors.postDelayedToMainThread(task, maxTimeoutElapsed);
    }
}
