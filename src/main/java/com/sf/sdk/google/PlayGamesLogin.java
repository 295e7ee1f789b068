/*
 * Signs a player in through Google Play Games and passes the player plus a server auth code to the
 * login base class. login initializes PlayGamesSdk if needed, gets a GamesSignInClient for the
 * activity and calls authenticate. From there an asynchronous chain runs: an authentication check
 * or interactive sign-in, then loading the current player, then requesting server-side access,
 * then buildAccount. Every failure in the chain goes to handleError, which always reports code
 * 1006. The static helpers simply forward to the private methods, which the anonymous listeners
 * call.
 */
package com.sf.sdk.google;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.sf.sdk.SFGameService;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.core.R;
import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.gms.ApiErrorMessages;
import com.sf.sdk.gms.PlayGamesService;
import com.sf.sdk.gms.PlayServicesAvailability;
import com.sf.sdk.login.LoginManager;
import com.sf.sdk.login.LoginProviderBase;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;

import java.lang.ref.Reference;
import java.util.HashMap;

public class PlayGamesLogin extends LoginProviderBase {
    /**
     * Replaced on every login with a client tied to that call's activity. authenticate and
     * requestServerAccess both read it later, so a concurrent login would swap the client under a
     * running chain.
     */
    private GamesSignInClient signInClient;

    public PlayGamesLogin() {
        // Type 8 is copied into each ItemInfo index and used in the exception path of login.
        this.type = 8;
    }

    private static void startPlayerLoad(PlayGamesLogin playGamesLogin, Activity activity) {
        playGamesLogin.loadCurrentPlayer(activity);
    }

    private static void notifyLoginSuccess(PlayGamesLogin playGamesLogin, Player player, String str) {
        playGamesLogin.buildAccount(player, str);
    }

    private static void notifyPlayerLoaded(PlayGamesLogin playGamesLogin, Player player, Activity activity) {
        playGamesLogin.requestServerAccess(activity, player);
    }

    private static void notifyFailure(PlayGamesLogin playGamesLogin, Activity activity, Exception exc) {
        playGamesLogin.handleError(activity, exc);
    }

    private static GamesSignInClient getSignInClient(PlayGamesLogin playGamesLogin) {
        return playGamesLogin.signInClient;
    }

