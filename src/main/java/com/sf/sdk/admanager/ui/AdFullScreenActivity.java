/*
 * Shows a native ad session full screen: launch passes a session ID in the intent, and onCreate
 * looks it up, attaches itself and adds the session's ad view to its container. The activity keeps
 * running only while the session's show call succeeds. Back presses and start and stop events are
 * forwarded to that session.
 */
package com.sf.sdk.admanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.admanager.R;
import com.sf.sdk.admanager.manager.NativeAdSessionManager;
import com.sf.sdk.admanager.session.NativeAdSession;
import com.sf.sdk.admanager.util.ViewUtils;

public class AdFullScreenActivity extends Activity {

    private NativeAdSession adSession;

    public static void launch(Context context, String sessionId) {
        Intent intent = new Intent(context, AdFullScreenActivity.class);
        intent.putExtra("native_ad_session_id", sessionId);
        // Needed so the activity can be started from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (adSession != null) {
            // The session may consume back itself; otherwise it is dismissed before the default
            // back handling finishes the activity.
            if (adSession.handleBackPressed()) {
                return;
            }
            adSession.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_native_ad_activity);

        String sessionId = getIntent().getStringExtra("native_ad_session_id");
        adSession = NativeAdSessionManager.getInstance().getSession(sessionId);
        // An unknown or expired ID leaves nothing to show, so the activity closes at once.
        if (adSession == null) {
            finish();
            return;
        }
        adSession.attachActivity(this);

        View nativeAdView = adSession.getAdView();
        // A view that already has a parent would make addView throw, so that case is treated as a
        // failure and dismissed below.
        if (nativeAdView != null && nativeAdView.getParent() == null) {
            ViewGroup container = findViewById(R.id.native_ad_container);
            if (container != null) {
                // Index 0 puts the ad view beneath any other children of the container.
                container.addView(nativeAdView, 0, ViewUtils.matchParentLayoutParams());
                if (adSession.show(this)) {
                    return;
                }
            }
        }
        // Reached when the view, the container or show fails; the session is dismissed so it is
        // not left waiting for an activity.
        adSession.dismiss();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when the lookup in onCreate failed.
        if (adSession != null) {
            adSession.onActivityStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adSession != null) {
            adSession.onActivityStop();
        }
    }
}
