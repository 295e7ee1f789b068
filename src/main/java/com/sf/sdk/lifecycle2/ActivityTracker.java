/*
 * Tracks which activities are started, so the SDK knows when the app moves to foreground or
 * background, and keeps a weak reference to the latest created, started or resumed activity.
 * Started activities live in a list guarded by lock. The first entry added moves the app to
 * foreground through onFirstActivityStart, which reports an app-start event with the time spent in
 * background and checks whether a valid login has crossed a day boundary. When onActivityStopped
 * removes the last tracked entry, the app is marked as in background and a timer starts for the
 * next app-start report to read. Paused and resumed callbacks also add activities that were
 * started before this tracker was registered.
 */
package com.sf.sdk.lifecycle2;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login2.LoginFlow;
import com.sf.sdk.login2.UserStore;
import com.sf.sdk.model.ElapsedTimer;
import com.sf.sdk.session.NetworkMonitor;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityTracker extends BaseActivityCallbacks {

    /**
     * Weak so a destroyed activity can still be collected; null when no activity is current.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * True until the first foreground transition; together with resumedFromBackground it limits
     * onFirstActivityStart to the first start and to returns from background.
     */
    private volatile Boolean firstStart = true;

    private boolean foreground = false;
    /**
     * Set when the app first goes to background and never reset, so every later app-start report
     * and login notification carries true.
     */
    private boolean resumedFromBackground = false;

    private final Object lock = new Object();

    /**
     * One weak entry per activity between its start and its stop; isActivityAbsent matches entries
     * by referent identity.
     */
    private final List<WeakReference<Activity>> startedActivities = new ArrayList<>();

    @Nullable
    private ElapsedTimer backgroundTimer;

    private void onAppBecameActive() {
        Logger.d("SFSDK", "The app become active.");
    }

    private void onAppEnterBackground() {
        Logger.d("SFSDK", "The app enter background.");
    }

    /**
     * Runs only for a user whose token LoginFlow accepts. If the stored start time is positive and
     * falls on another day than now, it records a login for the user, uploads the records when
     * connected, queues a login-success notice and moves the start time to now, so the same day is
     * not counted twice; e.g. start 23:50, check at 00:10 the next day records once.
     */
    private void checkSessionTimeout() {

        SFUser user = SdkPlatform.getInstance().getUser();

        if (LoginFlow.isTokenValid(user)) {
            long startTime = SdkManager.getInstance().getStartTime();
            long endTime = System.currentTimeMillis();
            if (startTime > 0 && !TimeUtils.isSameDay(startTime, endTime)) {
                UserStore.addLoginRecord(user.getUid());
                if (NetworkMonitor.getInstance().isConnected()) {
                    SdkPlatform.getInstance().uploadLoginRecords();
                }
                // Report to AppsFlyer
                AnalyticsManager.getInstance().runWhenInitialized("AppsFlyer", new Runnable() {
                    @Override
                    public void run() {
                        final AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                        // resumedFromBackground is read when the queued task runs, not when it was
                        // queued.
                        analyticsManager.notifyLoginSuccess(user, resumedFromBackground);
                    }
                });
                SdkManager.getInstance().setStartTime(endTime);
            }
        }
    }

    // Report the app start to AppsFlyer
    private void reportAppStart() {
        final Map<String, Object> params = new HashMap<>();
        if (backgroundTimer != null) {
            // Milliseconds become seconds as a float, e.g. 90500 ms is sent as 90.5.
            params.put("background_duration", (backgroundTimer.getElapsedMillis()) / 1000.0f);
        }
        params.put("resume_from_background", resumedFromBackground);

        AnalyticsManager.getInstance().runWhenInitialized("AppsFlyer", new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventSingle("AppsFlyer", "sdk_app_start", params, null);
            }
        });

        // Cleared so a later report without a new background period sends no duration.
        backgroundTimer = null;
    }

    public boolean getForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        super.onActivityPaused(activity);
        synchronized (lock) {
            // An activity paused without having been seen in onActivityStarted is tracked now, so
            // its later stop can find and remove it; if it is the only entry, the app becomes
            // foreground here.
            if (isActivityAbsent(activity, false)) {
                Logger.w("SFSDK", "onActivityPaused: The SDK was initialized after the onActivityStart of " + activity);
                startedActivities.add(new WeakReference<>(activity));
                if (startedActivities.size() == 1) {
                    onFirstActivityStart(activity);
                }
            }
        }

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        super.onActivityResumed(activity);
        setCurrentActivity(activity);
        synchronized (lock) {
            if (isActivityAbsent(activity, false)) {
                Logger.w("SFSDK", "onActivityResumed: The SDK was initialized after the onActivityStart of " + activity);
                startedActivities.add(new WeakReference<>(activity));
                if (startedActivities.size() == 1) {
                    onFirstActivityStart(activity);
                }
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        super.onActivityStarted(activity);
        setCurrentActivity(activity);
        try {
            synchronized (lock) {
                // Checked before adding, so the foreground transition fires only when the list
                // goes from empty to one entry.
                if (startedActivities.isEmpty()) {
                    onFirstActivityStart(activity);
                }
                if (isActivityAbsent(activity, false)) {
                    startedActivities.add(new WeakReference<>(activity));
                } else {
                    Logger.w("SFSDK", "Unexpected state. The activity might not be stopped correctly: " + activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        super.onActivityStopped(activity);
        try {
            synchronized(lock) {
                // remove=true drops the matching entry; an untracked activity only logs and cannot
                // push the app to background.
                if (isActivityAbsent(activity, true)) {
                    Logger.w("SFSDK", "onActivityStopped: The SDK might be initialized after the onActivityStart of " + activity);
                } else {
                    // Only the stop that leaves the list empty counts as entering background; e.g.
                    // stopping A while B is still started leaves one entry and nothing changes.
                    if (startedActivities.size() == 0) {
                        setCurrentActivity(null);
                        try {
                            foreground = false;
                            resumedFromBackground = true;
                            onAppEnterBackground();
                            backgroundTimer = new ElapsedTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    private void onFirstActivityStart(Activity activity) {
        // Order matters: reportAppStart reads resumedFromBackground and backgroundTimer and then
        // clears the timer, before checkSessionTimeout runs.
        if (firstStart || resumedFromBackground) {
            firstStart = false;
            foreground = true;
            reportAppStart();
            onAppBecameActive();
            checkSessionTimeout();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Passing the activity that is already current keeps the existing reference; any other value,
     * including null, clears the old one first, and null leaves no current activity.
     */
    private void setCurrentActivity(Activity activity) {
        if (currentActivity != null) {
            if (activity != null) {
                // if the updated activity is the same as the current activity, just return
                // otherwise, clear the old activity reference.
                if (activity == currentActivity.get()) return;
            }
            currentActivity.clear();
            currentActivity = null;
        }
        if (activity != null) {
            currentActivity = new WeakReference<>(activity);
            Logger.d("SFSDK", "The current activity is " + activity.getClass().getName());
        }
    }

    // Returns true if the activity is not tracked; a tracked one is removed when remove is set.
    private boolean isActivityAbsent(Activity activity, boolean remove) {
        synchronized (lock) {
            Iterator<WeakReference<Activity>> it = startedActivities.iterator();
            while (it.hasNext()) {
                if (it.next().get() == activity) {
                    if (remove) it.remove();
                    return false;
                }
            }
        }
        return true;
    }

}
