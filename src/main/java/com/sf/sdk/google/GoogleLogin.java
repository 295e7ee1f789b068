/*
 * Drives a Google Sign-In login for the SDK's login flow and turns the signed-in account into an
 * ItemInfo. initialize builds a GoogleSignInClient from the channel code held by SdkManager, and
 * the running flag records whether that worked. login checks Play Services and retries
 * initialization if needed, then registers activityListener on the delegate's dispatcher and
 * launches the sign-in intent. The result comes back through that listener to processSignInResult,
 * which calls handleSuccess or handleFailure. finish, which the listener also calls from
 * onDestroy, unregisters the listener and clears the held delegate reference.
 */
package com.sf.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.core.R;
import com.sf.sdk.lifecycle3.ActivityResultRegistry;
import com.sf.sdk.lifecycle3.BaseActivityListener;
import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.gms.ApiErrorMessages;
import com.sf.sdk.gms.PlayServicesAvailability;
import com.sf.sdk.login.LoginManager;
import com.sf.sdk.login.LoginProviderBase;
import com.sf.sdk.model.ItemInfo;

import java.util.HashMap;
import java.util.Locale;

public class GoogleLogin extends LoginProviderBase {
    /**
     * Request code that tags the sign-in intent; activityListener handles only results carrying
     * this value and ignores every other result.
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 100001;

    /**
     * Created lazily by createSignInClient and kept for the life of this provider, so later logins
     * and cancel reuse the same client.
     */
    private GoogleSignInClient signInClient;

    public GoogleLogin() {
        // This type value goes into every ItemInfo index and every LoginManager failure call this
        // class makes.
        this.type = 3;
    }

