/*
 * Turns SDK lifecycle, login, linking, purchase, role and error callbacks into named events, each
 * with a HashMap of parameters, and routes them through trackEvent to sendEvent, which adds
 * device, version, time and network fields. The provider name given to initialize picks the
 * pending task list in executeTasks and turns on AppsFlyer purchase keys. Two elapsed-time marks
 * are shared across calls: one spans trackInitStart to onInitSuccess, the other spans a login
 * begin or token refresh to login success. The stored userId is added to events until logout or
 * account deletion clears it.
 */
package com.sf.sdk.analytics2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.session.NetworkMonitor;
import com.sf.sdk.session.SdkBootstrap;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.util.TimeUtils;
import com.sf.sdk.login2.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAnalytics implements Analytics {
    protected boolean debugMode = false;
    protected boolean enabled = true;
    protected boolean initialized = false;
    protected String provider;
    /**
     * When non-empty, sendEvent writes this into every event's user_id, replacing any user_id an
     * event method already put there.
     */
    protected String userId;
    protected Context context;
    /**
     * Set by trackInitStart. A value of 0 means no init is being timed, so onInitSuccess then
     * leaves out cost_ms.
     */
    private long initStartTime = 0;
    /**
     * Set by trackLoginBegin or by a sdk_refresh_token account event. A value of 0 means no login
     * is being timed; login failure, logout and login success all reset it.
     */
    private long loginStartTime = 0;

    /**
     * Must run before executeTasks or trackOrder depend on provider; the context is only stored
     * here.
     */
    @Override
    public void initialize(@NonNull Context context, String provider) {
        this.provider = provider;
        this.context = context;
    }

    /**
     * Ends login timing, so a later trackLoginSuccess with no new trackLoginBegin reports no
     * cost_ms.
     */
    @Override
    public void trackLoginFailed(int accountType, int httpCode, String httpMessage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_type", accountType);
        params.put("http_code", httpCode);
        params.put("http_message", httpMessage);
        trackEvent("sdk_login_failed", params);
        loginStartTime = 0;
    }

    /**
     * Readiness is just the enabled flag, which starts as true.
     */
    @Override
    public boolean isWorkerThreadReady() {
        return enabled;
    }


    /**
     * elapsedRealtime is monotonic and keeps counting through deep sleep, so wall-clock changes do
     * not affect the measured init time.
     */
    @Override
    public void trackInitStart() {
        initStartTime = SystemClock.elapsedRealtime();
        trackEvent("sdk_init_start", new HashMap<>());
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Unlike onInitSuccess, this leaves initStartTime set, so a later success after a retry is
     * measured from the first trackInitStart unless that is called again.
     */
    @Override
    public void onInitFailed(int code, String message) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", false);
        params.put("http_code", code);
        params.put("http_message", message);
        trackEvent("sdk_init_failed", params);
    }

    /**
     * cost_ms is a string with an ms suffix: a start at 1000 and a success at 1350 gives "350ms".
     * The mark is cleared afterwards, so a repeated success with no new start leaves the field
     * out.
     */
    @Override
    public void onInitSuccess() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        if (initStartTime > 0) {
            params.put("cost_ms", (SystemClock.elapsedRealtime() - initStartTime) + "ms");
        }
        trackEvent("sdk_init_success", params);
        initStartTime = 0;
    }

    /**
     * Clears userId so later events stop carrying the old user's id, and drops any pending login
     * timing.
     */
    @Override
    public void onLogout() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        trackEvent("sdk_logout", params);
        userId = null;
        loginStartTime = 0;
    }


    @Override
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    /**
     * Works on a copy of the provider's pending list, so tasks added while the copy runs are
     * neither run nor removed and wait for the next call. If a task throws, the loop stops and
     * removeAll is skipped, so every task in the snapshot stays queued, including those already
     * run. The error then goes to the manager instead of propagating.
     */
    @Override
    public void executeTasks() {
        try {
            List<Runnable> taskList = AnalyticsManager.getInstance().getPendingTasks(provider);
            if (taskList != null && !taskList.isEmpty()) {
                List<Runnable> currentTasks = new ArrayList<>(taskList);
                for (Runnable r : currentTasks) {
                    r.run();
                }
                taskList.removeAll(currentTasks);
            }
        } catch (Exception e) {
            String error = "BaseAnalytics:executeTasks with exception:" + e;
            AnalyticsManager.getInstance().notifySdkInternalError(error);
        }
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The SFUser uid written here is replaced in sendEvent when a stored userId is set. The token
     * is passed through SdkBootstrap.getLastFour rather than recorded as is.
     */
    @Override
    public void trackRegister(SFUser user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkBootstrap.getLastFour(user.getToken()));
        trackEvent("sdk_register", params);
    }

    @Override
    public void trackLinkBegin(int accountType, SFUser user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("token_suffix", SdkBootstrap.getLastFour(user.getToken()));
        trackEvent("sdk_link_begin", params);
    }

    /**
     * Three names are handled specially. sdk_refresh_token starts the login timer and records
     * success as the current network connectivity. Any other name records success only when it is
     * sdk_refresh_token_success, and only sdk_refresh_token_failed carries http_code and
     * http_message. A refresh followed by trackLoginSuccess therefore reports the time from
     * refresh to login.
     */
    @Override
    public void trackAccountEvent(String eventName, SFUser user, int httpCode, String httpMessage) {
        HashMap<String, Object> params = new HashMap<>();
        if ("sdk_refresh_token".equals(eventName)) {
            loginStartTime = SystemClock.elapsedRealtime();
            params.put("success", NetworkMonitor.getInstance().isConnected());
        } else {
            params.put("success", "sdk_refresh_token_success".equals(eventName));
        }
        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkBootstrap.getLastFour(user.getToken()));

        if ("sdk_refresh_token_failed".equals(eventName)) {
            params.put("http_code", httpCode);
            params.put("http_message", httpMessage);
        }
        trackEvent(eventName, params);
    }

    @Override
    public void trackEmailVerify(String emailAddress, String verifyType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("email_address", emailAddress);
        params.put("verify_type", verifyType);
        trackEvent("sdk_email_verify", params);
    }

    @Override
    public void trackInternalError(String errorMessage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("error_message", errorMessage);
        trackEvent("sdk_internal_error", params);
    }

    @Override
    public void trackParseError(String url, String result, String errorMessage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("http_url", url);
        params.put("http_result", result);
        params.put("error_message", errorMessage);
        trackEvent("sdk_parse_error", params);
    }

    /**
     * Starts the login timing that trackLoginSuccess, trackLoginFailed or onLogout will end.
     */
    @Override
    public void trackLoginBegin(int accountType) {
        loginStartTime = SystemClock.elapsedRealtime();
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_type", accountType);
        trackEvent("sdk_login_begin", params);
    }

    /**
     * cost_ms is added only when a login or refresh start was recorded. The timer is then cleared
     * so each start is measured once.
     */
    @Override
    public void trackLoginSuccess(SFUser user, boolean resumeFromBackground) {
        int accountType = user.getAccountType();
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkBootstrap.getLastFour(user.getToken()));
        params.put("resume_from_background", resumeFromBackground);
        if (loginStartTime > 0) {
            params.put("cost_ms", (SystemClock.elapsedRealtime() - loginStartTime) + "ms");
        }
        trackEvent("sdk_login_success", params);
        loginStartTime = 0;
    }

    @Override
    public void trackLinkSuccess(int accountType, SFUser user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("country_code", user.getCountryCode());
        params.put("token_suffix", SdkBootstrap.getLastFour(user.getToken()));
        trackEvent("sdk_link_success", params);
    }

    @Override
    public void trackLinkFailed(int accountType, int httpCode, String httpMessage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_type", accountType);
        params.put("http_code", httpCode);
        params.put("http_message", httpMessage);
        trackEvent("sdk_link_failed", params);
    }

    /**
     * extraParams are merged after the standard keys, so an extra entry named account_type,
     * http_code or http_message replaces the standard value.
     */
    @Override
    public void trackAuthorizationFailed(int accountType, int httpCode, String httpMessage, Map<String, Object> extraParams) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_type", accountType);
        params.put("http_code", httpCode);
        params.put("http_message", httpMessage);

        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }

        trackEvent("sdk_authorization_failed", params);
    }

    /**
     * A null order gives an event with only the error and shared fields. Passing Integer.MIN_VALUE
     * as errorCode leaves http_code and http_message out; any other code, including 0, adds them.
     */
    @Override
    public void trackOrder(String type, SFOrder order, int errorCode, String errorMsg) {
        HashMap<String, Object> params = new HashMap<>();
        if (order != null) {
            double amount = order.formatPrice();
            params.put("price", amount);
            params.put("currency", order.getCurrency());
            params.put("quantity", order.getQuantity());
            params.put("product_id", order.getProductID());
            params.put("product_name", order.getProductName());
            params.put("product_desc", order.getProductDesc());
            params.put("receipt_id", order.getCpOrderID());
            params.put("role_id", order.getRoleID());
            params.put("role_name", order.getRoleName());
            params.put("server_id", order.getServerID());
            params.put("server_name", order.getServerName());
            SFOrderResult result = order.getOrderResult();
            if (result != null) {
                params.put("order_id", result.getOrderID());
                params.put("server_product_id", result.getRealProductID());
                params.put("platform_price", result.getPlatformPrice());
                params.put("platform_currency", result.getPlatformCurrency());
                params.put("platform_order_id", result.getPlatformOrderId());
                params.put("platform_product_id", result.getPlatformProductId());
            }
            // The af_ keys are added only outside test mode, for sdk_purchase_success events, when
            // this instance's provider is exactly "AppsFlyer". Both af_price and af_revenue carry
            // the value from formatPrice.
            if(!SdkPlatform.getInstance().isTestMode()){
                if (TextUtils.equals(type, "sdk_purchase_success")&& TextUtils.equals(provider,"AppsFlyer")) {
                    params.put("af_price", amount);
                    params.put("af_revenue", amount);
                    params.put("af_currency", order.getCurrency());
                    params.put("af_quantity", order.getQuantity());
                }
            }
        }
        if (errorCode > Integer.MIN_VALUE) {
            params.put("http_code", errorCode);
            params.put("http_message", errorMsg);
        }
        trackEvent(type, params);
    }

    @Override
    public void trackPreRegistration(PurchaseRecord purchaseData) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("product_id", purchaseData.getProductId());
        // product_name is filled from the record's product type.
        params.put("product_name", purchaseData.getProductType());
        params.put("purchase_time", purchaseData.getPurchaseTime());
        params.put("purchase_token", purchaseData.getPurchaseToken());
        trackEvent("sdk_pre_registration", params);
    }

    @Override
    public void trackRole(String type, SFRoleData roleData) {
        HashMap<String, Object> params = new HashMap<>();
        if (roleData != null) {
            params.put("role_id", roleData.getRoleID());
            params.put("role_name", roleData.getRoleName());
            params.put("server_id", roleData.getServerID());
            params.put("server_name", roleData.getServerName());
            // Only level-upgrade events carry level, with score fixed at 0.
            if (TextUtils.equals(type, "sdk_level_upgrade")) {
                params.put("level", roleData.getRoleLevel());
                params.put("score", 0);
            }
        }
        trackEvent(type, params);
    }

    @Override
    public void trackTutorialCompletion(String tutorialId, String tutorialContent) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("tutorial_id", tutorialId);
        params.put("content", tutorialContent);
        trackEvent("sdk_tutorial_completion", params);
    }

    /**
     * create_time comes from getElapsedTime and cancel_time from getUpdateTime, both formatted as
     * yyyy-MM-dd HH:mm. userId is cleared only after the event is sent, so the deletion event
     * still carries it.
     */
    @Override
    public void trackAccountDeleted(TimePair time) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("create_time", TimeUtils.formatDate("yyyy-MM-dd HH:mm", time.getElapsedTime()));
        params.put("cancel_time", TimeUtils.formatDate("yyyy-MM-dd HH:mm", time.getUpdateTime()));
        trackEvent("sdk_deleted_account", params);
        userId = null;
    }

    @Override
    public void trackGameServerError(String type, String domain, String result) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_server_error", type);
        params.put("game_server_domain", domain);
        params.put("game_server_result", result);
        trackEvent("sdk_game_server_error", params);
    }

    @Override
    public void sendGameCustomReview(float score, String reviewContent) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_review_score", score);
        params.put("game_review_comment", reviewContent);
        trackEvent("sdk_game_custom_review", params);
    }

    /**
     * Every track method above sends through this, with no listener.
     */
    public void trackEvent(String eventName, @NonNull Map<String, Object> params) {
        sendEvent(eventName, params, null);
    }

    // Fills in the fields common to every event.
    @Override
    public void sendEvent(String eventName, @NonNull Map<String, Object> params, SFRequestListener listener) {
        // Writes into the caller's map. A non-empty stored userId overrides any user_id already
        // there, while an empty or null one leaves it untouched.
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        params.put("event_time", TimeUtils.formatEventTime(SdkManager.getInstance().getStatistics().currentTime()));
        params.put("app_version", SdkUtils.getAppVersion());
        params.put("sdk_version", SdkUtils.getSdkVersion());
        params.put("device_id", DeviceIdentity.getDeviceId());
        params.put("advertising_id", DeviceIdentity.getAdvertisingId());
        params.put("platform_id", SdkManager.getInstance().getDeviceId());
        params.put("platform_name", SdkManager.getInstance().getDeviceToken());
        params.put("network_type", NetworkMonitor.getInstance().getNetworkType());
    }

    public void queueEvent(String provider, String eventName, @Nullable Map<String, Object> params) {
        queueEventWithListener(provider, eventName, params, null);
    }

    /**
     * Does not send right away. The runnable is handed to AnalyticsManager.runWhenInitialized for
     * the given provider, and trackEventSingle gets the event, with params possibly null, only
     * when that runnable runs.
     */
    public void queueEventWithListener(String provider, String eventName, @Nullable Map<String, Object> params, SFRequestListener listener) {
        AnalyticsManager.getInstance().runWhenInitialized(provider, new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventSingle(provider, eventName, params, listener);
            }
        });
    }
}
