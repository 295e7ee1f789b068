/*
 * Drives the SDK's login, token refresh and account-link flows. login and silentLogin first check
 * the stored user with isTokenValid. A valid token takes refreshToken, which reports success at
 * once from the cached user and then asks the server through UserApi.autoLogin. Without a valid
 * token, login falls through to a PlayGames login and silentLogin to a visitor login. Third-party
 * logins pass through LoginManager, then loginWithRequest, then UserApi.platformLogin with a
 * LoginCallback, while links use UserApi.platformBind. Elapsed expiry is measured from the login
 * time that UserStore.saveLoginUser stamps.
 */
package com.sf.sdk.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.constant.PlatformConstants;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.login.LoginManager;
import com.sf.sdk.model.ClockOffset;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.remote.LogApi;
import com.sf.sdk.remote.UserApi;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.NetworkMonitor;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DeviceIdentity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {

    /**
     * Codes 1003 and 1023 are the only unrecoverable ones; TokenRefreshFailedTask uses this to
     * choose between clearing the stored user and logging in again, or just showing the login
     * view.
     */
    private static boolean isRecoverableCode(int code) {
        return code != 1003 && code != 1023;
    }

    public static void linkAccount(Activity activity, ItemInfo itemInfo, SFUser user, boolean showProgress, ResultCallback<SFUser> callback) {
        doLinkAccount(activity, itemInfo, user, showProgress, callback);
    }

    public static boolean isRecoverable(int code) {
        return isRecoverableCode(code);
    }

    public static void loginWithPlayGames(Activity activity, boolean showProgress) {
        startPlayGamesLogin(activity, showProgress);
    }

    /**
     * Prefers resuming the stored session; without a usable token it takes the PlayGames path
     * rather than the visitor path that silentLogin takes.
     */
    public static void login(Activity activity, boolean showProgress) {
        SFUser user = UserStore.getLoginUser();
        if (isTokenValid(user)) {
            Logger.i("SFSDK", "Start login. The last login uid:" + user.getUid());
            refreshToken(activity, user, showProgress);
        } else {
            Logger.i("SFSDK", "Start PlayGames login.");
            startPlayGamesLogin(activity, showProgress);
        }
    }

    /**
     * Offline, the platform is marked active and the failure is reported with type 8 and code -3,
     * with no login attempt; online it runs loginByType with type 8 and no callback.
     */
    private static void startPlayGamesLogin(Activity activity, boolean showProgress) {
        if (!NetworkMonitor.getInstance().isConnected()) {
            Logger.e("SFSDK", "PlayGames login failed. The current network is unavailable!");
            String desc = activity.getString(R.string.sf_error_network_error);
            SdkPlatform.getInstance().markActive();
            SdkPlatform.getInstance().onLoginFailed(8, -3, desc);
            return;
        }
        loginByType(activity, 8, showProgress, null);
    }

    public static void silentLogin(Activity activity, boolean showProgress) {
        SFUser user = UserStore.getLoginUser();
        if (isTokenValid(user)) {
            Logger.i("SFSDK", "Start silent login. The last login uid:" + user.getUid());
            refreshToken(activity, user, showProgress);
        } else {
            // Reuses the temporary uid kept by DeviceIdentity, which LoginSuccessTask sets after a
            // visitor login that used a generated uid.
            String tempUid = DeviceIdentity.getTempUid();
            Logger.i("SFSDK", "Start silent login. The visitor login uid:" + tempUid);
            visitorLogin(activity, tempUid, showProgress);
        }
    }

    public static void refreshToken(Activity activity, SFUser user, boolean showProgress) {
        AnalyticsManager.getInstance().notifyRefreshToken("sdk_refresh_token", user);

        // expiredTime is in seconds and the clock values in milliseconds, hence the division; e.g.
        // expiredTime 2592000 with the last login 3600000 ms ago leaves 2588400 seconds.
        long lastLoginTime = UserStore.getLoginTime();
        long currentTime = SdkManager.getInstance().getStatistics().currentTime();
        // 修改过期时间
        user.setExpiredTime(user.getExpiredTime() - (currentTime - lastLoginTime) / 1000);
        // Success is reported from the cached user before the network check, so the session starts
        // even offline; the server reply later replaces the user through setCurrentUser in
        // TokenRefreshCallback.
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                SdkPlatform.getInstance().onLoginSuccess(user, false);
            }
        });

        // Offline, the uid is queued as a login record for a later upload and markPendingRestart
        // is called; no refresh is attempted here.
        if (!NetworkMonitor.getInstance().isConnected()) {
            Logger.e("SFSDK", "Token refresh failed. The current network is unavailable!");
            String desc = activity.getString(R.string.sf_error_network_error);
            UserStore.addLoginRecord(user.getUid());
            SdkPlatform.getInstance().markPendingRestart();
            AnalyticsManager.getInstance().notifyRefreshToken("sdk_refresh_token_failed", user, -3, desc);
            return;
        }

        Logger.i("SFSDK", "Token refresh start...");
        // The dialog is handed to TokenRefreshCallback, which dismisses it on either outcome.
        LoadingDialog loadingDialog = DialogHelper.showProgressDialog(activity, showProgress);
        UserApi.autoLogin(user, new TokenRefreshCallback(loadingDialog, user, activity, showProgress));
    }

    public static void loginByType(Activity activity, int loginType, boolean showProgress, ResultCallback<SFUser> callback) {
        AnalyticsManager.getInstance().notifyLoginBegin(loginType);

        FragmentDelegate delegate = FragmentDelegate.of(activity);
        LoginManager.getInstance().startLogin(delegate, loginType, new SFRequestResultListener<ItemInfo>() {
            @Override
            public void onSuccess(ItemInfo itemInfo) {
                // True only when SdkPlatform already has a user; loginWithRequest needs this,
                // together with type 1 and ads enabled, before it swaps in a newly generated uid.
                boolean canVisitorLogin = SdkPlatform.getInstance().getUser() != null;
                loginWithRequest(activity, itemInfo, canVisitorLogin, showProgress, callback);
            }

            @Override
            public void onFailed(int code, String desc) {
                Logger.e("SFSDK", PlatformConstants.getChannelName(loginType) + " login failed. code:" + code + "; message:" + desc);
                SdkPlatform.getInstance().onLoginFailed(loginType, code, desc);
                if (callback != null) {
                    callback.onFailed(code, desc);
                }
            }
        });
    }

    /**
     * Needs a non-empty uid and token, and writes the 30-day default back into the passed user
     * when its expiry is 0. Because of the 60-second margin, expiredTime 2592000 with pastTime
     * 2591950 is rejected, since that exceeds 2591940.
     */
    public static boolean isTokenValid(SFUser user) {
        if (user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getToken())) {
            return false;
        }

        // 未设置过期时间时，默认为30天
        if (user.getExpiredTime() == 0) {
            user.setExpiredTime(30 * 24 * 60 * 60);
        }

        long lastLoginTime = UserStore.getLoginTime();
        long currentTime = SdkManager.getInstance().getStatistics().currentTime();
        long pastTime = (currentTime - lastLoginTime) / 1000;
        // 提前60s过期时，检测到过期就真的过期
        return pastTime <= user.getExpiredTime() - 60;
    }

    /**
     * Builds the request locally with type 1 and the given name. It passes canVisitorLogin as
     * false, so the name is never replaced by a generated uid. The offline path mirrors
     * startPlayGamesLogin but uses type 1.
     */
    public static void visitorLogin(Activity activity, String name, boolean showProgress) {
        if (!NetworkMonitor.getInstance().isConnected()) {
            Logger.e("SFSDK", "Visitor login failed. The current network is unavailable!");
            String desc = activity.getString(R.string.sf_error_network_error);
            SdkPlatform.getInstance().markActive();
            SdkPlatform.getInstance().onLoginFailed(1, -3, desc);
            return;
        }
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setName(name);
        itemInfo.setIndex(1);
        AnalyticsManager.getInstance().notifyLoginBegin(itemInfo.getIndex());
        loginWithRequest(activity, itemInfo, false, showProgress, null);
    }

    public static void loginWithRequest(Activity activity, ItemInfo itemInfo, boolean canVisitorLogin, boolean showProgress, ResultCallback<SFUser> callback) {
        LoadingDialog loadingDialog = DialogHelper.showProgressDialog(activity, showProgress);

        final int loginType = itemInfo.getIndex();
        // A new uid is generated only for type 1 with a user already logged in and ads enabled;
        // LoginSuccessTask stores it as the temp uid only after the login succeeds.
        final boolean useTempUid = canVisitorLogin && (loginType == 1) && SdkManager.getInstance().isAdEnabled();
        if (useTempUid) {
            itemInfo.setName(DeviceIdentity.generateUid());
            Logger.i("SFSDK", "Visitor login uid:" + itemInfo.getName());
        }

        UserApi.platformLogin(itemInfo, new LoginCallback(loadingDialog, useTempUid, itemInfo, callback, loginType, activity));
    }

    /**
     * Binds the third-party identity in itemInfo to user. Both outcomes hop to the main thread to
     * dismiss the dialog, notify SdkPlatform and then the optional callback, in that order.
     */
    private static void doLinkAccount(Activity activity, ItemInfo itemInfo, SFUser user, boolean showProgress, ResultCallback<SFUser> callback) {
        LoadingDialog loadingDialog = DialogHelper.showProgressDialog(activity, showProgress);
        final int loginType = itemInfo.getIndex();
        UserApi.platformBind(itemInfo, user, new ResultCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser user) {
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.dismissDialog(loadingDialog);
                        SdkPlatform.getInstance().onLinkSuccess(loginType, user);
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String desc) {
                Logger.e("SFSDK", PlatformConstants.getChannelName(loginType) + " link failed. code:" + code + "; message:" + desc);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.dismissDialog(loadingDialog);
                        SdkPlatform.getInstance().onLinkFailed(loginType, code, desc);
                        if (callback != null) {
                            callback.onFailed(code, desc);
                        }
                    }
                });
            }
        });
    }

    public static void linkAccountByType(Activity activity, int
            loginType, boolean showProgress, ResultCallback<SFUser> callback) {
        // Captured before the third-party step so the bind targets the account that was current
        // when linking began.
        final SFUser currentUser = SdkPlatform.getInstance().getUser();
        AnalyticsManager.getInstance().notifyLinkBegin(loginType, currentUser);
        FragmentDelegate delegate = FragmentDelegate.of(activity);
        LoginManager.getInstance().startLoginWithCallback(delegate, loginType, new SFRequestResultListener<ItemInfo>() {
            @Override
            public void onSuccess(ItemInfo itemInfo) {
                linkAccount(activity, itemInfo, currentUser, showProgress, callback);
            }

            @Override
            public void onFailed(int code, String desc) {
                Logger.e("SFSDK", PlatformConstants.getChannelName(loginType) + " linked failed. code:" + code + "; message:" + desc);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkPlatform.getInstance().onLinkFailed(loginType, code, desc);
                        if (callback != null) {
                            callback.onFailed(code, desc);
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns each record into a loginlog event whose duration is the record's offset applied to the
     * current wall-clock time, clamped at 0; records that fail to serialize are skipped. On upload
     * failure the whole list is written back with saveLoginRecords, which appends it to whatever
     * is stored at that moment.
     */
    public static void uploadLoginRecords(final List<ClockOffset> records) {
        long resetTime = System.currentTimeMillis();

        JSONArray array = new JSONArray();
        for (ClockOffset value : records) {
            try {
                JSONObject obj = new JSONObject();
                obj.putOpt("uid", value.getLabel());
                obj.putOpt("duration", Math.max(0L, value.applyOffset(resetTime)));
                obj.putOpt("eventname", "loginlog");
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LogApi.uploadLog(array, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Logger.i("SFSDK", "Upload login record successfully.[" + records.size() + " records]");
            }

            @Override
            public void onFailed(int code, String desc) {
                Logger.e("SFSDK", "Upload login record failed. code:" + code + "; message:" + desc);
                UserStore.saveLoginRecords(records);
            }
        });
    }

    /**
     * 判断 user 是否为新注册的用户
     *
     * @param user 待判断的用户对象
     * @return true: 为新注册的用户; false: 非新注册用户
     */
    public static boolean isNewlyRegistered(SFUser user) {
        if (user.isNewAccount()) {
            return true;
        }

        // Without the isNewAccount flag, registration must fall within the last 10 minutes (600000
        // ms) with both times positive; e.g. registered 300000 ms ago with the uid not yet
        // recorded gives true, while 700000 ms ago gives false.
        long registerTime = user.getRegisterTime();
        long nowTime = SdkManager.getInstance().getStatistics().currentTime();
        long diffMs = nowTime - registerTime;
        if (registerTime <= 0 || nowTime <= 0 || diffMs < 0 || diffMs >= 10 * 60 * 1000L) {
            return false;
        }

        // 判断同一个账号是否已记录为注册账号
        List<String> accounts = UserStore.getRegisteredAccounts();
        //用户没有注册登录过，所以accounts为空或list中没有uid
        if ((accounts == null || !accounts.contains(user.getUid()))) {
            return true;
        }

        return false;
    }

}
