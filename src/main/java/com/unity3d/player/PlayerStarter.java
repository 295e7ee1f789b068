/*
 * Coordinates a blocking video launch between the calling thread and the UI thread. launch stores
 * the context and listener and posts VideoLaunchTask to the Activity's UI thread. It then drops
 * the lock and waits for a permit on startSignal, which the static accessors expose to other
 * classes. Afterwards it posts the post-launch task and either the success task or the failure
 * task. The lock guards videoPlayer, state and the started and paused flags shared by onPause,
 * onResume and refreshVideoLayout, and the accessors let task classes reach them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

final class PlayerStarter {
    private VideoPlayerListener listener;
    private UnityPlayer player = null;
    private Context context = null;
    private final Semaphore startSignal = new Semaphore(0);
    private final ReentrantLock lock = new ReentrantLock();
    private VideoPlayerView videoPlayer = null;
    /**
     * launch resets this to 2 before each attempt; a launch counts as started only if the value is
     * no longer 2 once the signal arrives.
     */
    private int state = 2;
    /**
     * Records in onPause whether the video was already paused, so that onResume restarts only a
     * video that onPause itself paused.
     */
    private boolean resumePending = false;
    private boolean started = false;

    public static UnityPlayer getPlayer(PlayerStarter starter) {
        return starter.player;
    }

    public static Context getContext(PlayerStarter starter) {
        return starter.context;
    }

    public static VideoPlayerListener getListener(PlayerStarter starter) {
        return starter.listener;
    }

    public static Semaphore getStartSignal(PlayerStarter starter) {
        return starter.startSignal;
    }

    public static ReentrantLock getLock(PlayerStarter starter) {
        return starter.lock;
    }

    public static VideoPlayerView getVideoPlayer(PlayerStarter starter) {
        return starter.videoPlayer;
    }

    public static boolean isStarted(PlayerStarter starter) {
        return starter.started;
    }

    public static void setVideoPlayer(PlayerStarter starter, VideoPlayerView videoPlayer) {
        starter.videoPlayer = videoPlayer;
    }

    public static void setState(PlayerStarter starter, int state) {
        starter.state = state;
    }

    public static void setStarted(PlayerStarter starter, boolean started) {
        starter.started = started;
    }

    public final void refreshVideoLayout() {
        lock.lock();
        VideoPlayerView videoPlayer1 = videoPlayer;
        if (videoPlayer1 != null) {
            videoPlayer1.updateVideoLayout();
        }
        lock.unlock();
    }

    public final void onPause() {
        lock.lock();
        VideoPlayerView videoPlayer1 = videoPlayer;
        if (videoPlayer1 != null) {
            // In state 0 the pending preparation is cancelled rather than paused.
            if (state == 0) {
                videoPlayer1.cancelOnPrepare();
            } else if (started) {
                boolean resumePending1 = videoPlayer1.isPaused();
                resumePending = resumePending1;
                if (!resumePending1) {
                    videoPlayer.pause();
                }
            }
        }
        lock.unlock();
    }

    public final void onResume() {
        lock.lock();
        VideoPlayerView videoPlayer1 = videoPlayer;
        // Skipped when the video was already paused before onPause ran.
        if (videoPlayer1 != null && started && !resumePending) {
            videoPlayer1.start();
        }
        lock.unlock();
    }

    public final boolean launch(Context context, String videoUrl, int backgroundColor, int controllerStyle, int scalingMode, boolean skippable, long startOffset, long endOffset, VideoPlayerListener listener) {
        boolean started;

        lock.lock();
        this.listener = listener;
        this.context = context;
        // Clears any permit left over from an earlier launch, so acquire waits for this attempt's
        // signal.
        startSignal.drainPermits();
        state = 2;
        runOnUiThread(new VideoLaunchTask(this, videoUrl, backgroundColor, controllerStyle, scalingMode, skippable, startOffset, endOffset));
        started = false;
        try {
            // Release the lock while waiting for the start signal
            lock.unlock();
            startSignal.acquire();
            lock.lock();
            // Example: if state is still 2 after acquire, started stays false and
            // VideoLaunchFailureTask is posted.
            if (state != 2) {
                started = true;
            }
        } catch (InterruptedException ignored) {
            // The lock was released before acquire, so it is taken again here to balance the final
            // unlock; the interrupt flag is restored and launch returns false.
            lock.lock();
            Thread.currentThread().interrupt();
        }

        runOnUiThread(new VideoPostLaunchTask(this));

        // A started launch whose state is 3 still posts the failure task, while launch itself
        // returns true.
        runOnUiThread(started && state != 3 ? new VideoLaunchSuccessTask(this) : new VideoLaunchFailureTask(this));

        lock.unlock();
        return started;
    }

    public PlayerStarter(UnityPlayer unityPlayer) {
        player = unityPlayer;
    }

    /**
     * With a context that is not an Activity the runnable is dropped and only a warning is logged.
     */
    public void runOnUiThread(Runnable runnable) {
        Context ctx = context;
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(runnable);
        } else {
            PlayerLog.Log(5, "Not running from an Activity; Ignoring execution request...");
        }
    }
}
