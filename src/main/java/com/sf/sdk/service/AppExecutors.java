/*
 * Process-wide static executors. A single-thread scheduled pool handles disk work and delayed or
 * periodic tasks. A fixed pool of six threads handles other background work. A Handler on the main
 * Looper posts work to the UI thread. All three are created when the class is first loaded and are
 * shared by every caller.
 */
package com.sf.sdk.service;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AppExecutors {

    private static final int MAX_THREAD_COUNT = 6;

    /**
     * With one thread, disk tasks run one at a time, and a slow task delays every queued, delayed
     * or periodic task behind it.
     */
    private static final ScheduledExecutorService mDiskIO = Executors.newScheduledThreadPool(1);
    private static final MainThreadExecutor mMainThread = new MainThreadExecutor();
    /**
     * At most six tasks run at once; more tasks wait in the pool's unbounded queue.
     */
    private static final ExecutorService mWorkerThread =
            Executors.newFixedThreadPool(MAX_THREAD_COUNT);

    public static ScheduledExecutorService diskIO() {
        return mDiskIO;
    }

    public static ScheduledFuture<?> executeDelayedOnDiskIO(
            Runnable runnable, long delay, TimeUnit unit
    ) {
        return mDiskIO.schedule(runnable, delay, unit);
    }

    public static void executeOnDiskIO(Runnable runnable) {
        mDiskIO.execute(runnable);
    }

    /**
     * On the main thread the runnable finishes before this returns. From any other thread it is
     * posted and this returns at once.
     */
    public static void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public static void executeOnWorkerThread(Runnable runnable) {
        mWorkerThread.execute(runnable);
    }

    public static ScheduledFuture<?> executePeriodicOnDiskIO(
            Runnable runnable, long initialDelay, long period, TimeUnit unit
    ) {
        // With a fixed rate, a run that outlasts the period makes the next run start late but
        // never overlap it. A thrown exception cancels all later runs.
        return mDiskIO.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    public static boolean isMainThread() {
        // Compares threads rather than loopers, so a background thread with its own Looper is not
        // mistaken for the main thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static MainThreadExecutor mainThread() {
        return mMainThread;
    }

    public static void postDelayedToMainThread(Runnable runnable, long delay) {
        mMainThread.postDelayed(runnable, delay);
    }

    public static void postToMainThread(Runnable runnable) {
        mMainThread.execute(runnable);
    }

    /**
     * Removes only runnables still pending on the main-thread Handler; disk and worker tasks are
     * not affected.
     */
    public static void removeCallbacks(Runnable runnable) {
        mMainThread.removeCallbacks(runnable);
    }

    public static ExecutorService workerThread() {
        return mWorkerThread;
    }

    public static final class MainThreadExecutor implements Executor {

        /**
         * Bound to the main Looper, so posts from any thread run on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(final Runnable runnable) {
            this.handler.post(runnable);
        }

        public void removeCallbacks(Runnable runnable) {
            this.handler.removeCallbacks(runnable);
        }

        public void postDelayed(Runnable runnable, long delay) {
            this.handler.postDelayed(runnable, delay);
        }

        /**
         * Private, so the shared mMainThread is the only instance.
         */
        private MainThreadExecutor() {
        }
    }
}
