/*
 * Implements the SDK's game-service interface by sending snapshot, leaderboard and mail requests
 * either to the SDK's own server APIs or to Google Play Games saved games. The public methods only
 * route: snapshot calls choose the server or Google path by their isServer flag, while leaderboard
 * and mail calls always go to the server. Server paths read the logged-in user from SdkPlatform,
 * call SnapshotApi, LeaderboardApi or MailApi, and hand results back on the main thread. Google
 * paths open a snapshot, resolve any conflict, then read, write or delete on the worker executor
 * and report on the main executor. Only authenticate initializes the Play Games SDK, so it should
 * run before any Google snapshot call.
 */
package com.sf.sdk.gms;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.sf.sdk.SFGameService;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFGameSnapshot;
import com.sf.sdk.data.SFLeaderboard;
import com.sf.sdk.data.SFMailData;
import com.sf.sdk.data.SFSnapshotMetadata;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.remote.LeaderboardApi;
import com.sf.sdk.remote.MailApi;
import com.sf.sdk.remote.SnapshotApi;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.service.AppExecutors;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;

public class PlayGamesService implements SFGameService {
    /**
     * Log tag shared by every message here, on both the server and the Google paths.
     */
    private static final String TAG = "SFSDK";

    /**
     * Activity used to create the Play Games clients and to load localized error strings;
     * getActivity returns it unchanged.
     */
    private final Activity activity;

    /**
     * Main-thread executor on which the final listener of each Google task chain runs, so caller
     * callbacks arrive on the main thread.
     */
    private final Executor mainExecutor;
    /**
     * Worker executor for the Google continuations, so handling open results, reading and writing
     * snapshot contents and building metadata changes stay off the main thread.
     */
    private final Executor workerExecutor;

    /**
     * Set on the main executor by the sign-in listener, or by markAuthenticated; once true,
     * authenticate returns at once. The snapshot methods do not check it.
     */
    private boolean authenticated;
    /**
     * Created lazily by ensureSnapshotsClient and then reused; resolveSnapshotConflict and the
     * Google continuations read this field, so it must be set before any chain starts.
     */
    private SnapshotsClient snapshotsClient;

    /**
     * Stores the activity and takes the shared executors; no Play Games call happens here, so
     * nothing is initialized until authenticate runs.
     */
    public PlayGamesService(Activity activity) {
        this.activity = activity;

        this.mainExecutor = AppExecutors.mainThread();
        this.workerExecutor = AppExecutors.workerThread();
    }