    @Override
    public boolean isInstalled() {
        try {
            // Touching the class forces GoogleSignInClient to load. If the library is absent a
            // linkage Error is thrown, which is why Throwable is caught.
            Class<?> signInClientClass = GoogleSignInClient.class;
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Checking running first makes repeat calls no-ops. running becomes true only once a client
     * exists, so an empty channel code leaves the provider uninitialized and each login retries.
     */
    public void initialize() {
        try {
            if (this.running) {
                Logger.w("SFSDK", "GoogleLogin init already. just ignore.");
                return;
            }
            createSignInClient();
            // createSignInClient returns without a client when the channel code is empty, so
            // running stays false here.
            if (this.signInClient == null) {
                return;
            }
            Logger.i("SFSDK", "Google login initialized.");
            this.running = true;
        } catch (Exception e) {
            Logger.e("SFSDK", "Google login init failed with exception.", e);
            this.running = false;
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once a client exists, so calling it again from login after initialize costs
     * nothing.
     */
    private void createSignInClient() {
        if (signInClient == null) {
            String channelCode = SdkManager.getInstance().getChannelCode();
            // The channel code is used as the web client id for the ID token request. An empty one
            // means no client is built.
            if (TextUtils.isEmpty(channelCode)) {
                Logger.e("SFSDK", "Google login init failed. Google web client id is not set in manager console.");
                return;
            }
            Logger.i("SFSDK", "The GoogleSignIn web client id:" + channelCode);
            // Requests the email address and an ID token for the channel code, which buildAccount
            // later reads as getEmail and getIdToken.
            GoogleSignInOptions sign = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(channelCode).build();
            this.signInClient = GoogleSignIn.getClient(this.context, sign);
        }
    }

    /**
     * The order matters: the listener must be registered before the intent is launched, or
     * onActivityResult would never reach processSignInResult.
     */
    @Override
    public void login(@NonNull final FragmentDelegate delegate) {
        Activity activity = delegate.getActivity();
        try {
            if (!PlayServicesAvailability.checkPlayServices(activity)) {
                handleFailure(1006, activity.getString(R.string.sf_error_1006));
                return;
            }
            Logger.i("SFSDK", "Google login called.");
            // The first check triggers one initialization attempt. The second decides whether that
            // attempt succeeded.
            if (!this.running) {
                Logger.i("SFSDK", "Google not initialized, just call init to retry.");
                initialize();
            }
            if (!this.running) {
                Logger.e("SFSDK", "Google login init failed.");
                LoginManager.getInstance().notifyFailure(this.type, 1006,
                        activity.getString(R.string.sf_error_1006));
                return;
            }
            // Hooks this provider into the delegate's activity results and lifecycle. finish
            // removes the hook again.
            delegate.getDispatcher().addListener(this.activityListener);
            bindActivity(delegate);
            reloadSession();
            createSignInClient();
            // Clears the account the client last signed in with, so the launched intent starts a
            // fresh sign-in.
            this.signInClient.signOut();
            delegate.startActivityForResult2(this.signInClient.getSignInIntent(),
                    REQUEST_CODE_GOOGLE_SIGN_IN);
        } catch (Exception e) {
            Logger.e("SFSDK", "Google login failed with exception.", e);
            e.printStackTrace();
            // The exception message is appended straight after the localized error text, with no
            // separator.
            handleFailure(1006,
                    activity.getString(R.string.sf_error_1006) + e.getMessage());
        }
    }

    /**
     * No-op before the first successful initialization. The sign-out runs asynchronously, and its
     * completion is only logged.
     */
    @Override
    public void cancel() {
        if (this.signInClient == null) {
            return;
        }
        try {
            this.signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Logger.i("SFSDK", "Google logout complete.");
                }
            });
        } catch (Exception e) {
            Logger.e("SFSDK", "Google logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        if (this.activityRef != null) {
            FragmentDelegate delegate = this.activityRef.get();
            // The dispatcher is touched only while the fragment is still added. The reference is
            // cleared either way.
            if (delegate != null && delegate.isAdded()) {
                delegate.getDispatcher().removeListener(this.activityListener);
            }
            this.activityRef.clear();
        }
    }

    /**
     * Bridges fragment callbacks back to this provider, and is registered in login. onDestroy
     * calls finish so the listener does not outlive its host.
     */
    private final ActivityResultRegistry activityListener = new BaseActivityListener() {
        @Override
        public void onDestroy() {
            super.onDestroy();
            GoogleLogin.this.finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
                processSignInResult(data);
            }
        }
    };

    /**
     * refreshSession runs before the result is examined, so it is called on success and on failure
     * alike.
     */
    private void processSignInResult(@NonNull Intent intent) {
        refreshSession();
        // Can be null. It is used only for the cancellation message, while the other failure texts
        // come from this.context.
        Context context = this.getActivity();
        // Stays 1006 unless the status code is recognized as a cancellation, in which case it
        // becomes 1018.
        int errorCode = 1006;
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // A missing or expired account counts as failure 1006 even though the task itself
            // succeeded.
            if (account == null || account.isExpired()) {
                handleFailure(1006, this.context.getString(R.string.sf_error_1006));
                return;
            }
            Logger.i("SFSDK", "Google login result. accountId: " + account.getId() + "; displayName:" + account.getDisplayName());
            buildAccount(account);
        } catch (ApiException exception) {
            exception.printStackTrace();
            int statusCode = exception.getStatusCode();
            String errorMessage = ApiErrorMessages.getErrorMessage(statusCode);
            Logger.e("SFSDK", "Google signIn failed. code = " + statusCode
                    + ", message = " + errorMessage, exception);
            if (context != null && ApiErrorMessages.isSignInCancelled(statusCode)) {
                errorMessage = context.getString(R.string.sf_error_login_canceled);
                errorCode = 1018;
            }
            // Builds the message as "[status]message". For example, status 7 with message "x"
            // gives "[7]x".
            handleFailure(errorCode,
                    String.format(Locale.getDefault(), "[%d]%s", statusCode, errorMessage));

            HashMap<String, Object> params = null;
            // Only developer-error status codes attach the configured channel code as
            // web_client_id, to help diagnose a wrong client id.
            if (ApiErrorMessages.isDeveloperError(statusCode)) {
                params = new HashMap<>();
                params.put("web_client_id", SdkManager.getInstance().getChannelCode());
            }
            // Analytics gets the possibly replaced cancellation message, and uses the literal 3
            // rather than this.type.
            AnalyticsManager.getInstance().notifyAuthorizationFailed(
                    3, statusCode, errorMessage, params);
        }
    }

    /**
     * UserApi.platformLogin sends name as accountID, imageUrl as loginName and badge as extraData.
     * So the account id, display name and ID token reach the server under those keys.
     */
    private void buildAccount(GoogleSignInAccount account) {
        ItemInfo info = new ItemInfo();
        info.setIndex(this.type);
        info.setName(account.getId());
        info.setImageUrl(account.getDisplayName());
        info.setBadge(account.getIdToken());
        info.setCaption(account.getEmail());
        Uri uri = account.getPhotoUrl();
        // The photo URL is optional, so tip stays null when the account has no picture.
        info.setTip(uri == null ? null : uri.toString());
        handleSuccess(info);
    }
}
