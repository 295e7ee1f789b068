// Stand-in for play-services-auth's com.google.android.gms.auth.api.signin.GoogleSignIn: no Google account on the device, so every sign-in result is "cancelled" (status 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The sign-in-cancelled status code. */
    static final int SIGN_IN_CANCELLED = 12501;

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";
    static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.REQUEST_EMAIL";
    private static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        Context app = context.getApplicationContext();
        return new GoogleSignInClient(app != null ? app : context, options);
    }

    /**
     * Succeeds only when the result carries an account put there by {@link #resultWith}; in normal
     * runs none does, and the task fails with ApiException(12501).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : GoogleSignInAccount.fromBundle(data.getBundleExtra(EXTRA_ACCOUNT));
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled.")));
        }
        return Tasks.forResult(account);
    }

    /** Test-only (package-private): the result Intent of a sign-in that chose this account. */
    static Intent resultWith(GoogleSignInAccount account) {
        return new Intent().putExtra(EXTRA_ACCOUNT, account.toBundle());
    }
}