    /**
     * Uploads data to the server under the logged-in user's uid. Without a user it fails at once
     * with code -1 and the localized not-logged-in message, synchronously on the calling thread.
     * The bytes are sent as a String built with the platform default charset. On success the
     * callback gets a new SFGameSnapshot holding only the name and the caller's original bytes,
     * not anything the server returns.
     */
    private void writeServerSnapshot(String name, byte[] data, SFRequestResultListener<SFGameSnapshot> callback) {
        SFUser user = SdkPlatform.getInstance().getUser();
        if (user == null) {
            if (callback != null) {
                callback.onFailed(-1, activity.getString(R.string.sf_user_not_login));
            }
            return;
        }

        // A null callback does not stop the upload; the outcome then shows only in the log.
        SnapshotApi.writeSnapshot(user.getUid(), name, new String(data), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logger.i(TAG, "Server Snapshot write successfully.");
                // Both outcomes are posted through executeOnMainThread, so callers get the same
                // main-thread delivery as on the Google paths.
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            SFGameSnapshot gameSnapshot = new SFGameSnapshot();
                            gameSnapshot.setUniqueName(name);
                            gameSnapshot.setSnapshotData(data);
                            callback.onSuccess(gameSnapshot);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e(TAG, "Server Snapshot write failed. code:" + code + ", message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the named snapshot on the server for the logged-in user. It uses the same
     * not-logged-in short-circuit as the write, and passes the server's String result to the
     * callback on the main thread.
     */
    private void deleteServerSnapshot(String name, SFRequestResultListener<String> callback) {
        SFUser user = SdkPlatform.getInstance().getUser();
        if (user == null) {
            if (callback != null) {
                callback.onFailed(-1, activity.getString(R.string.sf_user_not_login));
            }
            return;
        }

        SnapshotApi.deleteSnapshot(user.getUid(), name, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.i(TAG, "Server Snapshot delete successfully.");
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e(TAG, "Server Snapshot delete failed. code:" + code + ", message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the named snapshot from the server as a String. The SFGameSnapshot it returns
     * carries only the unique name and the data; player, device and timestamp fields stay unset
     * because the server path provides no metadata.
     */
    private void readServerSnapshot(String name, SFRequestResultListener<SFGameSnapshot> callback) {
        SFUser user = SdkPlatform.getInstance().getUser();
        if (user == null) {
            if (callback != null) {
                callback.onFailed(-1, activity.getString(R.string.sf_user_not_login));
            }
            return;
        }

        SnapshotApi.readSnapshot(user.getUid(), name, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Logger.i(TAG, "Server Snapshot read successfully.\n" + result);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            SFGameSnapshot gameSnapshot = new SFGameSnapshot();
                            gameSnapshot.setUniqueName(name);
                            // The text is turned back into UTF-8 bytes; for example, a result of
                            // "ab" becomes the two bytes 0x61 0x62.
                            gameSnapshot.setSnapshotData(result.getBytes(StandardCharsets.UTF_8));
                            callback.onSuccess(gameSnapshot);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e(TAG, "Server Snapshot read failed. code:" + code + ", message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the logged-in user's own rank on one board through LeaderboardApi.fetchUserRank.
     * The returned object is forwarded unchanged on the main thread, and failures keep the
     * server's code and message.
     */
    private void queryLeaderboard(String leaderboardId, SFRequestResultListener<SFLeaderboard> callback) {
        SFUser user = SdkPlatform.getInstance().getUser();
        if (user == null) {
            if (callback != null) {
                callback.onFailed(-1, activity.getString(R.string.sf_user_not_login));
            }
            return;
        }

        LeaderboardApi.fetchUserRank(user.getUid(), leaderboardId, new ResultCallback<SFLeaderboard>() {
            @Override
            public void onSuccess(final SFLeaderboard leaderboard) {
                Logger.i(TAG, "Server Leaderboard query successfully.");
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(leaderboard);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e(TAG, "Server Leaderboard query failed. code:" + code + ", message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches a ranking list. Unlike the other server calls it does not read the logged-in user,
     * so it runs without a login. leaderboardId, queryType and timeState pass straight to
     * LeaderboardApi.fetchRankList, which defines what they mean.
     */
    private void queryLeaderboards(String leaderboardId, int queryType, long timeState,
                                   SFRequestResultListener<List<SFLeaderboard>> callback) {
        LeaderboardApi.fetchRankList(leaderboardId, queryType, timeState, new ResultCallback<List<SFLeaderboard>>() {
            @Override
            public void onSuccess(final List<SFLeaderboard> result) {
                Logger.i(TAG, "Server Leaderboard list query successfully.");
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e(TAG, "Server Leaderboard list query failed. code:" + code + ", message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every Google snapshot method calls this first. The client is bound to the activity given at
     * construction and is created only once. It does not initialize the Play Games SDK.
     */
    private void ensureSnapshotsClient() {
        if (snapshotsClient == null) {
            snapshotsClient = PlayGames.getSnapshotsClient(activity);
        }
    }

    /**
     * Saves data to a Google Play Games snapshot in four chained steps: open, resolve conflicts,
     * write Base64 contents plus metadata and commit, then report. A failure at any step ends in
     * the final listener as onFailed(-1, message).
     */
    private void writeGoogleSnapshot(String name, byte[] data,
                                     SFSnapshotMetadata snapMeta,
                                     SFRequestResultListener<SFGameSnapshot> callback) {
        ensureSnapshotsClient();

        // The second argument lets open create the snapshot when the name is new. The failure
        // listener only logs and returns the same task, so the chain below still runs and sees the
        // failure.
        snapshotsClient.open(name, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Logger.e(TAG, "Google Play Games Snapshot open with exception:" + e);
                    }
                })
                .continueWithTask(workerExecutor, new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        // getResult throws if open failed, which fails this continuation with that
                        // exception; the next step then takes its failure branch.
                        return resolveSnapshotConflict(task.getResult(), 0);
                    }
                })
                .continueWithTask(workerExecutor, new Continuation<Snapshot, Task<SnapshotMetadata>>() {
                    @Override
                    public Task<SnapshotMetadata> then(@NonNull Task<Snapshot> task) throws Exception {
                        if (task.isSuccessful()) {
                            // Contents are stored Base64-encoded without line breaks, and
                            // readGoogleSnapshot decodes them the same way. For example, 5 bytes
                            // become 8 ASCII characters (ceil(5/3) * 4). Changing the encoding on
                            // only one side breaks reading snapshots saved by the other.
                            Snapshot snapshot = task.getResult();

                            // Commit changes
                            snapshot.getSnapshotContents().writeBytes(Base64.encode(data, Base64.NO_WRAP));
                            // When snapMeta is null the builder is committed empty, so only the
                            // contents change. Description and cover image are set only when
                            // non-null. Progress value and played time are always copied from
                            // snapMeta, including zero.
                            SnapshotMetadataChange.Builder snapMetaChangeBuilder = new SnapshotMetadataChange.Builder();
                            if (snapMeta != null) {
                                if (snapMeta.getDescription() != null) {
                                    snapMetaChangeBuilder.setDescription(snapMeta.getDescription());
                                }
                                if (snapMeta.getCoverImage() != null) {
                                    snapMetaChangeBuilder.setCoverImage(snapMeta.getCoverImage());
                                }
                                snapMetaChangeBuilder.setProgressValue(snapMeta.getProgressValue());
                                snapMetaChangeBuilder.setPlayedTimeMillis(snapMeta.getPlayedTimeMillis());
                            }

                            // commitAndClose yields the updated SnapshotMetadata, which the final
                            // listener converts for the callback.
                            return snapshotsClient.commitAndClose(snapshot, snapMetaChangeBuilder.build());
                        } else {
                            // A failed step is passed on as a failed task so the outcome reaches
                            // the final listener. A generic RuntimeException is used when the
                            // failure carries no exception.
                            Exception exception = task.getException();
                            if (exception == null) {
                                exception = new RuntimeException("Google Play Games Snapshot write snapshot failed.");
                            }
                            TaskCompletionSource<SnapshotMetadata> completionSource = new TaskCompletionSource<>();
                            completionSource.setException(exception);
                            return completionSource.getTask();
                        }
                    }
                })
                .addOnCompleteListener(mainExecutor, new OnCompleteListener<SnapshotMetadata>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                        if (callback == null) {
                            return;
                        }

                        // A successful task with null metadata also counts as failure.
                        // task.getException() is then null, so the message passed on is null.
                        if (!task.isSuccessful() || task.getResult() == null) {
                            String message = errorMessage(task.getException());
                            Logger.e(TAG, "Google Play Games Snapshot write failed:" + message);
                            callback.onFailed(-1, message);
                            return;
                        }

                        Logger.i(TAG, "Google Play Games Snapshot write successfully.");
                        // The callback gets metadata fields from the commit, with the caller's
                        // original unencoded bytes as the data rather than the stored Base64 form.
                        SFGameSnapshot gameSnapshot = toGameSnapshot(task.getResult());
                        gameSnapshot.setSnapshotData(data);
                        callback.onSuccess(gameSnapshot);
                    }
                });

    }

    /**
     * Deletes a Google snapshot by opening it (creating it if the name is new), resolving
     * conflicts, and then deleting by the resolved snapshot's metadata. The String result of
     * SnapshotsClient.delete goes to the callback unchanged.
     */
    private void deleteGoogleSnapshot(String name, SFRequestResultListener<String> callback) {
        ensureSnapshotsClient();

        snapshotsClient.open(name, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Logger.e(TAG, "Google Play Games Snapshot open with exception:" + e);
                    }
                })
                .continueWithTask(workerExecutor, new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        return resolveSnapshotConflict(task.getResult(), 0);
                    }
                })
                .continueWithTask(workerExecutor, new Continuation<Snapshot, Task<String>>() {
                    @Override
                    public Task<String> then(@NonNull Task<Snapshot> task) throws Exception {
                        // Deletion needs the opened snapshot's metadata, so a null result is
                        // handled like a failure.
                        if (task.isSuccessful() && task.getResult() != null) {
                            return snapshotsClient.delete(task.getResult().getMetadata());
                        } else {
                            Exception exception = task.getException();
                            if (exception == null) {
                                exception = new RuntimeException("Google Play Games Snapshot delete failed.");
                            }
                            TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();
                            completionSource.setException(exception);
                            return completionSource.getTask();
                        }
                    }
                })
                .addOnCompleteListener(mainExecutor, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (callback == null) {
                            return;
                        }

                        // Only task success is checked here; the String result is forwarded even
                        // if it is null.
                        if (!task.isSuccessful()) {
                            String message = errorMessage(task.getException());
                            Logger.e(TAG, "Google Play Games Snapshot delete failed:" + message);
                            callback.onFailed(-1, message);
                            return;
                        }

                        Logger.i(TAG, "Google Play Games Snapshot delete successfully.");
                        callback.onSuccess(task.getResult());
                    }
                });
    }

    /**
     * Reads a Google snapshot: open with create-if-missing, resolve conflicts, then read and
     * Base64-decode the contents on the worker executor and report on the main executor. Empty
     * contents decode to an empty array.
     */
    private void readGoogleSnapshot(String name, SFRequestResultListener<SFGameSnapshot> callback) {
        ensureSnapshotsClient();

        snapshotsClient.open(name, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Logger.e(TAG, "Google Play Games Snapshot open with exception:" + e);
                    }
                })
                .continueWithTask(workerExecutor, new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        return resolveSnapshotConflict(task.getResult(), 0);
                    }
                })
                .continueWith(workerExecutor, new Continuation<Snapshot, SFGameSnapshot>() {
                    @Override
                    public SFGameSnapshot then(@NonNull Task<Snapshot> task) throws Exception {
                        // Unlike the write path, this step uses continueWith and returns null on
                        // failure instead of rethrowing. The final listener therefore sees a
                        // successful task with a null result and no exception.
                        if (task.isSuccessful() && task.getResult() != null) {
                            Snapshot snapshot = task.getResult();
                            byte[] rawData = snapshot.getSnapshotContents().readFully();
                            SFGameSnapshot gameSnapshot = toGameSnapshot(snapshot.getMetadata());
                            // Decoding reverses the NO_WRAP encoding used by writeGoogleSnapshot.
                            // Contents that are not valid Base64 make Base64.decode throw
                            // IllegalArgumentException, which fails this task.
                            gameSnapshot.setSnapshotData(Base64.decode(rawData, Base64.NO_WRAP));
                            return gameSnapshot;
                        }
                        return null;
                    }
                })
                .addOnCompleteListener(mainExecutor, new OnCompleteListener<SFGameSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<SFGameSnapshot> task) {
                        if (callback == null) {
                            return;
                        }

                        // Success needs both a successful task and a non-null result. In the
                        // null-result case from the step above, getException is null, so onFailed
                        // receives -1 with a null message.
                        if (task.isSuccessful() && task.getResult() != null) {
                            SFGameSnapshot snapshot = task.getResult();
                            Logger.i(TAG, "Google Play Games Snapshot read successfully.\n" + new String(snapshot.getSnapshotData()));
                            callback.onSuccess(snapshot);
                        } else {
                            String message = errorMessage(task.getException());
                            Logger.e(TAG, "Google Play Games Snapshot read snapshot failed:" + message);
                            callback.onFailed(-1, message);
                        }

                    }
                });
    }

    /**
     * Submits a score to the server. The checks run in order: a null leaderboard or leaderboard id
     * fails with the invalid-params message, then a missing user fails with not-logged-in. Both
     * fail with code -1 and return synchronously.
     */
    private void submitLeaderboardScore(SFLeaderboard leaderboard, SFRequestResultListener<SFLeaderboard> callback) {
        if (leaderboard == null || leaderboard.getLeaderboardId() == null) {
            if (callback != null) {
                callback.onFailed(-1, activity.getString(R.string.sf_error_params_invalid));
            }
            return;
        }

        SFUser user = SdkPlatform.getInstance().getUser();
        if (user == null) {
            if (callback != null) {
                callback.onFailed(-1, activity.getString(R.string.sf_user_not_login));
            }
            return;
        }

        SFLeaderboard updatedLeaderboard = leaderboard;
        // A null or empty player id is filled with the logged-in uid on a rebuilt leaderboard. A
        // non-empty id is sent as given, even if it differs from the uid.
        if (TextUtils.isEmpty(leaderboard.getPlayerId())) {
            updatedLeaderboard = updatedLeaderboard.newBuilder().setPlayerId(user.getUid()).build();
        }

        // The callback receives the leaderboard the server returns, not the one that was
        // submitted.
        LeaderboardApi.uploadRank(updatedLeaderboard, new ResultCallback<SFLeaderboard>() {
            @Override
            public void onSuccess(final SFLeaderboard result) {
                Logger.i(TAG, "Server Leaderboard score submit successfully.");
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e(TAG, "Server Leaderboard score submit failed. code:" + code + ", message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the logged-in user's mail list from MailApi. With no user it fails with -1 and
     * not-logged-in. Otherwise it forwards the server's list, or its code and message, on the main
     * thread.
     */
    private void queryMails(SFRequestResultListener<List<SFMailData>> callback) {
        SFUser user = SdkPlatform.getInstance().getUser();
        if (user == null) {
            if (callback != null) {
                callback.onFailed(-1, activity.getString(R.string.sf_user_not_login));
            }
            return;
        }

        MailApi.fetchMails(user.getUid(), new ResultCallback<List<SFMailData>>() {

            @Override
            public void onSuccess(final List<SFMailData> result) {
                Logger.i(TAG, "Server emails query successfully.");
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.e(TAG, "Server emails query failed. code:" + code + ", message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });

    }

    /**
     * Signs the player in to Google Play Games once per instance. It initializes the SDK with the
     * application context, asks whether the player is already authenticated, and launches signIn
     * only if not or if that check failed. The flag is set on the main executor after completion,
     * so a second call made before then runs the whole flow again.
     */
    public void authenticate() {
        if (authenticated) {
            return;
        }
        PlayGamesSdk.initialize(activity.getApplicationContext());

        final GamesSignInClient signInClient = PlayGames.getGamesSignInClient(activity);
        signInClient.isAuthenticated()
                .continueWithTask(workerExecutor, new Continuation<AuthenticationResult, Task<AuthenticationResult>>() {
                    @Override
                    public Task<AuthenticationResult> then(@NonNull Task<AuthenticationResult> task) throws Exception {
                        // An already signed-in result is wrapped in a completed task, so both
                        // branches give the listener a Task<AuthenticationResult>.
                        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                            TaskCompletionSource<AuthenticationResult> completionSource = new TaskCompletionSource<>();
                            completionSource.setResult(task.getResult());
                            return completionSource.getTask();
                        } else {
                            return signInClient.signIn();
                        }
                    }
                })
                .addOnCompleteListener(mainExecutor, new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        // getResult is reached only after isSuccessful, so a failed check or
                        // sign-in leaves the flag false and a later authenticate call retries.
                        authenticated = task.isSuccessful() && task.getResult().isAuthenticated();
                        Logger.i(TAG, "Google Games authentication state: " + authenticated);

                    }
                });

    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Records a sign-in that happened elsewhere; after this, authenticate does nothing. It does
     * not initialize the Play Games SDK.
     */
    public void markAuthenticated() {
        this.authenticated = true;
    }

    /**
     * 游戏快照：保存数据
     *
     * @param name     快照对应的数据名称
     * @param data     要保存的数据内容，由开发者自己决定数据格式
     * @param isServer 是否是由服务器保存/上传
     * @param callback 请求回调
     */
    @Override
    public void writeSnapshot(String name, byte[] data, boolean isServer, SFRequestResultListener<SFGameSnapshot> callback) {
        // Passes null metadata, so a Google write commits contents only.
        writeSnapshot(name, data, null, isServer, callback);
    }

    /**
     * 游戏快照：保存数据（含更多信息），仅在 Google Play Games 服务可用，额外信息参照 {@link SFSnapshotMetadata}
     *
     * @param name     快照对应的数据名称
     * @param data     要保存的数据内容，由开发者自己决定数据格式
     * @param snapMeta 额外信息
     * @param isServer 是否是由服务器保存/上传
     * @param callback 请求回调
     */
    @Override
    public void writeSnapshot(String name, byte[] data, SFSnapshotMetadata snapMeta, boolean isServer,
                              SFRequestResultListener<SFGameSnapshot> callback) {
        // snapMeta reaches only the Google path; the server upload takes no metadata.
        if (isServer) {
            writeServerSnapshot(name, data, callback);
        } else {
            writeGoogleSnapshot(name, data, snapMeta, callback);
        }
    }

    /**
     * 游戏快照：读取数据
     *
     * @param name     快照对应的数据名称
     * @param isServer 是否是由服务器读取
     * @param callback 请求回调
     */
    @Override
    public void readSnapshots(String name, boolean isServer, SFRequestResultListener<SFGameSnapshot> callback) {
        if (isServer) {
            readServerSnapshot(name, callback);
        } else {
            readGoogleSnapshot(name, callback);
        }
    }

    /**
     * 游戏快照：删除数据
     *
     * @param name     快照对应的数据名称
     * @param isServer 是否是由服务器删除
     * @param callback 请求回调
     */
    @Override
    public void deleteSnapshot(String name, boolean isServer, SFRequestResultListener<String> callback) {
        if (isServer) {
            deleteServerSnapshot(name, callback);
        } else {
            deleteGoogleSnapshot(name, callback);
        }
    }

    /**
     * 游戏排行榜：查询当前用户的排行榜数据
     *
     * @param leaderboardId 排行榜 ID
     * @param callback      请求回调
     */
    @Override
    public void getLeaderboard(String leaderboardId, SFRequestResultListener<SFLeaderboard> callback) {
        // Leaderboards are served only by the server APIs; no Play Games leaderboard client is
        // used here.
        queryLeaderboard(leaderboardId, callback);
    }

    /**
     * 游戏排行榜：查询排行榜列表
     *
     * @param leaderboardId 排行榜 ID
     * @param queryType     查询类型
     * @param timeState     时间参数
     * @param callback      请求回调
     */
    @Override
    public void getLeaderboards(String leaderboardId, int queryType, long timeState, SFRequestResultListener<List<SFLeaderboard>> callback) {
        queryLeaderboards(leaderboardId, queryType, timeState, callback);
    }

    /**
     * 游戏排行榜：提交分数
     *
     * @param leaderboard 请求参数，包含不同的排行榜配置以及提交的分数
     * @param callback    请求回调
     */
    @Override
    public void submitPlayerScore(SFLeaderboard leaderboard, SFRequestResultListener<SFLeaderboard> callback) {
        submitLeaderboardScore(leaderboard, callback);
    }

    /**
     * 查询当前用户在服务器上的邮件列表
     *
     * @param callback 请求回调
     */
    @Override
    public void getPlayerMails(SFRequestResultListener<List<SFMailData>> callback) {
        queryMails(callback);
    }

    /**
     * Turns an open or resolve result into a Task<Snapshot>, resolving conflicts recursively. With
     * no conflict it returns a completed task holding the data. Otherwise it keeps the snapshot
     * with the later last-modified timestamp, and ties go to conflict.getSnapshot(). For example,
     * 2000 against 1500 keeps the first, and 1800 against 1800 also keeps the first.
     */
    private Task<Snapshot> resolveSnapshotConflict(SnapshotsClient.DataOrConflict<Snapshot> result, final int queryCount) {
        if (!result.isConflict()) {
            TaskCompletionSource<Snapshot> completionSource = new TaskCompletionSource<>();
            completionSource.setResult(result.getData());
            return completionSource.getTask();
        }

        Logger.i(TAG, "Google Play Games open snapshot in a conflict, start to resolve conflict...");

        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        assert conflict != null;

        final String conflictId = conflict.getConflictId();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
        // Resolve between conflicting snapshots, keeping the most recently modified one
        Snapshot resolveSnapshot = (snapshot.getMetadata().getLastModifiedTimestamp() >= conflictSnapshot.getMetadata()
                .getLastModifiedTimestamp())
                ? snapshot : conflictSnapshot;

        // The continuation has no executor, so it runs on the Tasks default main-thread executor,
        // and getResult throws if resolveConflict failed. The count is checked after each resolve:
        // calls with counts 0 through 9 recurse, and the continuation of the call with count 10
        // throws. At most eleven resolveConflict calls therefore happen before the chain fails.
        return snapshotsClient.resolveConflict(conflictId, resolveSnapshot)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        if (queryCount >= 10) {
                            throw new Exception("Google Play Games Could not resolve snapshot conflicts.");
                        }
                        return resolveSnapshotConflict(task.getResult(), queryCount + 1);
                    }
                });
    }

    /**
     * Maps a task exception to callback text. Null stays null. An ApiException uses the
     * ApiErrorMessages text for its status code when that text is non-empty. Anything else falls
     * back to getMessage, which may itself be null.
     */
    private String errorMessage(Exception e) {
        if (e == null) {
            return null;
        }

        if (e instanceof ApiException) {
            int statusCode = ((ApiException) e).getStatusCode();
            String apiErrorMessage = ApiErrorMessages.getErrorMessage(statusCode);
            if (!TextUtils.isEmpty(apiErrorMessage)) {
                return apiErrorMessage;
            }
        }
        return e.getMessage();
    }

    /**
     * Copies snapshot metadata, including the owner's display name, into the SDK's snapshot type.
     * The data field is left unset: writeGoogleSnapshot fills in the caller's bytes and
     * readGoogleSnapshot the decoded contents.
     */
    private SFGameSnapshot toGameSnapshot(SnapshotMetadata metadata) {
        Player owner = metadata.getOwner();

        SFGameSnapshot gameSnapshot = new SFGameSnapshot();
        gameSnapshot.setPlayerName(owner.getDisplayName());
        gameSnapshot.setSnapshotId(metadata.getSnapshotId());
        gameSnapshot.setUniqueName(metadata.getUniqueName());
        gameSnapshot.setDescription(metadata.getDescription());
        gameSnapshot.setDeviceName(metadata.getDeviceName());
        gameSnapshot.setPlayedTime(metadata.getPlayedTime());
        gameSnapshot.setProgressValue(metadata.getProgressValue());
        gameSnapshot.setLastModifiedTimestamp(metadata.getLastModifiedTimestamp());
        gameSnapshot.setHasChangePending(metadata.hasChangePending());
        return gameSnapshot;
    }
}
