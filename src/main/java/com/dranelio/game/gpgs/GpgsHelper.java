/*
 * Static bridge from Unity code to Google Play Games leaderboards and sign-in. Every public method
 * takes UnityPlayer.currentActivity, returns quietly when it is null, and logs or swallows any
 * Throwable instead of throwing. isSignedIn, getPlayerId and getPlayerName block on Tasks.await,
 * so they only succeed off the main thread. Sign-in is a chain: signIn checks authentication,
 * onAuthChecked either reports the existing session or starts the interactive flow, and both paths
 * end in sendSignInCallback. That callback sends a JSON string to the Unity object and method held
 * in the shared callback fields.
 */
package com.dranelio.game.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

public class GpgsHelper {
    private static final String TAG = "GpgsHelper";

    /**
     * The same request code is used for the single and the all-leaderboards screens.
     */
    private static final int RC_SHOW_LEADERBOARD = 9004;

    /**
     * Default Unity receiver for sign-in results; setCallbackTarget can replace both this and
     * callbackMethod at any time.
     */
    private static String callbackGameObject = "LeaderBoardAccountInfo";
    private static String callbackMethod = "OnGpgsSignIn";

    private static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Backslashes are escaped before quotes; reversed, the backslash added for each quote would be
     * doubled. Example: a"b becomes a\"b.
     */
    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** 设置回调对象与方法 */
    public static void setCallbackTarget(String gameObjectName, String method) {
        try {
            // A null or empty argument keeps the previous target, so either part can be changed
            // alone.
            if (gameObjectName != null && gameObjectName.length() > 0)
                callbackGameObject = gameObjectName;
            if (method != null && method.length() > 0)
                callbackMethod = method;
        } catch (Throwable ignored) {
        }
    }

    /** Initialize the Play Games SDK. */
    public static void initialize() {
        try {
            Activity activity = getActivity();
            if (activity == null) return;
            PlayGamesSdk.initialize(activity.getApplicationContext());
        } catch (Throwable t) {
            Log.w(TAG, "initialize failed", t);
        }
    }

