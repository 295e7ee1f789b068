/*
 * Static wrappers for the SDK's user endpoints. Each method builds a SignedApiRequest with fixed
 * parameter names and sends it by POST or GET. Each turns the JSON reply into a model object for
 * the caller's ResultCallback and forwards transport failures unchanged. The login-type calls
 * share parseUserOrThrow, which needs uid, name and token under data. A missing data object is
 * reported as code -2. Device and configuration values come from DeviceIdentity and SdkManager at
 * call time, so they reflect whatever state those hold when each request is built.
 */
package com.sf.sdk.remote;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;
import com.sf.sdk.config3.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    /**
     * send /user/initLog
     */
    public static void initLog(final ResultCallback<Object> callback) {
        // The application context is read once and reused for the device model, screen resolution
        // and mac values.
        final Application context = ApplicationHolder.getApplication();
        SignedApiRequest request = new SignedApiRequest.Builder("/user/initLog")
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .addParam("mac", DeviceIdentity.getUnsupportedValue(context))
                .addParam("deviceType", DeviceIdentity.getModel(context))
                .addParam("deviceDpi", DeviceIdentity.getScreenResolution(context))
                .addParam("channelID", String.valueOf(SdkManager.getInstance().getConfigVersion()))
                .addParam("deviceOS", "1") // android
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject data) {
                // The response body is ignored; any successful reply completes with null.
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /init/initConfig_$appId_$deviceId.json
     */
    public static void getInitConfig(final ResultCallback<AppConfig> callback) {
        // Puts the app id and device id into the path, so each device fetches its own config file.
        // For example, app "a" and device "d" give /init/initConfig_a_d.json.
        String url = String.format("/init/initConfig_%1$s_%2$s.json",
                SdkManager.getInstance().getAppId(),
                SdkManager.getInstance().getDeviceId());
        SignedApiRequest request = new SignedApiRequest.Builder(url, 2)
                .addParam("t", String.valueOf(System.currentTimeMillis() / 1000 / 600))
                .build();
        request.get(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) throws Exception {
                JSONObject data = jsonBody.optJSONObject("data");
                // A reply without a data object is reported as failure -2 with a null message.
                if (data == null) {
                    callback.onFailed(-2, null);
                    return;
                }
                AppConfig config = new AppConfig(data);
                // The app state is forced to 0 whatever the parsed data held.
                config.setAppState(0);
                callback.onSuccess(config);
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /user/autoLoginreflushtoken
     *
     * @param user     记录的当前登录态
     * @param callback 回调
     */
    public static void autoLogin(@NonNull final SFUser user, final ResultCallback<SFUser> callback) {
        SignedApiRequest request = new SignedApiRequest.Builder("/user/autoLoginreflushtoken")
                .addParam("uid", user.getUid())
                .addParam("token", user.getToken())
                .addParam("username", user.getName())
                .addParam("accountType", String.valueOf(user.getAccountType()))
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) throws Exception {
                // The account type comes from the stored user rather than the response, so the
                // refreshed user keeps the type it was logged in with.
                SFUser newUser = parseUserOrThrow(user.getAccountType(), jsonBody);
                if (newUser != null) {
                    callback.onSuccess(newUser);
                } else {
                    // parseUserOrThrow returns null only when data is absent. Missing uid, name or
                    // token throw JSONException instead.
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /user/platformLogin
     *
     * @param authInfo authInfo
     * @param callback 回调
     */
    public static void platformLogin(@NonNull final ItemInfo authInfo, final ResultCallback<SFUser> callback) {
        // The keys mirror how the login providers fill ItemInfo: index becomes accountType, name
        // accountID, imageUrl loginName and badge extraData.
        SignedApiRequest request = new SignedApiRequest.Builder("/user/platformLogin")
                .addParam("accountType", String.valueOf(authInfo.getIndex()))
                .addParam("accountID", authInfo.getName())
                .addParam("loginName", authInfo.getImageUrl())
                .addParam("extraData", authInfo.getBadge())
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .addParam("channelID", String.valueOf(SdkManager.getInstance().getConfigVersion()))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) throws Exception {
                // The provider's ItemInfo index becomes the new user's account type and its
                // default display type.
                SFUser user = parseUserOrThrow(authInfo.getIndex(), jsonBody);
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /user/platformBind
     *
     * @param callback   回调
     */
    public static void platformBind(@NonNull final ItemInfo authInfo,
                                    @NonNull final SFUser oldAccount,
                                    final ResultCallback<SFUser> callback) {
        // Sends the newly authorized platform credentials together with the current account's uid
        // and token, so the server can link the two.
        SignedApiRequest request = new SignedApiRequest.Builder("/user/platformBind")
                .addParam("accountType", String.valueOf(authInfo.getIndex()))
                .addParam("accountID", authInfo.getName())
                .addParam("loginName", authInfo.getImageUrl())
                .addParam("extraData", authInfo.getBadge())
                .addParam("uid", oldAccount.getUid())
                .addParam("token", oldAccount.getToken())
                .addParam("oldName", oldAccount.getName())
                .addParam("oldAccountType", String.valueOf(oldAccount.getAccountType()))
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .addParam("channelID", String.valueOf(SdkManager.getInstance().getConfigVersion()))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) throws Exception {
                // The returned user takes the account type of the newly bound platform, not
                // oldAccountType.
                SFUser user = parseUserOrThrow(authInfo.getIndex(), jsonBody);
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /user/detail
     *
     * @param uid      uid
     */
    public static void getAccountList(@NonNull String uid, final ResultCallback<List<SFAccount>> callback) {
        // Only the uid is sent; no token goes with this request.
        SignedApiRequest request = new SignedApiRequest.Builder("/user/detail")
                .addParam("uid", uid)
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) throws Exception {
                JSONArray array = jsonBody.optJSONArray("data");
                // A missing or empty data array completes successfully with an empty immutable
                // list rather than a failure.
                if (array == null || array.length() == 0) {
                    callback.onSuccess(Collections.<SFAccount>emptyList());
                    return;
                }

                // Capacity matches the array length, since each element yields exactly one
                // account.
                List<SFAccount> list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    SFAccount account = new SFAccount();
                    JSONObject object = array.getJSONObject(i);
                    account.setName(object.optString("name"));
                    account.setLoginName(object.optString("loginName"));
                    // accountType and newAccount are read with getInt, so an element missing
                    // either throws JSONException. name and loginName fall back to empty strings.
                    account.setAccountType(object.getInt("accountType"));
                    account.setNewAccount(object.getInt("newAccount"));
                    list.add(account);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /user/emailCode
     */
    public static void sendEmailCode(@NonNull String email, final String validType, final ResultCallback<Object> callback) {
        // validType is passed through unchanged, and the reply body is ignored on success.
        SignedApiRequest request = new SignedApiRequest.Builder("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", validType)
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /user/ifcancel
     *
     * @param user     user
     */
    public static void checkCancelStatus(@NonNull final SFUser user, final ResultCallback<TimePair> callback) {
        // A read-only status query: unlike cancelAccount, it sends no token or device id.
        SignedApiRequest request = new SignedApiRequest.Builder("/user/ifcancel")
                .addParam("uid", user.getUid())
                .addParam("username", user.getName())
                .addParam("accountType", String.valueOf(user.getAccountType()))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) throws Exception {
                TimePair pair = new TimePair();
                // getJSONObject throws when data is missing, unlike the -2 path used elsewhere.
                // Missing createTime or cancelTime default to 0.
                JSONObject object = jsonBody.getJSONObject("data");
                // createTime is stored as elapsedTime and cancelTime as updateTime, the same
                // mapping cancelAccount uses.
                pair.setElapsedTime(object.optLong("createTime"));
                pair.setUpdateTime(object.optLong("cancelTime"));
                callback.onSuccess(pair);
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * send /user/cancel
     *
     * @param user     user
     */
    public static void cancelAccount(@NonNull final SFUser user, final String email, final String code, final ResultCallback<TimePair> callback) {
        // The user's token is sent under the key sftoken here, rather than token as in autoLogin
        // and platformBind.
        SignedApiRequest request = new SignedApiRequest.Builder("/user/cancel")
                .addParam("uid", user.getUid())
                .addParam("username", user.getName())
                .addParam("sftoken", user.getToken())
                .addParam("accountType", String.valueOf(user.getAccountType()))
                .addParam("email", email)
                .addParam("code", code)
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onResponse(@NonNull JSONObject jsonBody) throws Exception {
                TimePair pair = new TimePair();
                // Parses the reply exactly like checkCancelStatus, so both return the same
                // TimePair shape.
                JSONObject object = jsonBody.getJSONObject("data");
                pair.setElapsedTime(object.optLong("createTime"));
                pair.setUpdateTime(object.optLong("cancelTime"));
                callback.onSuccess(pair);
            }

            @Override
            public void onFailed(int code, @Nullable String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Returns null only when data is absent. getString throws JSONException when uid, name or
     * token is missing, while the other fields fall back to empty strings or 0.
     */
    private static SFUser parseUserOrThrow(int accountType, @NonNull JSONObject jsonBody) throws JSONException {
        JSONObject data = jsonBody.optJSONObject("data");
        if (data == null) {
            return null;
        }

        SFUser user = new SFUser();
        user.setUid(data.getString("uid"));
        user.setName(data.getString("name"));
        // Unlike countryCode, loginName names its empty-string default explicitly.
        user.setLoginName(data.optString("loginName", ""));
        user.setToken(data.getString("token"));
        user.setCountryCode(data.optString("countryCode"));
        user.setExpiredTime(data.optLong("expiredTime"));
        user.setRegisterTime(data.optLong("registerTime"));
        user.setNewAccount(data.optInt("newAccount"));
        // displayType falls back to the caller's account type when the server omits it. For
        // example, if it is absent for type 3, displayType becomes 3.
        user.setDisplayType(data.optInt("displayType", accountType));
        user.setAccountType(accountType);
        // The login time is the device clock at parse time, not a server value.
        user.setLoginTime(System.currentTimeMillis());
        return user;
    }
}
