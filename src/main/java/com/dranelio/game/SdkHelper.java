/*
 * Connects a game host to a platform SDK (the SFPlatform calls), Google Play Games, Play in-app
 * review, Firebase and ad-revenue tracking. Requests arrive as JSON strings on the public
 * interface methods, and results go back as script-call strings such as
 * JavaBack.backLoginRet("SfSdk","1","...") handed to Junction.setCallback. init must run first,
 * because it stores the activity in a static field that the SDK, Firebase and snapshot calls use
 * as their Activity or Context. SDK init then starts login, and login, payment and cloud-save
 * methods need the static user that the login callbacks set. Some of the SDK and Firebase work
 * runs on threads started here, and the flags below keep those calls from overlapping or
 * repeating.
 */
package com.dranelio.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.thinkingdata.analytics.TDAnalytics;

import com.common.box.Junction;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.sf.sdk.SFGameService;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.data.SFGameSnapshot;
import com.sf.sdk.data.SFLeaderboard;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFSnapshotMetadata;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.service.AppExecutors;
import com.utils.AdRevenueUtil;
import com.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance implements ISdkHelp, but several fields are static and so are shared by every
 * instance: the activity, the current user, the cached cloud-save text and the Play Games sign-in
 * flag.
 */
public class SdkHelper implements ISdkHelp {
    /**
     * Set to true only after Play Games sign-in and the current-player lookup both succeed.
     * signInFailed clears it.
     */
    private static boolean isGoogleGameAuthenticated;
    /**
     * Stays null until initFirebaseRemoteConfig assigns it on its background thread, so
     * getRemoteConfig returns "" before that point.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * Editor for the running ad-revenue total. It is created together with taichiPref on the first
     * ad-paid call, and the AdMob and AppLovin paths share it.
     */
    private SharedPreferences.Editor taichiSharedPreferencesEditor;
    /**
     * The private "TaichiTroasCache" preferences file (mode 0 is MODE_PRIVATE). It holds one float
     * under a key of the same name, which is the unreported revenue carried between impressions.
     */
    private SharedPreferences taichiPref;
    /**
     * Static and set by init. Any method that reaches it before init runs gets null.
     */
    static MainActivity activity;
    /**
     * Written in the SDK's onInitSuccess callback. volatile makes that write visible to isInit on
     * any thread. It stays false after onInitFailed, so login stays blocked.
     */
    public volatile boolean initialized = false;
    /**
     * Blocks a second SDK login request while one is pending. Both login-result callbacks reset it
     * so that login can be retried.
     */
    public boolean isLogining = false;
    /**
     * One-way latch: queryLocaleCurrency registers its listener at most once per instance, however
     * many logins or product queries call it.
     */
    private boolean isQueryLocaleCurrency = false;
    /**
     * Null means nobody is logged in. Login and link success set it, logout and account deletion
     * clear it, and pay and snapshot methods check it before doing any work.
     */
    private static SFUser mUser;
    /**
     * Text of the last cloud save read from the server. It is "" at start, after a delete, and
     * after a read that fails with code 1050.
     */
    private static String serverCloudData = "";
    /**
     * Set before the read thread starts, so a second readServerSnapshot call that arrives before
     * the first finishes is only logged. Both read callbacks clear it.
     */
    public boolean isReadingServerCloudData = false;

    /**
     * The single exit point for results to the game host. Each builder below passes its finished
     * call string here.
     */
    private void CallbackToUnity(String str) {
        Junction.setCallback(str);
    }

    /**
     * Produces, for example, JavaBack.backWriteSnapshotData("SfSdk","1","<name>"). The status and
     * message are placed between the quotes exactly as given.
     */
    private void backWriteSnapshotData(String str, String str2) {
        CallbackToUnity("JavaBack.backWriteSnapshotData(\"SfSdk\",\"" + str + "\",\"" + str2 + "\");");
    }

    /**
     * Same shape as the write reply. The status is "1" or "-1" and the message is the SDK's reply
     * text.
     */
    private void backDeleteSnapshotData(String str, String str2) {
        CallbackToUnity("JavaBack.backDeleteSnapshotData(\"SfSdk\",\"" + str + "\",\"" + str2 + "\");");
    }

    /**
     * Sends nothing at all when no user is set. Otherwise it sends status "1" with the user JSON
     * from getUserDataString.
     */
    private void callbackLoginSuccss() {
        if (mUser == null) {
            return;
        }
        CallbackToUnity("JavaBack.backLoginRet(\"SfSdk\",\"1\",\"" + getUserDataString() + "\");");
    }

    /**
     * true becomes "1" and false becomes "-1". The current serverCloudData is sent either way, so
     * a failed read still carries whatever was cached before.
     */
    private void callbackServerCloudData(boolean z) {
        CallbackToUnity("JavaBack.backReadSnapshotData(\"SfSdk\",\"" + (z ? "1" : "-1") + "\",\"" + serverCloudData + "\");");
    }

