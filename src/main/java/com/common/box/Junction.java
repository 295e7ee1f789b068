package com.common.box;

import android.content.Context;

import com.dranelio.game.MainActivity;

import java.lang.ref.WeakReference;

/**
 * The game-script bridge: every result string for the game passes through here, unchanged and in
 * the order it arrives, to MainActivity.CallBackToUnity, which holds it until the game is ready.
 * Callable from any thread.
 */
public class Junction {

    private static WeakReference<Context> contextRef = new WeakReference<>(null);

    public static synchronized void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static synchronized void setCallback(String script) {
        Context context = contextRef.get();
        MainActivity target = context instanceof MainActivity ? (MainActivity) context : MainActivity.activity;
        if (target != null) {
            target.CallBackToUnity(script);
        }
    }
}
