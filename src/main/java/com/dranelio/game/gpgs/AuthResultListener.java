/*
 * Routes a successful Play Games authentication task by mode. Mode 0 goes to onSignInSuccess and
 * any other value goes to onAuthChecked. The raw listener type receives the result as an Object
 * and casts it to AuthenticationResult.
 */
package com.dranelio.game.gpgs;

import android.app.Activity;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.tasks.OnSuccessListener;

public final class AuthResultListener implements OnSuccessListener {
    public final Activity activity;
    /**
     * GpgsHelper passes 1 for the initial authentication check and 0 for the result of the
     * interactive sign-in.
     */
    public final int mode;

    public AuthResultListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object p0) {
        switch (mode) {
            case 0:
                GpgsHelper.onSignInSuccess(activity, (AuthenticationResult) p0);
                return;
            default:
                GpgsHelper.onAuthChecked(activity, (AuthenticationResult) p0);
                return;
        }
    }
}