    /**
     * The check runs on a worker thread and the outcome is delivered on the main thread. An
     * already authenticated player skips the interactive signIn entirely.
     */
    private void authenticate(final Activity activity) {
        this.signInClient.isAuthenticated().continueWithTask(AppExecutors.workerThread(), new Continuation<AuthenticationResult, Task<AuthenticationResult>>() {
            @Override // com.google.android.gms.tasks.Continuation
            public Task<AuthenticationResult> then(@NonNull Task<AuthenticationResult> task) throws Exception {
                // getResult is reached only after isSuccessful has passed, so it does not throw
                // here. A failed check falls through to signIn.
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    // Wraps the existing result in an already completed task, so the
                    // continuation's return type matches the signIn branch.
                    TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                    taskCompletionSource.setResult(task.getResult());
                    return taskCompletionSource.getTask();
                }
                return PlayGamesLogin.getSignInClient(PlayGamesLogin.this).signIn();
            }
        }).addOnCompleteListener(AppExecutors.mainThread(), new OnCompleteListener<AuthenticationResult>() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                // Both a failed task and a completed but unauthenticated result count as failure.
                boolean z = task.isSuccessful() && task.getResult().isAuthenticated();
                Logger.i("SFSDK", "Google Games authentication state: " + z);
                if (z) {
                    PlayGamesLogin.startPlayerLoad(PlayGamesLogin.this, activity);
                    // Only a game service that is a PlayGamesService gets the authenticated mark.
                    // The player load has already been started either way.
                    SFGameService gameService = SdkPlatform.getInstance().getGameService(activity);
                    if (gameService instanceof PlayGamesService) {
                        ((PlayGamesService) gameService).markAuthenticated();
                        return;
                    }
                    return;
                }
                Logger.e("SFSDK", "Google Games SignIn failed." + task.getException());
                // task.getException() may be null for an unauthenticated but successful result.
                // handleError then reports the generic message.
                PlayGamesLogin.notifyFailure(PlayGamesLogin.this, activity, task.getException());
            }
        });
    }

    @Override // com.sf.sdk.login.LoginProviderBase
    public void login(@NonNull FragmentDelegate fragmentDelegate) {
        Activity activity = fragmentDelegate.getActivity();
        try {
            if (!PlayServicesAvailability.checkPlayServices(activity)) {
                notifyFailure(this, activity, null);
                return;
            }
            Logger.i("SFSDK", "Google Play Games sign-in called.");
            if (!this.running) {
                Logger.i("SFSDK", "Google Play Games sign-in not initialized, just call init to retry.");
                initialize();
            }
            if (!this.running) {
                Logger.e("SFSDK", "Google Play Games sign-in init failed.");
                notifyFailure(this, activity, null);
                return;
            }
            bindActivity(fragmentDelegate);
            reloadSession();
            // Fetching the client per call binds it to the current activity before authenticate
            // uses it.
            this.signInClient = PlayGames.getGamesSignInClient(activity);
            authenticate(activity);
        } catch (Exception e) {
            // Only this exception path calls refreshSession. It reports through LoginManager
            // rather than handleFailure.
            refreshSession();
            Logger.e("SFSDK", "Google Play Games sign-in failed with exception.", e);
            e.printStackTrace();
            LoginManager.getInstance().notifyFailure(this.type, 1006, activity.getString(R.string.sf_error_1006) + e.getMessage());
        }
    }

    @Override // com.sf.sdk.login.LoginProviderBase
    public void cancel() {
    }

    @Override // com.sf.sdk.login.LoginProviderBase
    public boolean isInstalled() {
        // Always true; no library presence check is made for this provider.
        return true;
    }

    public void initialize() {
        try {
            if (this.running) {
                Logger.w("SFSDK", "Google Play Games sign-in init already. just ignore.");
                return;
            }
            // A missing games app id is only logged. Initialization still proceeds and can still
            // set running to true.
            if (TextUtils.isEmpty(this.context.getString(R.string.google_games_app_id))) {
                Logger.e("SFSDK", "Google Play Games appId is null or empty.");
            }
            PlayGamesSdk.initialize(this.context);
            Logger.i("SFSDK", "Google Play Games sign-in initialized.");
            this.running = true;
        } catch (Exception e) {
            Logger.e("SFSDK", "Google Play Games sign-in init failed with exception.", e);
            this.running = false;
            e.printStackTrace();
        }
    }

    /**
     * Only clears the delegate reference, since this provider registers no dispatcher listener.
     */
    @Override // com.sf.sdk.login.LoginProviderBase
    public void finish() {
        Reference<FragmentDelegate> reference = super.activityRef;
        if (reference != null) {
            reference.clear();
        }
    }

    /**
     * Second step of the chain, run after authentication succeeds. Its success hands the player to
     * requestServerAccess.
     */
    private void loadCurrentPlayer(final Activity activity) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Player result = task.getResult();
                    PlayGamesLogin.notifyPlayerLoaded(PlayGamesLogin.this, result, activity);
                    return;
                }
                Logger.e("SFSDK", "Google Games get current player failed." + task.getException());
                PlayGamesLogin.notifyFailure(PlayGamesLogin.this, activity, task.getException());
            }
        });
    }

    /**
     * The channel code serves as the server client id. The false argument asks for no forced
     * refresh of the token.
     */
    private void requestServerAccess(final Activity activity, final Player player) {
        String channelCode = SdkManager.getInstance().getChannelCode();
        Logger.i("SFSDK", "Google Games SignIn web client id:" + channelCode);
        this.signInClient.requestServerSideAccess(channelCode, false).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    // The resulting string is the server auth code. It becomes the ItemInfo badge
                    // and is sent to the server as extraData.
                    String result = task.getResult();
                    Logger.i("SFSDK", "Google Games SignIn result. playerId: " + player.getPlayerId() + "; displayName" + player.getDisplayName());
                    PlayGamesLogin.notifyLoginSuccess(PlayGamesLogin.this, player, result);
                    return;
                }
                Logger.e("SFSDK", "Google Games request server side access failed." + task.getException());
                PlayGamesLogin.notifyFailure(PlayGamesLogin.this, activity, task.getException());
            }
        });
    }

    /**
     * Fills the same ItemInfo slots as the Google sign-in provider: player id as name, display
     * name as imageUrl, auth code as badge and icon URL as tip. No caption is set.
     */
    private void buildAccount(Player player, String str) {
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setIndex(this.type);
        itemInfo.setName(player.getPlayerId());
        itemInfo.setImageUrl(player.getDisplayName());
        itemInfo.setBadge(str);
        itemInfo.setTip(player.getIconImageUrl());
        handleSuccess(itemInfo);
    }

    /**
     * Only an ApiException gets a mapped message and an analytics event. Anything else, null
     * included, keeps the localized 1006 text. The reported code is 1006 in every case.
     */
    private void handleError(Activity activity, Exception exc) {
        String string = activity.getString(R.string.sf_error_1006);
        if (exc instanceof ApiException) {
            int statusCode = ((ApiException) exc).getStatusCode();
            string = ApiErrorMessages.getErrorMessage(statusCode);
            HashMap<String, Object> hashMap = null;
            // Only developer-error status codes attach the configured channel code, so a
            // misconfigured client id can be diagnosed.
            if (ApiErrorMessages.isDeveloperError(statusCode)) {
                hashMap = new HashMap<>();
                hashMap.put("web_client_id", SdkManager.getInstance().getChannelCode());
            }
            AnalyticsManager.getInstance().notifyAuthorizationFailed(8, statusCode, string, hashMap);
        }
        super.handleFailure(1006, string);
    }
}
