package com.sf.sdk.admanager.session;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.admanager.manager.NativeAdSessionManager;

import java.lang.ref.WeakReference;

/**
 * One native ad shown full screen: its view, and the activity that hosts it while it is shown.
 * The session is registered with {@link NativeAdSessionManager} under its id and leaves it when
 * dismissed.
 */
public class NativeAdSession {

    private final String sessionId;

    private final View adView;

    private WeakReference<Activity> activityRef;

    private boolean dismissed;

    public NativeAdSession(String sessionId, View adView) {
        this.sessionId = sessionId;
        this.adView = adView;
    }

    public String getSessionId() {
        return sessionId;
    }

    public View getAdView() {
        return adView;
    }

    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * @return false once the session has been dismissed, so the host closes
     */
    public boolean show(Activity activity) {
        if (dismissed) {
            return false;
        }
        attachActivity(activity);
        return true;
    }

    /**
     * Back is not consumed: it closes the ad.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Takes the ad view out of its parent, forgets the session and closes the host activity.
     * Later calls do nothing.
     */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        NativeAdSessionManager.getInstance().removeSession(sessionId);
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        activityRef = null;
    }

    /**
     * The ad view stays attached while the host is stopped, so start and stop need no work.
     */
    public void onActivityStart() {
    }

    public void onActivityStop() {
    }
}