    /**
     * Play Games sign-in. A quiet isAuthenticated check runs on a worker thread, and only if it
     * fails does an interactive signIn start. The result is handled on the main thread, where the
     * current player is then fetched. Only a loaded player sets the authenticated flag; every
     * other path calls signInFailedStatic.
     */
    private static void signIn() {
        activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                final GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(SdkHelper.activity);
                gamesSignInClient.isAuthenticated().continueWithTask(AppExecutors.workerThread(), new Continuation<AuthenticationResult, Task<AuthenticationResult>>() {
                    @Override // com.google.android.gms.tasks.Continuation
                    public Task<AuthenticationResult> then(Task<AuthenticationResult> task) throws Exception {
                        // Already authenticated: the existing result is wrapped in a completed
                        // task so that the next stage receives the same Task type an interactive
                        // sign-in would return.
                        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                            TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                            taskCompletionSource.setResult(task.getResult());
                            return taskCompletionSource.getTask();
                        }
                        CommonUtils.printLog("=========gamesSignInClient.signIn:");
                        return gamesSignInClient.signIn();
                    }
                }).addOnCompleteListener(AppExecutors.mainThread(), new OnCompleteListener<AuthenticationResult>() {
                    @Override // com.google.android.gms.tasks.OnCompleteListener
                    public void onComplete(Task<AuthenticationResult> task) {
                        // The interactive path can also end unsuccessful or unauthenticated, and
                        // both of those count as failure here.
                        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                            PlayGames.getPlayersClient(SdkHelper.activity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                                @Override // com.google.android.gms.tasks.OnCompleteListener
                                public void onComplete(Task<Player> task2) {
                                    // A null player counts as failure, as does any exception
                                    // thrown while reading its fields. The two log lines only
                                    // print the id and display name.
                                    if (task2.isSuccessful() && task2.getResult() != null) {
                                        try {
                                            String playerId = task2.getResult().getPlayerId();
                                            String displayName = task2.getResult().getDisplayName();
                                            CommonUtils.printLog("==========google game play isAuthenticated YES:" + playerId);
                                            CommonUtils.printLog("==========google game play isAuthenticated YES:" + displayName);
                                            SdkHelper.setGoogleGameAuthenticated();
                                        } catch (Exception unused) {
                                            SdkHelper.signInFailedStatic();
                                        }
                                    } else {
                                        CommonUtils.printLog("==========google game play onLoginFailed:" + task2);
                                        SdkHelper.signInFailedStatic();
                                    }
                                }
                            });
                        } else {
                            CommonUtils.printLog("==========google game play isAuthenticated No!");
                            SdkHelper.signInFailedStatic();
                        }
                    }
                });
            }
        });
    }

    /**
     * Listener targets for the review tasks in launchReviewFlow and showGooglePlayReview. They
     * only write to the log and do not notify the game.
     */
    public static void logReviewLaunchSuccess(Void r1) {
        CommonUtils.printLog("启动应用内评价弹窗成功 ");
    }

    public static void logReviewFlowComplete(Task task) {
        CommonUtils.printLog("应用内评价完成 ");
    }

    public static void logReviewCanceled() {
        CommonUtils.printLog("启动应用内评价弹窗取消 ");
    }

    public static void logReviewLaunchFailure(Exception exc) {
        CommonUtils.printLog("启动应用内评价弹窗失败 " + exc);
    }

    public static void logReviewRequestFailure(Exception exc) {
        CommonUtils.printLog("requestReviewFlow failed: ");
    }

    /**
     * Creates and fetches Remote Config on a new thread, so init does not wait for the network.
     */
    public void initFirebaseRemoteConfig() {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                try {
                    SdkHelper.this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    // 28800 seconds is 8 hours. Under this setting, fetches within that window of
                    // the last successful one are served from the cache instead of the server.
                    FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(28800L).build();
                    FirebaseRemoteConfig firebaseRemoteConfig = SdkHelper.this.mFirebaseRemoteConfig;
                    firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
                    // The activity-scoped overload removes this listener when the activity stops,
                    // so a fetch that finishes after that sends no callback.
                    SdkHelper.this.mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(SdkHelper.activity, new OnCompleteListener<Boolean>() {
                        @Override // com.google.android.gms.tasks.OnCompleteListener
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                CommonUtils.printLog("===Remot Config params updated: " + task.getResult());
                            } else {
                                CommonUtils.printLog("===Remot Config params failed: ");
                            }
                            // Sends status "1" whether the fetch succeeded or failed. The game
                            // learns only that the attempt ended and reads the values afterwards
                            // through getRemoteConfig.
                            SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backRemotConfigFetch(\"SfSdk\",\"1\",\"\");");
                        }
                    });
                } catch (Exception e) {
                    // If getInstance throws here, the field stays null and no backRemotConfigFetch
                    // reply is sent.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Marks all four Firebase consent types as granted and passes the EnumMap to setConsent.
     */
    private void initConsent() {
        EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> enumMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        FirebaseAnalytics.ConsentStatus consentStatus = FirebaseAnalytics.ConsentStatus.GRANTED;
        enumMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consentStatus);
        enumMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consentStatus);
        enumMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consentStatus);
        enumMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentStatus);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Consent bundle for the measurement service: ordinal 0 is granted, 1 is denied
        Bundle bundle = new Bundle();
        // Each of the four blocks maps one status to its bundle key. A null status, or an ordinal
        // other than 0 or 1, adds no key.
        FirebaseAnalytics.ConsentStatus adStorage = enumMap.get(FirebaseAnalytics.ConsentType.AD_STORAGE);
        if (adStorage != null) {
            int ordinal = adStorage.ordinal();
            if (ordinal == 0) {
                bundle.putString("ad_storage", "granted");
            } else if (ordinal == 1) {
                bundle.putString("ad_storage", "denied");
            }
        }
        FirebaseAnalytics.ConsentStatus analyticsStorage = enumMap.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE);
        if (analyticsStorage != null) {
            int ordinal = analyticsStorage.ordinal();
            if (ordinal == 0) {
                bundle.putString("analytics_storage", "granted");
            } else if (ordinal == 1) {
                bundle.putString("analytics_storage", "denied");
            }
        }
        FirebaseAnalytics.ConsentStatus adUserData = enumMap.get(FirebaseAnalytics.ConsentType.AD_USER_DATA);
        if (adUserData != null) {
            int ordinal = adUserData.ordinal();
            if (ordinal == 0) {
                bundle.putString("ad_user_data", "granted");
            } else if (ordinal == 1) {
                bundle.putString("ad_user_data", "denied");
            }
        }
        FirebaseAnalytics.ConsentStatus adPersonalization = enumMap.get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION);
        if (adPersonalization != null) {
            int ordinal = adPersonalization.ordinal();
            if (ordinal == 0) {
                bundle.putString("ad_personalization", "granted");
            } else if (ordinal == 1) {
                bundle.putString("ad_personalization", "denied");
            }
        }
        firebaseAnalytics.setConsent(enumMap);
    }

    /**
     * Builds the login reply payload. uid fills both "uid" and "uuid", and roleID comes from
     * getRoleID, so it follows the account-type rule there. A JSONException is only printed, and
     * the fields put before it are still returned.
     */
    private String getUserDataString() {
        if (mUser == null) {
            return "";
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("uid", mUser.getUid());
            jSONObject.put("uuid", mUser.getUid());
            jSONObject.put("name", mUser.getName());
            jSONObject.put("loginName", mUser.getLoginName());
            jSONObject.put("token", mUser.getToken());
            jSONObject.put("roleID", getRoleID());
            jSONObject.put("accountType", mUser.getAccountType());
            jSONObject.put("newAccount", mUser.isNewAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * Returns true only when the status is 0 (ConnectionResult.SUCCESS). Any other status returns
     * false. For a user-resolvable error, an error dialog is also shown first.
     */
    public static boolean checkGooglePlayServices(@NonNull final Activity activity) {
        final int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplication());
        if (isGooglePlayServicesAvailable == 0) {
            return true;
        }
        if (GoogleApiAvailability.getInstance().isUserResolvableError(isGooglePlayServicesAvailable)) {
            // The dialog is posted to the main thread, so this method can be called from any
            // thread. The number 100001 is passed through as the dialog's request code.
            AppExecutors.executeOnMainThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, isGooglePlayServicesAvailable, 100001);
                    if (errorDialog != null) {
                        // The dialog can be dismissed with back but not by tapping outside it.
                        errorDialog.setCancelable(true);
                        errorDialog.setCanceledOnTouchOutside(false);
                        errorDialog.show();
                    }
                }
            });
            return false;
        }
        return false;
    }

    /**
     * Stops silently when Play services are unavailable. Any exception from the check or from
     * starting sign-in is only printed, so callers get no failure signal.
     */
    private static void checkSignInGamePlay() {
        try {
            if (!checkGooglePlayServices(activity)) {
                return;
            }
            CommonUtils.printLog("Google Play Games sign-in called.");
            signIn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the FCM registration token from a new thread. The result, or the reason it failed,
     * is only logged and is not passed to the game.
     */
    private void getFcmToken() {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                Task<String> task = FirebaseMessaging.getInstance().getToken();
                task.addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override // com.google.android.gms.tasks.OnCompleteListener
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            CommonUtils.printLog("Fetching FCM registration token failed:" + task.getException());
                            return;
                        }
                        CommonUtils.printLog("getFcmToken=" + task.getResult());
                    }
                });
            }
        }.start();
    }

    /**
     * Remote Config runs on its own thread and may finish after the crash keys and consent below
     * have been set.
     */
    private void initFirebase() {
        initFirebaseRemoteConfig();
        initFirebaseCrash();
        initConsent();
    }

    /**
     * Crashlytics custom keys are set only when a FirebaseApp can be obtained.
     */
    private void initFirebaseCrash() {
        if (!isFirebaseInitialized()) {
            return;
        }
        setFirebaseWebViewCustomKey();
        setChromeInstalledAndVersionGreaterCustomKey();
    }

    /**
     * FirebaseApp.initializeApp returns the existing default app if there is one, or null when no
     * default options can be loaded. So this check also initializes Firebase on first use.
     */
    public boolean isFirebaseInitialized() {
        return FirebaseApp.initializeApp(activity) != null;
    }

    /**
     * A missing Chrome package is caught and logged, and then no key is set. Otherwise the
     * installed versionName becomes the "chromeVersion" key.
     */
    private void setChromeInstalledAndVersionGreaterCustomKey() {
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo("com.android.chrome", 0);
        } catch (PackageManager.NameNotFoundException unused) {
            CommonUtils.printLog("Chrome=Fail!!!");
            packageInfo = null;
        }
        if (packageInfo != null) {
            CommonUtils.printLog("Chrome=" + packageInfo.versionName);
            FirebaseCrashlytics.getInstance().setCustomKey("chromeVersion", packageInfo.versionName);
        }
    }

    private void setFirebaseSoundCardInfo(Context context) {
        // getDevices(2) lists output devices (GET_DEVICES_OUTPUTS), and type 2 is
        // TYPE_BUILTIN_SPEAKER. With several built-in speakers, each one overwrites the same key,
        // so the last one listed wins.
        for (AudioDeviceInfo audioDeviceInfo : ((AudioManager) context.getSystemService("audio")).getDevices(2)) {
            if (audioDeviceInfo.getType() == 2) {
                String charSequence = audioDeviceInfo.getProductName().toString();
                int id = audioDeviceInfo.getId();
                // The value joins the product name and device id with an underscore, for example a
                // name "Speaker" with id 3 gives "Speaker_3".
                FirebaseCrashlytics.getInstance().setCustomKey("soundCardNameId", charSequence + "_" + id);
            }
        }
    }

    /**
     * getCurrentWebViewPackage exists from API 26. On older systems, or when it returns null, no
     * "webViewVersion" key is set.
     */
    private void setFirebaseWebViewCustomKey() {
        String str;
        if (Build.VERSION.SDK_INT >= 26) {
            PackageInfo currentWebViewPackage = WebView.getCurrentWebViewPackage();
            if (currentWebViewPackage == null) {
                return;
            }
            str = currentWebViewPackage.versionName;
        } else {
            str = "";
        }
        CommonUtils.printLog("webViewVersion=" + str);
        if (!str.isEmpty()) {
            FirebaseCrashlytics.getInstance().setCustomKey("webViewVersion", str);
        }
    }

    /**
     * Does nothing unless GameConfig.isDebug is set. The toast is posted to the UI thread with
     * duration 1 (LENGTH_LONG), and null or empty text is skipped inside the runnable.
     */
    private static void showToastDebug(final String str) {
        if (GameConfig.isDebug) {
            activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    Toast.makeText(SdkHelper.activity, str, 1).show();
                }
            });
        }
    }

    /**
     * Called from any failed step of the sign-in chain, so a sign-in that fails after an earlier
     * success clears the flag again.
     */
    private static void signInFailed() {
        isGoogleGameAuthenticated = false;
        CommonUtils.printLog("==========google game play isAuthenticated No!");
    }

    private void updateUser(SFUser sFUser) {
        mUser = sFUser;
    }

    /**
     * Static forwarders. Each one passes its arguments to the matching private method of the given
     * instance; they are called from the anonymous listener classes in this class.
     */
    public static void callbackDeleteSnapshotData(SdkHelper sdkHelper, String str, String str2) {
        sdkHelper.backDeleteSnapshotData(str, str2);
    }

    public static void callbackLoginSuccess(SdkHelper sdkHelper) {
        sdkHelper.callbackLoginSuccss();
    }

    public static void callbackServerCloudDataStatus(SdkHelper sdkHelper, boolean z) {
        sdkHelper.callbackServerCloudData(z);
    }

    public static void callbackWriteSnapshotData(SdkHelper sdkHelper, String str, String str2) {
        sdkHelper.backWriteSnapshotData(str, str2);
    }

    /**
     * Returns the shared static user, which is null while logged out.
     */
    public static SFUser getUser() {
        return mUser;
    }

    /**
     * Returns the cached cloud-save text. It is "" until a read succeeds.
     */
    public static String getServerCloudData() {
        return serverCloudData;
    }

    public static void launchReviewFlow(ReviewManager reviewManager, final Activity activity, final ReviewInfo reviewInfo) {
        CommonUtils.printLog("inAppReviews Connection success " + reviewInfo);
        Task<Void> task = reviewManager.launchReviewFlow(activity, reviewInfo);
        task.addOnFailureListener(SdkHelper::logReviewLaunchFailure);
        task.addOnSuccessListener(SdkHelper::logReviewLaunchSuccess);
        task.addOnCanceledListener(SdkHelper::logReviewCanceled);
        task.addOnCompleteListener(SdkHelper::logReviewFlowComplete);
    }

    public static void sendCallbackToUnity(SdkHelper sdkHelper, String str) {
        sdkHelper.CallbackToUnity(str);
    }

    /**
     * Called only after the current player has loaded.
     */
    public static void setGoogleGameAuthenticated() {
        isGoogleGameAuthenticated = true;
    }

    /**
     * Replaces the shared cache that callbackServerCloudData sends.
     */
    public static void setServerCloudData(String str) {
        serverCloudData = str;
    }

    public static void showToastDebugStatic(String str) {
        showToastDebug(str);
    }

    public static void signInFailedStatic() {
        signInFailed();
    }

    /**
     * Gives access to the Remote Config instance of the given helper, which may still be null.
     */
    public static FirebaseRemoteConfig getFirebaseRemoteConfig(SdkHelper sdkHelper) {
        return sdkHelper.mFirebaseRemoteConfig;
    }

    public static void setFirebaseRemoteConfig(SdkHelper sdkHelper, FirebaseRemoteConfig firebaseRemoteConfig) {
        sdkHelper.mFirebaseRemoteConfig = firebaseRemoteConfig;
    }

    /**
     * Forwards to getLeaderboardPlayerInfo so the leaderboard listeners can turn each entry into
     * JSON.
     */
    public static JSONObject getLeaderboardPlayerInfoStatic(SdkHelper sdkHelper, SFLeaderboard sFLeaderboard) throws JSONException {
        return sdkHelper.getLeaderboardPlayerInfo(sFLeaderboard);
    }

    /**
     * Replaces the static user. Passing null logs the user out locally but sends nothing to the
     * game.
     */
    public static void updateUserStatic(SdkHelper sdkHelper, SFUser sFUser) {
        sdkHelper.updateUser(sFUser);
    }

    public void SetFirebaseUserId() {
    }

    /**
     * Handles one paid AdMob impression. It always sends an Ad_Impression_Revenue event and adds
     * the revenue to the stored running total. Once that total reaches 0.01, it sends
     * Total_Ads_Revenue_001 to Firebase and AppsFlyer and resets the total to zero.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void admobOnAdPaid(String str) throws JSONException {
        // Opens the shared preferences file on the first call of either ad-paid method. Both
        // methods reuse the same fields afterwards.
        if (this.taichiPref == null) {
            SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("TaichiTroasCache", 0);
            this.taichiPref = sharedPreferences;
            this.taichiSharedPreferencesEditor = sharedPreferences.edit();
        }
        // Each get call requires its key. A missing or mistyped key throws JSONException to the
        // caller before any event is sent or any total is changed.
        JSONObject jSONObject = new JSONObject(str);
        String string = jSONObject.getString("precision");
        double d = jSONObject.getDouble("revenue");
        jSONObject.getString("currencyCode");
        String string3 = jSONObject.getString("adUnitId");
        String string4 = jSONObject.getString("adType");
        String string5 = jSONObject.getString("network");
        CommonUtils.printLog("adMobOnAdPaid=" + str);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("value", Double.valueOf(d));
        hashMap.put("currency", "USD");
        // Maps the precision string to the event's precisionType. Any value outside the four
        // listed becomes "Invalid".
        switch (string) {
            case "undefined":
                hashMap.put("precisionType", "UNKNOWN");
                break;
            case "estimated":
                hashMap.put("precisionType", "ESTIMATED");
                break;
            case "exact":
                hashMap.put("precisionType", "PRECISE");
                break;
            case "publisher_defined":
                hashMap.put("precisionType", "PUBLISHER_PROVIDED");
                break;
            default:
                hashMap.put("precisionType", "Invalid");
                break;
        }
        SFPlatform.getInstance().trackEvent("Firebase", "Ad_Impression_Revenue", hashMap);
        // Running total example: a stored 0.004 plus revenue 0.003 gives about 0.007, which is
        // below 0.01, so it is saved. A later 0.005 brings the total to about 0.012, which is then
        // reported. The arithmetic is in double and then narrowed to float.
        float f = (float) (this.taichiPref.getFloat("TaichiTroasCache", 0.0f) + d);
        if (f >= 0.01d) {
            // ad_source, ad_format and ad_unit_name come only from the impression that crossed the
            // threshold, even though the value includes earlier impressions.
            HashMap totalRevenueMap = new HashMap();
            totalRevenueMap.put("ad_platform", "Admob");
            totalRevenueMap.put("ad_source", string5);
            totalRevenueMap.put("ad_format", string4);
            totalRevenueMap.put("ad_unit_name", string3);
            totalRevenueMap.put("value", Float.valueOf(f));
            totalRevenueMap.put("currency", "USD");
            SFPlatform.getInstance().trackEvent("Firebase", "Total_Ads_Revenue_001", totalRevenueMap);
            SFPlatform.getInstance().trackEvent("AppsFlyer", "Total_Ads_Revenue_001", null);
            // Resetting to zero after reporting means each 0.01-or-more block is reported once.
            // Any excess above the threshold goes into the reported value rather than being
            // carried forward.
            this.taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0.0f);
        } else {
            this.taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", f);
        }
        // apply writes the preferences asynchronously. The in-memory value changes at once, so the
        // next impression sees it.
        this.taichiSharedPreferencesEditor.apply();
        // The helper receives the raw impression JSON and revenue, and is told "Admob" with the
        // flag false.
        AdRevenueUtil.logAdRevenue(jSONObject, d, "Admob", false);
    }

    /**
     * Same flow as admobOnAdPaid, but it reads "applovinPrecision" and "applovinRevenue", labels
     * events "Applovin" and passes true to AdRevenueUtil. It uses the same stored total, so
     * revenue from both networks adds up toward one threshold.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void applovinOnAdPaid(String str) throws JSONException {
        SharedPreferences sharedPreferences = this.taichiPref;
        if (sharedPreferences == null) {
            SharedPreferences sharedPreferences2 = activity.getApplicationContext().getSharedPreferences("TaichiTroasCache", 0);
            this.taichiPref = sharedPreferences2;
            this.taichiSharedPreferencesEditor = sharedPreferences2.edit();
        }
        JSONObject jSONObject = new JSONObject(str);
        String string = jSONObject.getString("applovinPrecision");
        double d = jSONObject.getDouble("applovinRevenue");
        String string2 = jSONObject.getString("currencyCode");
        String string3 = jSONObject.getString("adUnitId");
        String string4 = jSONObject.getString("adType");
        String string5 = jSONObject.getString("network");
        CommonUtils.printLog("applovinOnAdPaid=" + string + "," + d + "," + string2);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("value", Double.valueOf(d));
        hashMap.put("currency", "USD");
        switch (string) {
            case "undefined":
                hashMap.put("precisionType", "UNKNOWN");
                break;
            case "estimated":
                hashMap.put("precisionType", "ESTIMATED");
                break;
            case "exact":
                hashMap.put("precisionType", "PRECISE");
                break;
            case "publisher_defined":
                hashMap.put("precisionType", "PUBLISHER_PROVIDED");
                break;
            default:
                hashMap.put("precisionType", "Invalid");
                break;
        }
        SFPlatform.getInstance().trackEvent("Firebase", "Ad_Impression_Revenue", hashMap);
        float f = (float) (this.taichiPref.getFloat("TaichiTroasCache", 0.0f) + d);
        if (f >= 0.01d) {
            HashMap totalRevenueMap = new HashMap();
            totalRevenueMap.put("ad_platform", "Applovin");
            totalRevenueMap.put("ad_source", string5);
            totalRevenueMap.put("ad_format", string4);
            totalRevenueMap.put("ad_unit_name", string3);
            totalRevenueMap.put("value", Float.valueOf(f));
            totalRevenueMap.put("currency", "USD");
            SFPlatform.getInstance().trackEvent("Firebase", "Total_Ads_Revenue_001", totalRevenueMap);
            SFPlatform.getInstance().trackEvent("AppsFlyer", "Total_Ads_Revenue_001", null);
            this.taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0.0f);
        } else {
            this.taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", f);
        }
        this.taichiSharedPreferencesEditor.apply();
        AdRevenueUtil.logAdRevenue(jSONObject, d, "Applovin", true);
    }

    @Override // com.dranelio.game.ISdkHelp
    public void clearDeepLinkValueStr(String str) {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void community() {
    }

    /**
     * Does nothing before init has stored the activity. The SDK's onDeleted callback later reports
     * the result and clears the user.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void deleteAccount() {
        if (activity != null) {
            SFPlatform.getInstance().deleteAccount(activity);
        }
    }

    /**
     * Deletes the server cloud save stored under getSnapKey. When no user is logged in it returns
     * without sending any reply.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void deleteServerSnapshot() {
        if (mUser == null) {
            return;
        }
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                // The SDK request is started from a new thread, and its reply comes back through
                // the listener below.
                SFPlatform.getInstance().getGameService(SdkHelper.activity).deleteSnapshot(SdkHelper.this.getSnapKey(), true, new SFRequestResultListener<String>() {
                    @Override // com.sf.sdk.SFRequestResultListener
                    public void onFailed(int i, String str) {
                        CommonUtils.printLog("=========deleteServerSnapshot onFailed：" + str);
                        SdkHelper.callbackDeleteSnapshotData(SdkHelper.this, "-1", str);
                    }

                    @Override // com.sf.sdk.SFRequestResultListener
                    public void onSuccess(String str) {
                        CommonUtils.printLog("=========deleteServerSnapshot onSuccess：" + str);
                        // Clears the cache first so that a later read-status reply cannot send the
                        // deleted save.
                        SdkHelper.setServerCloudData("");
                        SdkHelper.callbackDeleteSnapshotData(SdkHelper.this, "1", str);
                    }
                });
            }
        }.start();
    }

    /**
     * Starts a purchase through the SDK. The outcome comes back through onPaymentSuccess or
     * onPaymentFailed in initSDK, not from this method.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void doSdkPay(String str) throws JSONException {
        // Without a user, the purchase request is dropped and login is attempted instead. That
        // login itself does nothing before init or while another login is pending, so the game
        // must call pay again.
        if (mUser == null) {
            login();
            return;
        }
        JSONObject jSONObject = new JSONObject(str);
        // All thirteen keys must be present, including the role and VIP fields that are read but
        // not copied into the order. A missing key throws JSONException before any order is built.
        String string = jSONObject.getString("cpOrderID");
        String string2 = jSONObject.getString("productId");
        String string3 = jSONObject.getString("productName");
        String string4 = jSONObject.getString("productDesc");
        String string5 = jSONObject.getString("productPrize");
        String string6 = jSONObject.getString("payNotifyUrl");
        String string7 = jSONObject.getString("serverID");
        String string8 = jSONObject.getString("serverName");
        jSONObject.getString("roleID");
        jSONObject.getString("roleName");
        jSONObject.getString("roleLevel");
        jSONObject.getString("vipLevel");
        String string9 = jSONObject.getString("extra");
        if (GameConfig.isDebug) {
            StringBuilder builder = new StringBuilder("Unity DoSdkPay=").append(string2).append("   ").append(string3).append("   ");
            builder.append(string4).append("   ").append(string5).append("  ");
            builder.append(string).append("   ").append(string6).append("  ");
            builder.append(str);
            CommonUtils.printLog(builder.toString());
        }
        SFOrder sFOrder = new SFOrder();
        sFOrder.setProductID(string2);
        sFOrder.setProductName(string3);
        sFOrder.setProductDesc(string4);
        sFOrder.setServerID(string7);
        sFOrder.setServerName(string8);
        // The order's role id and name come from the logged-in user, not from the request. Role
        // and VIP levels are fixed to "0" and the currency label to "USD".
        sFOrder.setRoleID(mUser.getUid());
        sFOrder.setRoleName(mUser.getName());
        sFOrder.setRoleLevel("0");
        sFOrder.setVipLevel("0");
        sFOrder.setPrice(string5);
        sFOrder.setCurrency("USD");
        sFOrder.setCpOrderID(string);
        sFOrder.setExtra(string9);
        sFOrder.setPayNotifyUrl(string6);
        SFPlatform.getInstance().pay(activity, sFOrder);
    }

    /**
     * Copies each top-level JSON key into a Crashlytics custom key. Values are stored as their
     * toString text; for example {"level":5,"mode":"hard"} sets level="5" and mode="hard", and a
     * nested object is stored as its JSON text.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void firebaseCrashCustomKey(String str) throws JSONException {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        JSONObject jSONObject = new JSONObject(str);
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String valueOf = String.valueOf(keys.next());
            firebaseCrashlytics.setCustomKey(valueOf, jSONObject.get(valueOf).toString());
        }
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getAppsflyerID() {
        return "";
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getBackFirebaseToken() {
        return "";
    }

    /**
     * Prefers the SDK's device id. A null or empty id falls back to getDeviceID_build, and any
     * Throwable along the way gives "".
     */
    public String getDeviceID() {
        try {
            String deviceID = SFPlatform.getInstance().getDeviceID();
            if (!TextUtils.isEmpty(deviceID)) {
                return deviceID;
            }
            return getDeviceID_build();
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Builds a seed from "35" plus one digit for each of 13 Build fields, each digit being the
     * field's length mod 10. For example, a BOARD of 12 characters adds the digit 2, so the seed
     * is always 15 characters long.
     */
    public String getDeviceID_build() {
        StringBuilder sb = new StringBuilder();
        sb.append("35");
        sb.append(Build.BOARD.length() % 10);
        sb.append(Build.BRAND.length() % 10);
        sb.append(Build.CPU_ABI.length() % 10);
        sb.append(Build.DEVICE.length() % 10);
        sb.append(Build.DISPLAY.length() % 10);
        sb.append(Build.HOST.length() % 10);
        sb.append(Build.ID.length() % 10);
        sb.append(Build.MANUFACTURER.length() % 10);
        sb.append(Build.MODEL.length() % 10);
        sb.append(Build.PRODUCT.length() % 10);
        sb.append(Build.TAGS.length() % 10);
        sb.append(Build.TYPE.length() % 10);
        sb.append(Build.USER.length() % 10);
        String seed = sb.toString();
        try {
            // The seed's hashCode, sign-extended to long, becomes the UUID's high half. The low
            // half is the hashCode of Build.SERIAL, which is read by reflection. If reading it
            // fails, a fixed constant takes its place, so the result still depends only on the
            // seed.
            return new UUID(seed.hashCode(), Build.class.getField("SERIAL").get(null).toString().hashCode()).toString();
        } catch (Exception unused) {
            return new UUID(seed.hashCode(), -905839116).toString();
        }
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getGameServerDomainWhenOtherError(String str) {
        return "";
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getGameServerIpWhenSSLError(String str) {
        return "";
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getGameServerIpWhenUnknownHost(String str) {
        return "";
    }

    /**
     * Requests one leaderboard entry for "leaderboardId". Failures are only logged and no reply
     * reaches the game. On success, a single player object is sent through backRankUserInfo.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void getLeaderboard(String str) throws JSONException {
        SFPlatform.getInstance().getGameService(activity).getLeaderboard(new JSONObject(str).getString("leaderboardId"), new SFRequestResultListener<SFLeaderboard>() {
            @Override // com.sf.sdk.SFRequestResultListener
            public void onFailed(int i, String str2) {
                CommonUtils.printLog("getLeaderboard=" + i + "message=" + str2);
            }

            @Override // com.sf.sdk.SFRequestResultListener
            public void onSuccess(SFLeaderboard sFLeaderboard) {
                try {
                    JSONObject leaderboardPlayerInfoStatic = SdkHelper.getLeaderboardPlayerInfoStatic(SdkHelper.this, sFLeaderboard);
                    SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backRankUserInfo(\"SfSdk\",\"1\",\"" + leaderboardPlayerInfoStatic.toString() + "\");");
                } catch (JSONException e) {
                    // A JSON failure inside the success listener is rethrown unchecked on the
                    // thread that delivers the callback.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Copies the seven SFLeaderboard fields into one JSON object. The same shape is used for
     * single entries and for list items.
     */
    private JSONObject getLeaderboardPlayerInfo(SFLeaderboard sFLeaderboard) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("playerId", sFLeaderboard.getPlayerId());
        jSONObject.put("playerName", sFLeaderboard.getPlayerName());
        jSONObject.put("pictureUrl", sFLeaderboard.getPictureUrl());
        jSONObject.put("leaderboardId", sFLeaderboard.getLeaderboardId());
        jSONObject.put("score", sFLeaderboard.getScore());
        jSONObject.put("rank", sFLeaderboard.getRank());
        jSONObject.put("extra", sFLeaderboard.getExtra());
        return jSONObject;
    }

    @Override // com.dranelio.game.ISdkHelp
    public void getLeaderboards(String str) throws JSONException {
        // Passes 100 and a value that changes once every 180 seconds. For example, 1,800,000,000
        // ms gives 1,800,000 s, and 1,800,000 / 180 gives 10,000, which stays the same until the
        // next 180-second step.
        SFPlatform.getInstance().getGameService(activity).getLeaderboards(new JSONObject(str).getString("leaderboardId"), 100, (System.currentTimeMillis() / 1000) / 180, new SFRequestResultListener<List<SFLeaderboard>>() {
            @Override // com.sf.sdk.SFRequestResultListener
            public void onFailed(int i, String str2) {
                CommonUtils.printLog("getLeaderboards=" + i + "message=" + str2);
            }

            @Override // com.sf.sdk.SFRequestResultListener
            public void onSuccess(List<SFLeaderboard> list) {
                JSONArray jSONArray = new JSONArray();
                // A null or empty list still produces a reply, with an empty "jsonArray".
                if (list != null && !list.isEmpty()) {
                    int size = list.size();
                    // At most the first 10 entries are sent, whatever the list size.
                    if (10 < size) {
                        size = 10;
                    }
                    for (int i2 = 0; i2 < size; i2++) {
                        try {
                            jSONArray.put(SdkHelper.getLeaderboardPlayerInfoStatic(SdkHelper.this, list.get(i2)));
                        } catch (JSONException e2) {
                            throw new RuntimeException(e2);
                        }
                    }
                }
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("jsonArray", jSONArray);
                } catch (JSONException e3) {
                    throw new RuntimeException(e3);
                }
                SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backRankListData(\"SfSdk\",\"1\",\"" + jSONObject.toString() + "\");");
            }
        });
    }

    @Override // com.dranelio.game.ISdkHelp
    public void getLinkState() {
    }

    /**
     * Returns "" until the Remote Config instance has been assigned. After that, it returns the
     * library's active string for the key, which is itself "" for a key with no value.
     */
    @Override // com.dranelio.game.ISdkHelp
    public String getRemoteConfig(String str) {
        if (this.mFirebaseRemoteConfig != null) {
            String value = this.mFirebaseRemoteConfig.getString(str);
            CommonUtils.printLog("remoteconfig=" + value);
            return value;
        }
        return "";
    }

    /**
     * Uses the SDK device id by default. A logged-in user whose account type is not 1 uses their
     * uid instead, so both the save key and the login payload follow this choice.
     */
    @Override // com.dranelio.game.ISdkHelp
    public String getRoleID() {
        String deviceID = SFPlatform.getInstance().getDeviceID();
        SFUser sFUser = mUser;
        if (sFUser != null && sFUser.getAccountType() != 1) {
            deviceID = mUser.getUid();
        }
        CommonUtils.printLog("=====getRoleID=" + deviceID);
        return deviceID;
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getSdkDevId() {
        return getDeviceID();
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getSdkGoogleAdId() {
        return "";
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getSdkUid() {
        SFUser sFUser = mUser;
        return sFUser != null ? sFUser.getUid() : "";
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getSdkVer() {
        return "";
    }

    @Override // com.dranelio.game.ISdkHelp
    public String getShuShuId() {
        return "";
    }

    /**
     * With nobody logged in this returns "". Otherwise it returns the same value as getRoleID, so
     * the cloud-save key changes with the account type.
     */
    public String getSnapKey() {
        if (mUser == null) {
            return "";
        }
        return getRoleID();
    }

    /**
     * The activity must be stored before initSDK and initFirebase run, because both read it.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void init(MainActivity mainActivity) throws JSONException {
        activity = mainActivity;
        initSDK();
        initFirebase();
    }

    /**
     * initialized becomes true only inside onInitSuccess, so calls made before that callback
     * arrives pass this check and start SDK init again.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void initSDK() throws JSONException {
        if (isInit()) {
            return;
        }
        SFPlatform.getInstance().setDebugMode(GameConfig.isDebug);
        CommonUtils.printLog("init sdk");
        // SDK init is started on the UI thread. All of its results arrive later through the
        // listener below.
        activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (GameConfig.isDebug) {
                    SdkHelper.showToastDebugStatic("Debug Mode Open!");
                }
                SFPlatform.getInstance().init(SdkHelper.activity, new SFSDKListener() {
                    @Override // com.sf.sdk.SFSDKListener
                    public void onDeleted() {
                        CommonUtils.printLog("onDeleted call back");
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.onSdkDeletedAccount(\"SfSdk\",\"1\",\"\");");
                        SdkHelper.updateUserStatic(SdkHelper.this, null);
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onExitGame() {
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.onSdkExitGame(\"SfSdk\",\"1\",\"\");");
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onInitFailed(int i, String str) {
                        CommonUtils.printLog("sdk onInitFailed");
                        SdkHelper.this.showToast("Init Sdk  Failed  " + i + ":" + str);
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backSdkInitResult(\"SfSdk\",\"0\",\"\");");
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onInitSuccess() {
                        CommonUtils.printLog("sdk onInitSuccess");
                        SdkHelper.this.initialized = true;
                        try {
                            SdkHelper.activity.BuildGameLogicData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backSdkInitResult(\"SfSdk\",\"1\",\"\");");
                        SdkHelper.this.login();
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onLinkFailed(int i, String str) {
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onLinkSuccess(SFUser sFUser) {
                        SdkHelper.updateUserStatic(SdkHelper.this, sFUser);
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onLoginFailed(int i, String str) {
                        SdkHelper.this.showToast("Login Sdk  Failed\n" + i + ":" + str);
                        SdkHelper.this.isLogining = false;
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.put("code", i);
                            jSONObject.put("message", str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backLoginRet(\"SfSdk\",\"-1\",\"" + jSONObject.toString() + "\");");
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onLoginSuccess(SFUser sFUser) {
                        SdkHelper.this.showToast("Login Dranelio  Ok");
                        SdkHelper.this.isLogining = false;
                        SdkHelper.updateUserStatic(SdkHelper.this, sFUser);
                        SdkHelper.callbackLoginSuccess(SdkHelper.this);
                        SdkHelper.activity.setMaxUid(sFUser.getUid());
                        SdkHelper.this.queryLocaleCurrency();
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onLoginSuccessWaitForNetwork(SFUser sFUser) {
                        SdkHelper.this.showToast("Login Dranelio  Ok");
                        SdkHelper.this.isLogining = false;
                        SdkHelper.updateUserStatic(SdkHelper.this, sFUser);
                        SdkHelper.callbackLoginSuccess(SdkHelper.this);
                        SdkHelper.activity.setMaxUid(sFUser.getUid());
                        SdkHelper.this.queryLocaleCurrency();
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onLogout() {
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.onSdkLogoutFinshed(\"SfSdk\",\"1\",\"\");");
                        SdkHelper.updateUserStatic(SdkHelper.this, null);
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onPaymentFailed(int i, String str) {
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backPayRet(\"SfSdk\",\"-1\",\"" + str + "\");");
                    }

                    @Override // com.sf.sdk.SFSDKListener
                    public void onPaymentSuccess(SFOrder sFOrder) {
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.put("cpOrderID", sFOrder.getCpOrderID());
                            jSONObject.put("orderTime", sFOrder.getOrderTime());
                            jSONObject.put("productID", sFOrder.getProductID());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jSONObject2 = jSONObject.toString();
                        CommonUtils.printLog("onPaymentSuccess--" + jSONObject2);
                        SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backPayRet(\"SfSdk\",\"1\",\"" + jSONObject2 + "\");");
                    }
                });
            }
        });
    }

    @Override // com.dranelio.game.ISdkHelp
    public void inviteFacebookFriends(String str) throws JSONException {
    }

    @Override // com.dranelio.game.ISdkHelp
    public boolean isInit() {
        return this.initialized;
    }

    @Override // com.dranelio.game.ISdkHelp
    public void linkAccount(int i) {
    }

    /**
     * Sends an AppsFlyer event named by "sub_event". All other keys except "LogEvtName" become
     * parameters; for example {"sub_event":"buy","LogEvtName":"x","gold":10} sends "buy" with
     * {gold:10}. A missing sub_event throws JSONException, which is caught, and nothing is sent.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void logAfEvent(String str) {
        try {
            String str2 = (String) new JSONObject(str).get("sub_event");
            HashMap<String, Object> hashMap = new HashMap<>();
            // A blank sub_event keeps the parameter map empty, but the event is still sent under
            // that blank name.
            if (!str2.trim().isEmpty()) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    Iterator<String> keys = jSONObject.keys();
                    while (keys.hasNext()) {
                        String valueOf = String.valueOf(keys.next());
                        if (!valueOf.equals("LogEvtName") && !valueOf.equals("sub_event")) {
                            hashMap.put(valueOf, jSONObject.get(valueOf));
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.printLog("logAfEvent fail=" + e);
                }
            }
            SFPlatform.getInstance().trackEvent("AppsFlyer", str2, hashMap);
        } catch (JSONException unused) {
        }
    }

    @Override // com.dranelio.game.ISdkHelp
    public void logEvent(String str) {
        CommonUtils.printLog("===sdk logEvent: " + str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            String str2 = (String) jSONObject.get("sub_event");
            int i = jSONObject.getInt("eventType");
            HashMap<String, Object> hashMap = new HashMap<>();
            // Parameters leave out "LogEvtName", "sub_event" and "eventType". For example
            // {"sub_event":"level_up","eventType":5,"level":3} sends level_up with {level:3} to
            // both Firebase and AppsFlyer.
            if (!str2.trim().isEmpty()) {
                try {
                    JSONObject jSONObject2 = new JSONObject(str);
                    Iterator<String> keys = jSONObject2.keys();
                    while (keys.hasNext()) {
                        String valueOf = String.valueOf(keys.next());
                        if (!valueOf.equals("LogEvtName") && !valueOf.equals("sub_event") && !valueOf.equals("eventType")) {
                            hashMap.put(valueOf, jSONObject2.get(valueOf));
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.printLog("logAfEvent fail=" + e);
                }
            }
            switch (i) {
                case 1:
                    SFPlatform.getInstance().trackEvent(str2, hashMap);
                    return;
                case 2:
                    SFPlatform.getInstance().trackEvent("Firebase", str2, hashMap);
                    return;
                case 3:
                    SFPlatform.getInstance().trackEvent("AppsFlyer", str2, hashMap);
                    return;
                case 4:
                    SFPlatform.getInstance().trackEvent("ThinkingData", str2, hashMap);
                    return;
                case 5:
                    SFPlatform.getInstance().trackEvent("Firebase", str2, hashMap);
                    SFPlatform.getInstance().trackEvent("AppsFlyer", str2, hashMap);
                    return;
                case 6:
                    SFPlatform.getInstance().trackEvent("Firebase", str2, hashMap);
                    SFPlatform.getInstance().trackEvent("ThinkingData", str2, hashMap);
                    return;
                case 7:
                    SFPlatform.getInstance().trackEvent("AppsFlyer", str2, hashMap);
                    SFPlatform.getInstance().trackEvent("ThinkingData", str2, hashMap);
                    return;
                default:
                    return;
            }
        } catch (JSONException unused) {
        }
    }

    /**
     * Same parsing as logAfEvent, but the event goes to the Firebase channel.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void logFirebaseEvent(String str) {
        try {
            String str2 = (String) new JSONObject(str).get("sub_event");
            HashMap<String, Object> hashMap = new HashMap<>();
            if (!str2.trim().isEmpty()) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    Iterator<String> keys = jSONObject.keys();
                    while (keys.hasNext()) {
                        String valueOf = String.valueOf(keys.next());
                        if (!valueOf.equals("LogEvtName") && !valueOf.equals("sub_event")) {
                            hashMap.put(valueOf, jSONObject.get(valueOf));
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.printLog("logAfEvent fail=" + e);
                }
            }
            SFPlatform.getInstance().trackEvent("Firebase", str2, hashMap);
        } catch (JSONException unused) {
        }
    }

    /**
     * Does nothing before SDK init succeeds or while a login is pending. An existing user gets an
     * immediate success reply with no SDK call. Otherwise it marks a login pending and asks the
     * SDK to log in, and the result arrives through onLoginSuccess or onLoginFailed.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void login() {
        if (isInit() && !this.isLogining) {
            if (mUser != null) {
                callbackLoginSuccss();
                return;
            }
            this.isLogining = true;
            SFPlatform.getInstance().login(activity, false);
        }
    }

    @Override // com.dranelio.game.ISdkHelp
    public void logout() {
        if (activity != null) {
            SFPlatform.getInstance().logout(activity);
        }
    }

    @Override // com.dranelio.game.ISdkHelp
    public void onAdRevenuePaid(String str) {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void onCommunityRet() {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void onGetSFDeeplink(String str) {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void openCommunity(String str) {
    }

    /**
     * The argument is ignored. This only triggers the one-time locale-currency query.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void queryGoogleProductDetails(String str) throws JSONException {
        queryLocaleCurrency();
    }

    /**
     * Registers the SDK's locale-currency listener only on the first call. Each later non-empty
     * product list from the SDK sends a fresh backProductPrice reply, while null or empty lists
     * send nothing.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void queryLocaleCurrency() {
        if (this.isQueryLocaleCurrency) {
            return;
        }
        this.isQueryLocaleCurrency = true;
        SFPlatform.getInstance().setLocaleCurrencyListener(new SFLocaleCurrencyListener() {
            @Override // com.sf.sdk.SFLocaleCurrencyListener
            public void onLocaleCurrency(List<SFProductDetails> list) {
                if (list != null && !list.isEmpty()) {
                    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
                    JSONObject jSONObject = new JSONObject();
                    JSONArray jSONArray = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        SFProductDetails sFProductDetails = list.get(i);
                        // The product's currency must be a valid ISO 4217 code, because
                        // Currency.getInstance throws IllegalArgumentException otherwise.
                        Currency currency = Currency.getInstance(sFProductDetails.getCurrency());
                        currencyFormat.setCurrency(currency);
                        JSONObject jSONObject2 = new JSONObject();
                        try {
                            jSONObject2.put("productId", sFProductDetails.getProductId());
                            jSONObject2.put("productPrice", sFProductDetails.getPrice());
                            jSONObject2.put("currency", sFProductDetails.getCurrency());
                            jSONObject2.put("currencySymbol", currency.getSymbol());
                            double price = sFProductDetails.getPrice();
                            // "#.###" keeps up to three decimals and drops trailing zeros: 4.99
                            // becomes "4.99", 5.0 becomes "5", and 1.23456 becomes "1.235".
                            jSONObject2.put("localPrice", new DecimalFormat("#.###").format(price));
                            jSONArray.put(jSONObject2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jSONObject.put("jsonArray", jSONArray);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    String jSONObject3 = jSONObject.toString();
                    CommonUtils.printLog("onLocaleCurrency--" + jSONObject3);
                    SdkHelper.sendCallbackToUnity(SdkHelper.this, "JavaBack.backProductPrice(\"SfSdk\",\"1\",\"" + jSONObject3 + "\");");
                }
            }
        });
    }

    @Override // com.dranelio.game.ISdkHelp
    public void queryRestorePurchase() {
    }

    /**
     * Reads the cloud save for getSnapKey on a new thread. Without a user it returns and sends no
     * reply. Each read that starts sends exactly one backReadSnapshotData reply, from whichever
     * callback runs.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void readServerSnapshot() {
        if (mUser == null) {
            return;
        }
        if (isReadingServerCloudData) {
            CommonUtils.printLog("=========readServerSnapshot isReadingServerCloudData!");
        } else {
            isReadingServerCloudData = true;
            new Thread() {
                @Override // java.lang.Thread, java.lang.Runnable
                public void run() {
                    SdkHelper.this.isReadingServerCloudData = true;
                    SFPlatform.getInstance().getGameService(SdkHelper.activity).readSnapshots(SdkHelper.this.getSnapKey(), true, new SFRequestResultListener<SFGameSnapshot>() {
                        @Override // com.sf.sdk.SFRequestResultListener
                        public void onFailed(int i, String str) {
                            SdkHelper.this.isReadingServerCloudData = false;
                            CommonUtils.printLog("=========readServerSnapshot onFailed：" + i);
                            SdkHelper.showToastDebugStatic("serverCloudData onFailed!" + str);
                            if (i == 1050) {
                                // 1050: this user has no save yet, so none from an earlier user is sent.
                                SdkHelper.setServerCloudData("");
                                SdkHelper.callbackServerCloudDataStatus(SdkHelper.this, true);
                            } else {
                                // Any other failure code keeps the old cache and replies "-1".
                                SdkHelper.callbackServerCloudDataStatus(SdkHelper.this, false);
                            }
                        }

                        @Override // com.sf.sdk.SFRequestResultListener
                        public void onSuccess(SFGameSnapshot sFGameSnapshot) {
                            SdkHelper.this.isReadingServerCloudData = false;
                            // The bytes are decoded with the platform default charset, which is
                            // UTF-8 on Android. That matches the UTF-8 that writeServerSnapshot
                            // stores, so the cache holds the whole wrapper JSON it wrote, not just
                            // the snapData field.
                            SdkHelper.setServerCloudData(new String(sFGameSnapshot.getSnapshotData()));
                            CommonUtils.printLog("=========readServerSnapshot onSuccess：" + SdkHelper.getServerCloudData());
                            SdkHelper.showToastDebugStatic("serverCloudData success!");
                            SdkHelper.callbackServerCloudDataStatus(SdkHelper.this, true);
                        }
                    });
                }
            }.start();
        }
    }

    @Override // com.dranelio.game.ISdkHelp
    public void reportException2Firebase(String str) {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void serviceCenter() {
        if (activity != null) {
            SFPlatform.getInstance().service(activity);
        }
    }

    /**
     * The object's keys are registered as ThinkingData super properties. Text that is not a JSON
     * object throws JSONException to the caller.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void setSuperProgerties(String str) throws JSONException {
        TDAnalytics.setSuperProperties(new JSONObject(str));
    }

    @Override // com.dranelio.game.ISdkHelp
    public void shareContent(String str) throws JSONException {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void sharePlatform(String str) throws JSONException {
    }

    /**
     * requestReviewFlow obtains a ReviewInfo first, and only on success is the flow launched.
     * Failure at either step is only logged.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void showGooglePlayReview() {
        // The application context is preferred for creating the ReviewManager, and the activity is
        // used only when that is null.
        Context context = activity;
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        final ReviewManager reviewManager = ReviewManagerFactory.create(context);
        // The success callback needs the activity itself to launch the review flow
        reviewManager.requestReviewFlow().addOnSuccessListener(reviewInfo -> launchReviewFlow(reviewManager, activity, reviewInfo)).addOnFailureListener(SdkHelper::logReviewRequestFailure);
    }

    @Override // com.dranelio.game.ISdkHelp
    public void showToast(String str) {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void submitGameData(String str) throws JSONException {
    }

    /**
     * Submits a score to the leaderboard named inside "rankInfo". The reply is sent only on
     * success; a failure is only logged.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void submitPlayerScore(String str) throws JSONException {
        SFGameService gameService = SFPlatform.getInstance().getGameService(activity);
        // "rankInfo" may hold a JSON string or an object: getString yields its text in both cases,
        // and that text is parsed again here.
        String string = new JSONObject(str).getString("rankInfo");
        JSONObject jSONObject = new JSONObject(string);
        CommonUtils.printLog("submitPlayerScore jsonStr=" + str);
        // All six keys are required, and "score" must fit in a long. A missing key throws
        // JSONException before any request is sent.
        gameService.submitPlayerScore(new SFLeaderboard.Builder().setPlayerId(jSONObject.getString("playerId")).setPlayerName(jSONObject.getString("playerName")).setPictureUrl(jSONObject.getString("pictureUrl")).setLeaderboardId(jSONObject.getString("leaderboardId")).setScore(jSONObject.getLong("score")).setExtra(jSONObject.getString("extra")).build(), new SFRequestResultListener<SFLeaderboard>() {
            @Override // com.sf.sdk.SFRequestResultListener
            public void onFailed(int i, String str2) {
                CommonUtils.printLog("submitPlayerScore onFailed=" + i + "message=" + str2);
            }

            @Override // com.sf.sdk.SFRequestResultListener
            public void onSuccess(SFLeaderboard sFLeaderboard) {
                String str2 = "JavaBack.backSubmitPlayerScore(\"SfSdk\",\"1\",\"\");";
                CommonUtils.printLog("submitPlayerScore onSuccess=" + str2);
                SdkHelper.sendCallbackToUnity(SdkHelper.this, str2);
            }
        });
    }

    @Override // com.dranelio.game.ISdkHelp
    public void switchAccount(String str) {
        MainActivity.parseInt(str);
    }

    @Override // com.dranelio.game.ISdkHelp
    public void switchAccountUI() {
    }

    @Override // com.dranelio.game.ISdkHelp
    public void userCenter() {
    }

    /**
     * Wraps the game's save text in a JSON record and writes it as the server cloud save for
     * getSnapKey. Without a user it returns and sends no reply.
     */
    @Override // com.dranelio.game.ISdkHelp
    public void writeServerSnapshot(final String str) {
        // The user is captured here so that a logout clearing the static field while the thread
        // runs cannot leave the record half-built.
        final SFUser user = mUser;
        if (user == null) {
            return;
        }
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                // LinkedHashMap keeps the key order, so the stored JSON always lists userId,
                // roleId, registerTime, countryCode, saveTime and snapData in that order.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                String formatTime = CommonUtils.formatTime(TimeZone.getDefault());
                String description = "Snap_" + user.getUid();
                linkedHashMap.put("userId", user.getUid());
                linkedHashMap.put("roleId", SdkHelper.this.getRoleID());
                linkedHashMap.put("registerTime", user.getRegisterTime());
                linkedHashMap.put("countryCode", user.getCountryCode());
                linkedHashMap.put("saveTime", formatTime);
                linkedHashMap.put("snapData", str);
                CommonUtils.printLog("=========writeServerCloud ：" + str);
                String snapshotJson = new JSONObject(linkedHashMap).toString();
                SFSnapshotMetadata build = new SFSnapshotMetadata.Builder().setDescription(description).build();
                // The record is stored as UTF-8 bytes under getSnapKey, with "Snap_" plus the uid
                // as its description. Replies are "-1" with the SDK's message on failure, or "1"
                // with the snapshot's unique name on success.
                SFPlatform.getInstance().getGameService(SdkHelper.activity).writeSnapshot(SdkHelper.this.getSnapKey(), snapshotJson.getBytes(StandardCharsets.UTF_8), build, true, new SFRequestResultListener<SFGameSnapshot>() {
                    @Override // com.sf.sdk.SFRequestResultListener
                    public void onFailed(int i2, String str5) {
                        SdkHelper.showToastDebugStatic("writeServerCloud onFailed：code=" + i2 + "msg=" + str5);
                        CommonUtils.printLog("=========writeServerCloud onFailed：code=" + i2 + "msg=" + str5);
                        SdkHelper.callbackWriteSnapshotData(SdkHelper.this, "-1", str5);
                    }

                    @Override // com.sf.sdk.SFRequestResultListener
                    public void onSuccess(SFGameSnapshot sFGameSnapshot) {
                        SdkHelper.showToastDebugStatic("writeServerCloud onSuccess：" + sFGameSnapshot.getUniqueName());
                        CommonUtils.printLog("=========writeServerCloud onSuccess：" + sFGameSnapshot.getUniqueName());
                        SdkHelper.callbackWriteSnapshotData(SdkHelper.this, "1", sFGameSnapshot.getUniqueName());
                    }
                });
            }
        }.start();
    }
}
