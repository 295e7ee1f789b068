/*
 * Turns SDK lifecycle callbacks into named analytics events, acting as a shared base for analytics
 * plugins; the callbacks cover init, login, linking, token refresh, payment, roles, account
 * deletion and errors. Each callback builds a fresh HashMap of event fields and passes it to
 * trackEvent, which forwards it to onTrackEvent; there the same map is stamped with common user,
 * app, device, platform and network fields. Instance state links calls: onInitStart and
 * onLoginBegin record start times that the matching success callbacks turn into cost_ms and then
 * reset. setUserId stores an id that logout and account deletion clear. executeTasks drains work
 * queued under this plugin's name in AnalyticsManager, and trackEventWhenReady hands a single
 * event to AnalyticsManager.runWhenReady.
 */
package com.sf.sdk.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.info.AppInfo;
import com.sf.sdk.model.DeletedAccount;
import com.sf.sdk.model.PurchaseInfo;
import com.sf.sdk.tools.DateUtils;
import com.sf.sdk.tools.DeviceInfo;
import com.sf.sdk.util.ConfigManager;
import com.sf.sdk.util.NetworkState;
import com.sf.sdk.util.TokenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAnalytics implements IAnalytics {

    /**
     * Set by initialize and used as the key for this plugin's pending tasks in AnalyticsManager;
     * onPaymentEvent also compares it with "AppsFlyer" to decide whether to add the af_ revenue
     * fields.
     */
    protected String pluginName;
    protected Context context;
    /**
     * Starts true and is not changed in this class; isEnabled reports it as is.
     */
    protected boolean enabled = true;
    /**
     * Starts false and is not set in this class; isInitialized reports it as is.
     */
    protected boolean ready = false;
    protected boolean debugMode = false;
    /**
     * When non-empty, onTrackEvent writes this into every event as user_id, replacing any user_id
     * an event method already put in the map; onLogout and onDeleted reset it to null.
     */
    protected String userId;
    /**
     * Both start fields hold SystemClock.elapsedRealtime values, with 0 meaning no timing is in
     * progress; success callbacks add cost_ms only when the value is positive.
     */
    private long initStartTime = 0;
    private long loginStartTime = 0;

    @Override
    public void initialize(@NonNull Context context, String pluginName) {
        this.pluginName = pluginName;
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isInitialized() {
        return ready;
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        this.debugMode = isDebug;
    }

    @Override
    public void executeTasks() {
        try {
            List<Runnable> pendingList = AnalyticsManager.getInstance().getPendingTasks(pluginName);
            if (pendingList == null || pendingList.isEmpty()) {
                return;
            }
            // Iterating a copy lets a task add new work to the shared list without disturbing this
            // loop.
            ArrayList<Runnable> backup = new ArrayList<>(pendingList);
            for (Runnable runnable : backup) {
                runnable.run();
            }
            // Removes only the tasks that were snapshotted and ran, so tasks added to the list
            // while the loop ran stay queued for the next call.
            pendingList.removeAll(backup);
        } catch (Exception e) {
            AnalyticsManager.getInstance().notifySdkInternalError(com.appsflyer.internal.e.i(e,
                    new StringBuilder("BaseAnalytics:executeTasks with exception:")));
        }
    }

    @Override
    public void setUserId(String uid) {
        userId = uid;
    }

    @Override
    public void onRegister(SFUser user) {
        // user must be non-null here and in the other callbacks that read SFUser fields, or a
        // NullPointerException is thrown.
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("account_type", user.getAccountType());
        map.put("user_id", user.getUid());
        map.put("user_name", user.getLoginName());
        map.put("country_code", user.getCountryCode());
        // Only the suffix derived by TokenUtils goes into the event, not the full token.
        map.put("token_suffix", TokenUtils.getTokenSuffix(user.getToken()));
        trackEvent("sdk_register", map);
    }

    @Override
    public void onLinkBegin(int accountType, SFUser user) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("account_type", accountType);
        map.put("user_id", user.getUid());
        map.put("user_name", user.getLoginName());
        map.put("token_suffix", TokenUtils.getTokenSuffix(user.getToken()));
        trackEvent("sdk_link_begin", map);
    }

    @Override
    public void onEmailVerify(String email, String status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("email_address", email);
        map.put("verify_type", status);
        trackEvent("sdk_email_verify", map);
    }

    @Override
    public void onSdkInternalError(String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("error_message", errorMsg);
        trackEvent("sdk_internal_error", map);
    }

    @Override
    public void onSdkParseError(String apiLabel, String errorData, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("http_url", apiLabel);
        map.put("http_result", errorData);
        map.put("error_message", errorMsg);
        trackEvent("sdk_parse_error", map);
    }

    @Override
    public void onLoginBegin(int accountType) {
        // Starts the login timer that onLoginSuccess reads; a later onLoginBegin simply overwrites
        // it.
        loginStartTime = SystemClock.elapsedRealtime();
        HashMap<String, Object> map = new HashMap<>();
        map.put("account_type", accountType);
        trackEvent("sdk_login_begin", map);
    }

    @Override
    public void onLoginSuccess(SFUser user, boolean switchUser) {
        int accountType = user.getAccountType();
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("account_type", accountType);
        map.put("user_id", user.getUid());
        map.put("user_name", user.getLoginName());
        map.put("country_code", user.getCountryCode());
        map.put("token_suffix", TokenUtils.getTokenSuffix(user.getToken()));
        map.put("resume_from_background", switchUser);
        // Example: if the login began at 1000 and elapsedRealtime is now 3500, cost_ms is
        // "2500ms", a string, because the subtraction runs before the concatenation.
        if (loginStartTime > 0) {
            map.put("cost_ms", SystemClock.elapsedRealtime() - loginStartTime + "ms");
        }
        trackEvent("sdk_login_success", map);
        // Reset so a later success without a new onLoginBegin reports no cost_ms.
        loginStartTime = 0;
    }

    @Override
    public void onLoginFailed(int accountType, int errorCode, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("account_type", accountType);
        map.put("http_code", errorCode);
        map.put("http_message", errorMsg);
        trackEvent("sdk_login_failed", map);
        // Failure also clears the timer, so no cost is measured across a failed attempt.
        loginStartTime = 0;
    }

    @Override
    public void onLinkSuccess(int accountType, SFUser user) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("account_type", accountType);
        map.put("user_id", user.getUid());
        map.put("user_name", user.getLoginName());
        map.put("country_code", user.getCountryCode());
        map.put("token_suffix", TokenUtils.getTokenSuffix(user.getToken()));
        trackEvent("sdk_link_success", map);
    }

    @Override
    public void onLinkFailed(int accountType, int errorCode, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("account_type", accountType);
        map.put("http_code", errorCode);
        map.put("http_message", errorMsg);
        trackEvent("sdk_link_failed", map);
    }

    @Override
    public void onAuthorizationFailed(int currentPlatformId, int targetPlatformId, String targetAccountId, Map<String, Object> extraData) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("account_type", currentPlatformId);
        map.put("http_code", targetPlatformId);
        map.put("http_message", targetAccountId);
        // extraData is merged after the fixed keys, so an entry with the same key, such as
        // "account_type", replaces the value set above.
        if (extraData != null && !extraData.isEmpty()) {
            map.putAll(extraData);
        }
        trackEvent("sdk_authorization_failed", map);
    }

    @Override
    public void onRefreshToken(String event, SFUser user, int errorCode, String errorMessage) {
        HashMap<String, Object> map = new HashMap<>();
        // The begin event reuses the login timer and records network connectivity as its success
        // value; any other event counts as success only when it equals
        // "sdk_refresh_token_success".
        if ("sdk_refresh_token".equals(event)) {
            loginStartTime = SystemClock.elapsedRealtime();
            map.put("success", NetworkState.getInstance().isConnected());
        } else {
            map.put("success", "sdk_refresh_token_success".equals(event));
        }
        map.put("account_type", user.getAccountType());
        map.put("user_id", user.getUid());
        map.put("user_name", user.getLoginName());
        map.put("country_code", user.getCountryCode());
        map.put("token_suffix", TokenUtils.getTokenSuffix(user.getToken()));
        // Error fields are added only for the failure event; for the other events errorCode and
        // errorMessage are ignored.
        if ("sdk_refresh_token_failed".equals(event)) {
            map.put("http_code", errorCode);
            map.put("http_message", errorMessage);
        }
        trackEvent(event, map);
    }

    @Override
    public void onDeleted(DeletedAccount deletedAccount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        // Both account timestamps are formatted to minute precision with the same pattern.
        map.put("create_time", DateUtils.format("yyyy-MM-dd HH:mm", deletedAccount.getCreateTime()));
        map.put("cancel_time", DateUtils.format("yyyy-MM-dd HH:mm", deletedAccount.getCancelTime()));
        trackEvent("sdk_deleted_account", map);
        // Clears the stored id so later events no longer get user_id from onTrackEvent.
        userId = null;
    }

    @Override
    public void onInitStart() {
        initStartTime = SystemClock.elapsedRealtime();
        // The empty map still receives the common fields in onTrackEvent.
        trackEvent("sdk_init_start", new HashMap<>());
    }

    @Override
    public void onInitSuccess() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        if (initStartTime > 0) {
            map.put("cost_ms", SystemClock.elapsedRealtime() - initStartTime + "ms");
        }
        trackEvent("sdk_init_success", map);
        initStartTime = 0;
    }

    @Override
    public void onInitFailed(int errorCode, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        // initStartTime is not reset here, so an onInitSuccess after a failure, without a new
        // onInitStart, measures from the earlier start.
        map.put("success", false);
        map.put("http_code", errorCode);
        map.put("http_message", errorMsg);
        trackEvent("sdk_init_failed", map);
    }

    @Override
    public void onLogout() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        trackEvent("sdk_logout", map);
        userId = null;
        loginStartTime = 0;
    }

    @Override
    public void onPreRegistration(PurchaseInfo history) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("product_id", history.getProductId());
        map.put("product_name", history.getProductName());
        map.put("purchase_time", history.getPurchaseTime());
        map.put("purchase_token", history.getPurchaseToken());
        trackEvent("sdk_pre_registration", map);
    }

    @Override
    public void onPaymentEvent(String event, SFOrder order, int errorCode, String errorMessage) {
        HashMap<String, Object> map = new HashMap<>();
        // With a null order the event carries only the error fields, if any, plus the common ones.
        if (order != null) {
            // Price is computed once and reused for the af_ fields below.
            double price = order.formatPrice();
            map.put("price", price);
            map.put("currency", order.getCurrency());
            map.put("quantity", order.getQuantity());
            map.put("product_id", order.getProductID());
            map.put("product_name", order.getProductName());
            map.put("product_desc", order.getProductDesc());
            map.put("receipt_id", order.getCpOrderID());
            map.put("role_id", order.getRoleID());
            map.put("role_name", order.getRoleName());
            map.put("server_id", order.getServerID());
            map.put("server_name", order.getServerName());

            SFOrderResult orderResult = order.getOrderResult();
            if (orderResult != null) {
                map.put("order_id", orderResult.getOrderID());
                map.put("server_product_id", orderResult.getRealProductID());
                map.put("platform_price", orderResult.getPlatformPrice());
                map.put("platform_currency", orderResult.getPlatformCurrency());
                map.put("platform_order_id", orderResult.getPlatformOrderId());
                map.put("platform_product_id", orderResult.getPlatformProductId());
            }

            // All three conditions must hold: revenue tracking not disabled in config, the event
            // is "sdk_purchase_success", and this plugin's name is "AppsFlyer".
            if (!ConfigManager.getInstance().isRevenueTrackingDisabled() && TextUtils.equals(event, "sdk_purchase_success") && TextUtils.equals(pluginName, "AppsFlyer")) {
                map.put("af_price", price);
                map.put("af_revenue", price);
                map.put("af_currency", order.getCurrency());
                map.put("af_quantity", order.getQuantity());
            }
        }
        // Integer.MIN_VALUE means no error: passing it omits http_code and http_message, while any
        // other value, including 0, adds both.
        if (errorCode > Integer.MIN_VALUE) {
            map.put("http_code", errorCode);
            map.put("http_message", errorMessage);
        }
        trackEvent(event, map);
    }

    @Override
    public void onRoleEvent(String event, SFRoleData roleData) {
        HashMap<String, Object> map = new HashMap<>();
        if (roleData != null) {
            map.put("role_id", roleData.getRoleID());
            map.put("role_name", roleData.getRoleName());
            map.put("server_id", roleData.getServerID());
            map.put("server_name", roleData.getServerName());

            // Only level-upgrade events carry level and score, and score is always 0.
            if (TextUtils.equals(event, "sdk_level_upgrade")) {
                map.put("level", roleData.getRoleLevel());
                map.put("score", 0);
            }
        }
        trackEvent(event, map);
    }

    @Override
    public void onCompleteTutorial(String tutorialId, String tutorialContent) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("tutorial_id", tutorialId);
        map.put("content", tutorialContent);
        trackEvent("sdk_tutorial_completion", map);
    }

    @Override
    public void onGameServerError(String gameServerName, String gameServerDomain, String gameServerResult) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_server_error", gameServerName);
        map.put("game_server_domain", gameServerDomain);
        map.put("game_server_result", gameServerResult);
        trackEvent("sdk_game_server_error", map);
    }

    @Override
    public void onGameCustomReview(float score, String comment) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_review_score", score);
        map.put("game_review_comment", comment);
        trackEvent("sdk_game_custom_review", map);
    }

    /**
     * track the given event.
     *
     * @param event event name
     */
    public void trackEvent(String event, @NonNull Map<String, Object> params) {
        // Events sent through this helper never carry a listener.
        onTrackEvent(event, params, null);
    }

    @Override
    public void onTrackEvent(String event, @NonNull Map<String, Object> params, SFRequestListener listener) {
        // Applies to the caller's map itself, so the map must be mutable; every event method here
        // passes a new HashMap.
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        // Event time comes from the SDK core clock, not from the device's system time directly.
        params.put("event_time", DateUtils.formatTime(SdkCore.getInstance().getClock().currentTime()));
        params.put("app_version", AppInfo.getAppVersion());
        params.put("sdk_version", AppInfo.getSdkVersion());
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("advertising_id", DeviceInfo.getAdvertisingId());
        params.put("platform_id", SdkCore.getInstance().getPlatformId());
        params.put("platform_name", SdkCore.getInstance().getPlatformName());
        params.put("network_type", NetworkState.getInstance().getNetworkType());
    }

    /**
     * The pluginName parameter hides the field, so the event is routed to whichever plugin is
     * named here rather than this instance.
     */
    public void trackEventWhenReady(final String pluginName, final String event, @Nullable final Map<String, Object> params) {
        trackEventWhenReadyWithListener(pluginName, event, params, null);
    }

    public void trackEventWhenReadyWithListener(final String pluginName, final String event, @Nullable final Map<String, Object> params, @Nullable final SFRequestListener listener) {
        // The Runnable captures the arguments at call time; params may be null and is passed
        // through unchanged to trackEventSingle.
        AnalyticsManager.getInstance().runWhenReady(pluginName, new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventSingle(pluginName, event, params, listener);
            }
        });
    }
}
