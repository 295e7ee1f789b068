// Stand-in for com.unity3d.player.UnityPlayer (Unity engine's Android player view, the host): the members this project calls.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The player view with no engine behind it. Messages to the game's script go to
 * {@link #messageListener} when a host program sets one, else they are printed as
 * "[Unity] object.method(message)". Lifecycle calls are logged.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    /** Receives what Java sends to the game's script. */
    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    public static volatile Activity currentActivity;
    public static volatile MessageListener messageListener;

    /** The game's text input while it is open, else null. */
    SoftInput mSoftInput;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        log("player created for " + context.getClass().getName());
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        MessageListener listener = messageListener;
        if (listener != null) {
            Log.i(TAG, gameObject + "." + method + "(" + message + ")");
            listener.onMessage(gameObject, method, message);
        } else {
            log(gameObject + "." + method + "(" + message + ")");
        }
    }

    public void resume() {
        log("player resume");
    }

    public void pause() {
        log("player pause");
    }

    public void newIntent(Intent intent) {
        log("player newIntent " + intent);
    }

    public void destroy() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
        log("player destroy");
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[" + TAG + "] " + message);
    }
}