    /** Returns whether the user is currently signed in. */
    public static boolean isSignedIn() {
        try {
            final Activity activity = getActivity();
            if (activity == null) return false;
            // The holder is filled by storeSignedIn after await returns.
            final boolean[] signedHolder = new boolean[]{false};
            // A failed task makes Tasks.await throw, so the failure is logged by this listener and
            // again by the catch below, which returns false.
            AuthenticationResult result = Tasks.await(PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override public void onFailure(Exception e) { logSignedInError(e); }
                }));
            storeSignedIn(signedHolder, result);
            return signedHolder[0];
        } catch (Throwable t) {
            Log.w(TAG, "isSignedIn exception", t);
            return false;
        }
    }

    private static void storeSignedIn(boolean[] holder, AuthenticationResult result) {
        // A null result counts as not signed in.
        holder[0] = (result != null) && result.isAuthenticated();
    }

    private static void logSignedInError(Exception e) {
        Log.w(TAG, "isSignedIn failed", e);
    }

    /**
     * Returns the current player's ID if signed in, otherwise null.
     */
    @Nullable
    public static String getPlayerId() {
        try {
            Activity activity = getActivity();
            if (activity == null) return null;
            // Blocks until the player is loaded; on the main thread or on failure the exception is
            // caught and null returned.
            Player player = Tasks.await(PlayGames.getPlayersClient(activity).getCurrentPlayer());
            if (player == null) return null;
            return player.getPlayerId();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns the current player's display name if signed in, otherwise null.
     */
    @Nullable
    public static String getPlayerName() {
        try {
            Activity activity = getActivity();
            if (activity == null) return null;
            Player player = Tasks.await(PlayGames.getPlayersClient(activity).getCurrentPlayer());
            if (player == null) return null;
            // The display name is a CharSequence, converted to String for the caller.
            CharSequence name = player.getDisplayName();
            return name != null ? name.toString() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Shows leaderboard UI for a given leaderboard ID.
     */
    public static void showLeaderboard(String leaderboardId) {
        try {
            final Activity activity = getActivity();
            if (activity == null) return;
            // Asynchronous: the method returns before the leaderboard screen opens, and a failure
            // is only logged.
            PlayGames.getLeaderboardsClient(activity)
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Intent>() {
                    @Override public void onSuccess(Intent intent) {
                        try { activity.startActivityForResult(intent, RC_SHOW_LEADERBOARD); } catch (Throwable t) { Log.w(TAG, "startActivityForResult failed", t); }
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override public void onFailure(Exception e) { Log.w(TAG, "getLeaderboardIntent failed", e); }
                });
        } catch (Throwable t) {
            Log.w(TAG, "showLeaderboard failed", t);
        }
    }

    /**
     * Shows leaderboard UI for all leaderboards (official all-leaderboards entry).
     */
    public static void showAllLeaderboards() {
        try {
            final Activity activity = getActivity();
            if (activity == null) return;
            PlayGames.getLeaderboardsClient(activity)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Intent>() {
                    @Override public void onSuccess(Intent intent) {
                        try { activity.startActivityForResult(intent, RC_SHOW_LEADERBOARD); } catch (Throwable t) { Log.w(TAG, "startActivityForResult failed", t); }
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override public void onFailure(Exception e) { Log.w(TAG, "getAllLeaderboardsIntent failed", e); }
                });
        } catch (Throwable t) {
            Log.w(TAG, "showAllLeaderboards failed", t);
        }
    }

    /**
     * If not signed in, triggers an explicit sign-in flow.
     */
    public static void signIn() {
        try {
            final Activity activity = getActivity();
            if (activity == null) return;
            // Mode 1 sends the check result to onAuthChecked, which decides whether an interactive
            // sign-in is needed.
            PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnSuccessListener(new AuthResultListener(activity, 1))
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override public void onFailure(Exception e) { checkAuthFailed(e); }
                });
        } catch (Throwable t) {
            Log.w(TAG, "signIn failed", t);
        }
    }

    /**
     * Submits the raw score (long, in the leaderboard's unit) to the given leaderboard.
     */
    public static void submitScore(String leaderboardId, long score) {
        try {
            final Activity activity = getActivity();
            if (activity == null) return;
            // The returned task is not observed, so the result of the submission is not reported.
            PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, score);
        } catch (Throwable t) {
            Log.w(TAG, "submitScore failed", t);
        }
    }

    static void onSignInSuccess(Activity activity, AuthenticationResult result) {
        Log.d(TAG, "SignIn success");
        // The result is not inspected here; reaching this listener is taken as success.
        sendSignInCallback(activity);
    }

    private static void logSignInFailed(Exception e) {
        Log.w(TAG, "SignIn failed", e);
    }

    /** Reports an existing session, otherwise starts the interactive sign-in. */
    static void onAuthChecked(Activity activity, AuthenticationResult result) {
        // A null or unauthenticated result starts the interactive flow, whose success comes back
        // through mode 0 to onSignInSuccess.
        if (result != null && result.isAuthenticated()) {
            Log.d(TAG, "Already authenticated");
            sendSignInCallback(activity);
            return;
        }
        PlayGames.getGamesSignInClient(activity)
            .signIn()
            .addOnSuccessListener(new AuthResultListener(activity, 0))
            .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override public void onFailure(Exception e) { logSignInFailed(e); }
            });
    }

    private static void checkAuthFailed(Exception e) {
        Log.w(TAG, "Check auth failed", e);
    }

    private static void sendSignInCallback(Activity activity) {
        // Sign-in results arrive on the main thread, where Tasks.await throws: the player is read
        // in a listener instead.
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnSuccessListener(player -> {
        try {
            String id = player != null ? player.getPlayerId() : null;
            String name = (player != null && player.getDisplayName() != null) ? player.getDisplayName().toString() : null;
            // Substituting empty strings keeps both fields present as strings in the payload.
            if (id == null) id = "";
            if (name == null) name = "";
            // Example: id p1 and name Ann "Jo" give {"id":"p1","name":"Ann \"Jo\""}.
            String payload = "{\"id\":\"" + escape(id) + "\",\"name\":\"" + escape(name) + "\"}";
            // UnitySendMessage delivers the string to the named method on the named GameObject in
            // the Unity scene.
            UnityPlayer.UnitySendMessage(callbackGameObject, callbackMethod, payload);
        } catch (Throwable e) {
            Log.w(TAG, "sendSignInCallback failed", e);
        }
        });
    }
}
