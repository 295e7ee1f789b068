/*
 * Implements the SDK's public entry points as one process-wide instance that holds the init flags,
 * the logged-in user, the bound accounts and the product data. init registers the network listener
 * and hands off to InitTask, which calls back into startInit. startInit either applies a cached
 * AppConfig or waits for the init-log reply, and onInitSuccess then runs any login requested
 * during initialisation. Login, link, payment, refund and profile calls first check initialized,
 * currentUser and connectivity. They report through the SFSDKListener given to init or through
 * per-call listeners, mostly posted to the main thread. On reconnect, the network listener replays
 * init requests, deferred logins and session refreshes.
 */
package com.sf.sdk.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.SFGameService;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.constant.PlatformConstants;
import com.sf.sdk.analytics.SFAnalytics;
import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFAdRevenue;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderRecord;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFSensitiveWords;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.data.SFTranslateText;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.deeplink.DeepLinkHelper;
import com.sf.sdk.dialog.AccountDeletedDialog;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.gms.PlayGamesService;
import com.sf.sdk.playservices.PlayServicesChecker;
import com.sf.sdk.login2.DialogHelper;
import com.sf.sdk.login2.LoginFlow;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.login2.UserStore;
import com.sf.sdk.lifecycle2.ActivityTracker;
import com.sf.sdk.login.LoginManager;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ClockOffset;
import com.sf.sdk.model.ItemInfo;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.remote.OrderApi;
import com.sf.sdk.remote.RoleApi;
import com.sf.sdk.remote.TextApi;
import com.sf.sdk.remote.UserApi;
import com.sf.sdk.internal.SFInternalProvider;
import com.sf.sdk.routing.DomainRouter;
import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.config3.SdkConfig;
import com.sf.sdk.config3.ClassHolder;
import com.sf.sdk.startup.StartupManager;
import com.sf.sdk.util.ClassInstantiator;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.util.ErrorCodeMessages;
import com.sf.sdk.util.LocaleUtils;
import com.sf.sdk.util.UiUtils;
import com.sf.sdk.util.SpUtils;
import com.sf.sdk.service.AppExecutors;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * SDK统一入口实现，管理SDK生命周期、登录、支付、数据上报等对外接口。
 *
 * 功能：
 * 1、管理SDK的初始化、销毁、网络状态监听等。
 * 2、管理当前登录用户信息、账号列表、道具列表等。
 * 3、处理登录、登出、账号切换、账号绑定等操作。
 * 4、处理支付及退款查询流程。
 * 5、处理角色数据提交和事件上报。
 * 6、提供设备ID、翻译文本、敏感词检测等工具方法。
 */
public class SdkPlatform extends SFPlatform {
    /* SDK 状态 */
    /**
     * 测试模式
     */
    private volatile boolean testMode = false;
    /**
     * 调试模式（用于输出调试日志）
     */
    private volatile boolean debugMode = false;

    /* 初始化Init状态*/
    /**
     * SDK是否已初始化完成
     */
    private volatile boolean initialized = false;
    /**
     * SDK是否正在初始化中
     */
    private volatile boolean initializing = false;
    /**
     * 是否正在登录中
     */
    private volatile boolean loggingIn = false;
    /**
     * SDK是否等待初始化完成后登录
     */
    private volatile boolean loginPending = false;
    /**
     * 最近一次登录调用传入的登录参数
     */
    private volatile boolean forceLogin = false;
    /**
     * 初始化Log是否已发送
     */
    private volatile boolean initLogSent = false;
    /**
     * 初始化Config是否已发送
     */
    private volatile boolean configLogSent = false;
    /**
     * 网络恢复后是否需要重新登录
     */
    private volatile boolean needRefresh = false;
    /**
     * 网络恢复后是否需要刷新用户、账号和道具信息
     */
    private volatile boolean pendingRestart = false;
    /**
     * 网络恢复后发起的登录，登录成功后回调 onLoginSuccessWaitForNetwork
     */
    private volatile boolean waitForNetwork = false;

    /* 核心数据 */
    /**
     * 当前登录的用户信息
     */
    private SFUser currentUser;
    /**
     * 账号绑定时，待绑定的用户信息
     */
    private SFUser linkingUser;
    /**
     * 当前提交的角色数据
     */
    private SFRoleData roleData;


    /* Context相关 */
    /**
     * 应用上下文
     */
    private Context appContext;
    /**
     * 最近一次执行未完结订单查询的时间
     */
    private long lastCheckTime;
    /*数据项*/
    /**
     * 已绑定的账号列表，按账号类型索引
     */
    private final Map<Integer, SFAccount> accountsByType = new HashMap<>();
    /**
     * 当前游戏的道具列表（SKU）
     */
    private List<SFProductDetails> productDetails;
    /**
     * FCM推送token
     */
    private String firebaseToken;

    /**
     * Created lazily by getShareHelper and set back to null by destroy, so a share after destroy
     * builds a fresh handler.
     */
    private ShareHandler shareHelper;

    /**
     * Activity生命周期回调处理
     */
    private final ActivityTracker activityCallbacks = new ActivityTracker() {
        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            super.onActivityDestroyed(activity);
        }

        // Resuming any activity starts the pending-purchase check, but only after initialisation
        // finished and while a user is logged in; checkOnResume adds the 60-second and low-memory
        // gates on top.
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            super.onActivityResumed(activity);
            //回到前台时，检查有无未结订单
            if (initialized && currentUser != null) {
                checkOnResume(activity);
            }
        }
    };
    /**
     * 网络状态变化监听
     */
    private final NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        // Runs on every connectivity change. A disconnect is only logged, while a reconnect
        // replays what was deferred offline in this order: init requests, cached login records,
        // pending re-login, then the session refresh.
        @Override
        public void onNetworkStateChanged(boolean connected, String type) {
            Logger.i("SFSDK", "The network type changed:" + type);
            //网络恢复后补发请求
            if (connected) {
                // retryInit acts only when init already succeeded, for example from the cached
                // config, while the init-log or config request has not yet gone through.
                retryInit();
                uploadLoginRecords();
                // The top activity is read once and shared by both branches below; each branch
                // checks again that it is still alive before using it.
                Activity topActivity = getTopActivity();
                // The flag set by markActive is cleared before the login, so a second reconnect
                // event does not start another one; if no live activity exists the flag is still
                // consumed and the re-login is dropped.
                if (needRefresh) {
                    needRefresh = false;
                    if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
                        // 标记等待网络状态，登录成功后需回调 onLoginSuccessWaitForNetwork
                        waitForNetwork = true;
                        // Passes forceState false, unlike the public one-argument login, which
                        // passes true.
                        login(topActivity, false);
                    }
                }
                //尝试刷新用户信息
                if (pendingRestart && currentUser != null) {
                    // Cleared only when a user is present; with no user the flag stays set until
                    // login or clearSession resets it.
                    pendingRestart = false;
                    // Token, bound accounts and product ids are refreshed with no callbacks, since
                    // nothing here waits on their results.
                    refreshUser(null);
                    //刷新账号和道具
                    loadAccounts(null);
                    refreshProductsAndTopics();

                    if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
                        // getGameService reuses the cached service when it belongs to this
                        // activity and otherwise builds a PlayGamesService, so the instanceof
                        // check holds for any service created here.
                        SFGameService provider = getGameService(topActivity);
                        //重新登录Google Play游戏服务
                        if (provider instanceof PlayGamesService) {
                            ((PlayGamesService) provider).authenticate();
                        }
                    }
                }
            }
        }
    };

    //游戏服务
    private SFGameService gameService;
    //应用商店评价管理器
    private AppStore reviewManager;
    //SDK回调接口，用于通知初始化、登录、支付等事件
    private SFSDKListener sdkListener;
    //商品价格信息回调接口
    private SFLocaleCurrencyListener localeCurrencyListener;
    //FCM推送回调接口
    private SFFirebaseMessagingListener firebaseMessagingListener;

    // 私有构造函数，外部只能通过单例模式获取实例
    private SdkPlatform() {
        // Starts from the application held by ApplicationHolder; attachApplication and init later
        // overwrite it with the application they receive.
        this.appContext = ApplicationHolder.getApplication();
    }

    /**
     * 本地缺少域名配置或初始化配置时，尝试从缓存中加载
     */
    private void loadCachedConfig() {
        // Used by service before building the support link, so getLogUrl has data even without a
        // fresh config reply. The cached domain config is applied only when SdkManager has no
        // analytics URLs or they are not valid, and the cached AppConfig only when no config is
        // set.
        ServerUrls analytics = SdkManager.getInstance().getAnalytics();
        if (analytics == null || !analytics.hasValidUrls()) {
            // A null cached domain config leaves SdkManager unchanged.
            DomainConfig domainConfig = SdkBootstrap.loadDomainConfig();
            if (domainConfig != null) {
                SdkManager.getInstance().setPaymentNotifier(domainConfig);
            }
        }
        if (SdkManager.getInstance().getConfig() == null) {
            AppConfig cachedConfig = SdkBootstrap.loadInitConfig();
            if (cachedConfig != null) {
                SdkManager.getInstance().setConfig(cachedConfig);
            }
        }
    }

    /**
     * 初始化应用评价管理器
     */
    private void initLoginManager(@NonNull Activity activity) {
        // The first call to getReviewManager may create the manager by reflection. It is then
        // bound to this activity and install-referrer tracking starts with the application
        // context.
        getReviewManager().resetActivity(activity);
        getReviewManager().trackInstallReferrer(appContext);
    }

    /**
     * 标记初始化完成，在主线程通知初始化成功，执行等待中的登录，并上报缓存的登录记录
     */
    private void onInitSuccess(Activity activity) {
        // The flags change before the main-thread post, so calls made in between already see
        // initialized true and initializing false.
        initialized = true;
        initializing = false;
        // Runs on the main thread because it touches listeners and UI. It can run more than once
        // over the instance's life: once from the cached-config path or the first init-log
        // success, and again on each repeated init that finds the SDK initialised.
        AppExecutors.executeOnMainThread(() -> {
            Logger.i("SFSDK", "Sdk init successful.");
            AnalyticsManager.getInstance().notifyReady();
            AnalyticsManager.getInstance().notifyInitSuccess();

            StartupManager.getInstance().prepare(appContext);
            StartupManager.getInstance().start(appContext);

            // The listener is read into a local once, so the null check and the call use the same
            // reference.
            SFSDKListener callback = sdkListener;
            if (callback != null) {
                callback.onInitSuccess();
            }
            // Set by a login call made while initializing; it is replayed with the force flag from
            // the most recent login call.
            if (loginPending) {
                loginPending = false;
                login(activity, forceLogin);
            }

            SdkBootstrap.showPrivacyAgreement(activity);

            // Cached login records are uploaded only when online; an exception is printed here, so
            // it does not escape the posted task.
            try {
                if (NetworkMonitor.getInstance().isConnected()) {
                    uploadLoginRecords();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 已初始化但初始化请求未全部成功时，重新发起请求；无可用Activity时延迟重试
     */
    private void retryInit() {
        // Does nothing before initialisation or once both requests succeeded. Without a live top
        // activity it reschedules itself every 500 ms on the disk IO executor until one is
        // available.
        if (initialized && (!initLogSent || !configLogSent)) {
            Activity topActivity = getTopActivity();
            if (topActivity == null || topActivity.isDestroyed() || topActivity.isFinishing()) {
                AppExecutors.executeDelayedOnDiskIO(() -> {
                    retryInit();
                }, 500L, TimeUnit.MILLISECONDS);
                return;
            }
            // Each request is resent only while its own flag is false, so a request that already
            // succeeded is not repeated.
            if (!initLogSent) {
                initSdkLog(topActivity);
            }
            if (!configLogSent) {
                requestInitConfig(topActivity);
            }
        }
    }

    /**
     * 发送初始化请求，成功后完成初始化，失败时通知初始化失败
     *
     * @param activity 当前Activity
     */
    private void initSdkLog(Activity activity) {
        // The try covers only exceptions thrown while issuing the request; the reply arrives later
        // through the callback.
        try {
            UserApi.initLog(new ResultCallback<Object>() {
                @Override
                public void onFailed(int code, String message) {
                    // If init already succeeded from the cache, a failure only clears
                    // initializing. onInitFailed and the failure of a queued login are reported
                    // only while init has not succeeded.
                    initializing = false;
                    if (!initialized) {
                        Logger.e("SFSDK", "Sdk init failed. code:" + code + "; message:" + message);
                        AppExecutors.executeOnMainThread(() -> {
                            onInitFailed(code, message);
                            // A login queued during initialisation fails with the same code and
                            // message, so its caller hears the outcome.
                            if (loginPending) {
                                loginPending = false;
                                SFSDKListener callback = sdkListener;
                                if (callback != null) {
                                    callback.onLoginFailed(code, message);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    // initLogSent tells retryInit this request is done. onInitSuccess runs here
                    // only when no cached config completed init earlier.
                    initLogSent = true;
                    AnalyticsManager.getInstance().trackEvent("sdk_init_log", new HashMap<>(), null);
                    Logger.i("SFSDK", "Sdk init log has been requested successfully.");
                    if (!initialized) {
                        onInitSuccess(activity);
                    }
                }
            });
        } catch (Exception e) {
            // Mirrors onFailed: code -1 with the localised init-failed text followed by the
            // exception message.
            initializing = false;
            if (!initialized) {
                Logger.e("SFSDK", "Sdk init failed with exception:" + e.getMessage());
                AppExecutors.executeOnMainThread(() -> {
                    String defaultMessage = appContext.getString(R.string.sf_init_failed);
                    onInitFailed(-1, defaultMessage + ": " + e.getMessage());
                });
            }
        }
    }

    /**
     * 保存账号列表，按账号类型索引
     *
     * @param accounts 账号信息列表
     */
    private void storeAccounts(List<SFAccount> accounts) {
        // The map is cleared first, so a null or empty list leaves no accounts. If two accounts
        // share a type, the later one in the list wins.
        accountsByType.clear();
        if (accounts != null && !accounts.isEmpty()) {
            for (SFAccount account : accounts) {
                accountsByType.put(account.getAccountType(), account);
            }
        }
    }

    /**
     * 开始初始化SDK，包括初始化Analytics、评价管理器，并请求初始化配置
     */
    void startInit(@NonNull Activity activity, @NonNull ServerUrls analyticsUrls) {
        // Proceeds only when no init is running and either init has not succeeded or SdkManager
        // has no config. A second call while initializing is ignored, and an initialised SDK is
        // set up again only when its config is missing.
        if (!initializing && (!initialized || SdkManager.getInstance().getConfig() == null)) {
            initializing = true;
            // The URLs are logged only when Logger.showHttpLog is on.
            if (Logger.showHttpLog) {
                Logger.i("SFSDK", "Sdk apiUrl:" + analyticsUrls.getApiUrl());
                Logger.i("SFSDK", "Sdk customerUrl:" + analyticsUrls.getCustomerUrl());
            }
            initAnalytics(analyticsUrls);
            initLoginManager(activity);

            // With a cached AppConfig, init is reported successful at once, and the init-log and
            // config requests only refresh it when online; offline, retryInit sends them on
            // reconnect. Without a cache both requests go out and success waits for the init-log
            // reply.
            AppConfig cachedConfig = SdkBootstrap.loadInitConfig();
            if (cachedConfig != null) {
                Logger.i("SFSDK", "Sdk init config has been read successfully.");
                //有缓存配置时先完成初始化，联网后再刷新
                SdkManager.getInstance().setConfig(cachedConfig);
                onInitSuccess(activity);
                if (NetworkMonitor.getInstance().isConnected()) {
                    initSdkLog(activity);
                    requestInitConfig(activity);
                }
            } else {
                initSdkLog(activity);
                requestInitConfig(activity);
            }
        }
    }

    /**
     * 发起注销账号请求，成功后显示注销结果，失败时按错误码提示
     */
    private void requestDeleteAccount(Activity activity) {
        // The progress dialog is dismissed on the main thread on both outcomes.
        final LoadingDialog loadingDialog = DialogHelper.showProgressDialog(activity, true);
        // Any success reply, whatever TimePair it carries, opens the deleted-account dialog; the
        // session itself is not cleared here.
        UserApi.checkCancelStatus(currentUser, new ResultCallback<TimePair>() {
            @Override
            public void onSuccess(TimePair data) {
                AppExecutors.executeOnMainThread(() -> {
                    DialogHelper.dismissDialog(loadingDialog);
                    AccountDeletedDialog.show(activity);
                });
            }

            @Override
            public void onFailed(int code, String message) {
                AppExecutors.executeOnMainThread(() -> {
                    DialogHelper.dismissDialog(loadingDialog);
                    String errorMessage;
                    // Only codes 1018, 1019 and 1020 get a dialog with their own string; any other
                    // failure code just closes the progress dialog.
                    switch (code) {
                        case 1018:
                            errorMessage = activity.getString(R.string.sf_error_1018);
                            break;
                        case 1019:
                            errorMessage = activity.getString(R.string.sf_error_1019);
                            break;
                        case 1020:
                            errorMessage = activity.getString(R.string.sf_error_1020);
                            break;
                        default:
                            errorMessage = null;
                            break;
                    }
                    if (!TextUtils.isEmpty(errorMessage)) {
                        new ConfirmDialog(activity, errorMessage).showWithOptions(false, true);
                    }
                });
            }
        });
    }

    /**
     * 请求初始化配置，成功后保存配置并检查版本更新
     */
    private void requestInitConfig(Activity activity) {
        // The reply is stored in SdkManager and saved to disk, so the next start can take the
        // cached path in startInit.
        UserApi.getInitConfig(new ResultCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig data) {
                // configLogSent stops retryInit from requesting the config again.
                configLogSent = true;
                Logger.i("SFSDK", "Sdk init config has been requested successfully.");
                AnalyticsManager.getInstance().trackEvent("sdk_init_config", new HashMap<>(), null);

                SdkManager.getInstance().setConfig(data);
                SdkBootstrap.saveInitConfig(data);
                // Analytics is set up again with the new config's analytics URLs; initAnalytics
                // acts only when SdkManager reports email binding enabled.
                initAnalytics(SdkManager.getInstance().getAnalytics());

                // The version check uses the activity, so it is posted to the main thread.
                AppExecutors.executeOnMainThread(() -> {
                    SdkBootstrap.checkVersionUpdate(activity);
                });
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure is only logged. configLogSent stays false, so once init has succeeded
                // the next reconnect retries the request through retryInit.
                Logger.e("SFSDK", "Sdk init config has been requested failed. code:" + code + "; message:" + message);
            }
        });
    }

    /**
     * 在网络断开时上报并按配置显示网络错误提示
     */
    private void showNetworkError(Activity activity) {
        // The ping report is sent whether or not a dialog appears. The dialog depends on the
        // stored network-tips setting, and confirming it opens the system network settings.
        SdkBootstrap.reportNetworkPing();
        if (SdkManager.getInstance().getStorage().isNetworkTipsEnabled()) {
            //显示网络错误提示，引导用户打开网络设置
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.sf_error_network_error));
            dialog.setListener(new ConfirmDialog.DialogCallback() {
                @Override
                public void onConfirm() {
                    SdkUtils.openNetworkSettings(appContext);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.showWithOptions(false, true);
        }
    }

    /**
     * 获取单例
     */
    public static SdkPlatform getInstance() {
        // The nested holder creates the instance when it is first used, so construction happens on
        // the first getInstance call.
        return InstanceHolder.getInstance();
    }

    /**
     * 获取分享处理器
     *
     * @return 分享处理器
     */
    private ShareHandler getShareHelper() {
        // Not synchronised. Its only caller here is shareNative, which runs checkMainThread first,
        // and that check only logs when called off the main thread.
        if (shareHelper == null) {
            shareHelper = new ShareHandler();
        }
        return shareHelper;
    }

    /**
     * 通知游戏退出
     */
    private void notifyExitGame() {
        // Reached from submit right after role data of type 4 is sent for upload; it does not wait
        // for the upload result.
        SFSDKListener callback = sdkListener;
        if (callback != null) {
            callback.onExitGame();
        }
    }

    /**
     * 清除本地道具数据，并重新拉取商品ID列表
     */
    private void refreshProductsAndTopics() {
        // Local details and PaymentManager's products are cleared only when a product list exists,
        // but the id fetch always runs. A successful fetch replaces PaymentManager's ids; a failed
        // fetch leaves them as they were.
        if (productDetails != null) {
            productDetails.clear();
            PaymentManager.getInstance().clearProducts();
        }
        OrderApi.fetchProductIds(new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                PaymentManager.getInstance().setProductIds(data);
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    /**
     * 标记网络恢复后需要重新登录
     */
    public void markActive() {
        // Read and cleared by the network listener on the next reconnect, which then logs in with
        // forceState false; login and clearSession also clear it.
        needRefresh = true;
    }

    /**
     * 处理登出操作，清除登录状态，并通知数据分析和回调接口
     *
     * @param activity 当前Activity
     */
    public void handleLogout(Activity activity) {
        // clearSession runs before the analytics and listener callbacks, so getUser already
        // returns null when onLogout fires. The activity parameter is not used.
        Logger.i("SFSDK", "The current user is logged out.");
        clearSession();
        AnalyticsManager.getInstance().notifyLogout();
        SFSDKListener callback = sdkListener;
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * 显示登录：SDK没有登录界面，清除当前会话（包括本地保存的用户）后发起一次强制登录
     *
     * @param activity 当前Activity
     */
    public void showLoginView(Activity activity) {
        // Called when a stored token is refused. The stored user goes with the session, so the
        // new login cannot refresh the same token again.
        clearSession();
        // The usual login checks still apply, so while initializing this is deferred, and while a
        // silent login is running it only shows the loading toast.
        login(activity, true);
    }

    /**
     * 清除登录相关的会话状态
     */
    private void clearSession() {
        // Resets per-user state, including the deferred network flags, so a reconnect after logout
        // neither logs in again nor refreshes a user. loggingIn, accountsByType and the product
        // data are not touched here.
        roleData = null;
        linkingUser = null;
        currentUser = null;
        needRefresh = false;
        pendingRestart = false;
        waitForNetwork = false;
        SFAnalytics.logout();
        // A start time of 0 marks no active session; onLoginSuccess stores the current wall-clock
        // time.
        SdkManager.getInstance().setStartTime(0L);
        UserStore.clearLoginUser();
        // Any login flow still running in LoginManager is cancelled.
        LoginManager.getInstance().cancelLogin();
    }

    /**
     * 检测是否在主线程调用，如果不是则记录错误日志并上报事件
     */
    private void checkMainThread() {
        // Off the main thread it only logs and reports sdk_thread_error, without throwing, so the
        // calling method carries on on the current thread.
        if (!AppExecutors.isMainThread()) {
            String functionName = null;
            Thread currentThread = Thread.currentThread();
            StackTraceElement[] stackTrace = currentThread.getStackTrace();

            // With four or fewer frames the name stays null and the generic message is used.
            if (stackTrace.length > 3) {
                // stackTrace[3] 是调用 checkMainThread 的公共方法
                functionName = stackTrace[3].getMethodName();
            }

            String errorMsg;
            if (TextUtils.isEmpty(functionName)) {
                errorMsg = "This function must be called on the UI thread.";
            } else {
                errorMsg = "The " + functionName + " function must be called on the UI thread.";
            }
            Log.e("SFSDK", errorMsg);

            // The caller name goes into the event even when it is null.
            HashMap<String, Object> params = new HashMap<>();
            params.put("caller_method_name", functionName);
            params.put("caller_thread_name", currentThread.getName());
            AnalyticsManager.getInstance().trackEvent("sdk_thread_error", params, null);
        }
    }

    /**
     * 设置待绑定的用户信息
     *
     * @param user 待绑定的用户信息
     */
    public void setLinkingUser(SFUser user) {
        // onLoginFailed reads this user for error 1023 to build the support link; onLinkSuccess
        // and clearSession reset it to null.
        this.linkingUser = user;
    }

    /**
     * True only for a type 1 user whose cached accounts are empty or hold just a type 1 entry. For
     * example, a map with type 1 gives true, types 1 and 3 give false, and a user of any other
     * type gives false. The answer depends on what fetchAccounts last stored.
     */
    public boolean hasNoOtherAccounts() {
        final SFUser user = currentUser;
        if (user != null && user.getAccountType() == 1) {
            return accountsByType.isEmpty() ||
                    accountsByType.size() == 1 && accountsByType.containsKey(1);
        }
        return false;
    }

    /**
     * 处理账号被删除
     */
    public void onAccountDeleted() {
        // Unlike handleLogout, no analytics logout is sent, and the listener gets onDeleted
        // instead of onLogout.
        clearSession();
        SFSDKListener callback = sdkListener;
        if (callback != null) {
            callback.onDeleted();
        }
    }

    /**
     * 显示登录失败的错误信息并通知回调接口
     *
     * @param code      登录平台
     * @param errorCode 错误码
     * @param message   错误描述
     */
    public void onLoginFailed(int code, int errorCode, String message) {
        // loggingIn is cleared first, so the next login call is not stopped by the loggingIn
        // check.
        loggingIn = false;
        AnalyticsManager.getInstance().notifyLoginFailed(code, errorCode, message);

        // The dialogs below use the tracked top activity as parent, which may be null.
        Activity activity = getTopActivity();
        String errorMessage = null;
        // Code 1023 with a pending linking user gets a dialog whose OK button opens the support
        // URL built from the log URL and that user. Code 1003 gets a plain dialog and 1002 shows
        // nothing. Any other code, including 1023 without a linking user, shows a toast.
        if (errorCode == 1023 && linkingUser != null) {
            errorMessage = appContext.getString(R.string.sf_error_1023);
            ConfirmDialog dialog = new ConfirmDialog(activity, errorMessage);
            dialog.setOkText(appContext.getString(R.string.sf_user_contact_service));
            dialog.setListener(new ConfirmDialog.DialogCallback() {
                @Override
                public void onConfirm() {
                    //打开客服链接，附带待绑定的用户信息
                    String finalContactUrl = SdkUtils.buildRequestUrl(SdkManager.getInstance().getLogUrl(), linkingUser);
                    SdkUtils.openUrlInBrowser(appContext, finalContactUrl);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else {
            if (errorCode == 1003) {
                errorMessage = ErrorCodeMessages.getErrorMessage(errorCode, message);
                ConfirmDialog dialog = new ConfirmDialog(activity, errorMessage);
                dialog.showWithOptions(false, true);
            } else if (errorCode != 1002) {
                errorMessage = ErrorCodeMessages.getErrorMessage(errorCode, message);
                UiUtils.showToast(appContext, errorMessage);
            }
        }
        // The listener receives the built message, not the raw one, and gets null for code 1002
        // because no message is built for it.
        SFSDKListener callback = sdkListener;
        if (callback != null) {
            callback.onLoginFailed(errorCode, errorMessage);
        }
    }

    /**
     * 按配置初始化SDK Analytics模块
     */
    private void initAnalytics(ServerUrls analytics) {
        // SFAnalytics is initialised with the app key and the API URL only when SdkManager reports
        // email binding enabled. startInit calls this, and so does each config reply.
        if (SdkManager.getInstance().isEmailBindEnabled()) {
            String appIdKey = SdkManager.getInstance().getAppKey();
            SFAnalytics.init(appContext, appIdKey, analytics.getApiUrl());
        }
    }

    /**
     * 按配置更新SDK Analytics模块的服务器地址
     */
    public void updateAnalyticsServerUrl(ServerUrls analytics) {
        // Same gate as initAnalytics, but calls setServerUrl instead of init, with the same app
        // key and API URL.
        if (SdkManager.getInstance().isEmailBindEnabled()) {
            String appIdKey = SdkManager.getInstance().getAppKey();
            SFAnalytics.setServerUrl(appContext, appIdKey, analytics.getApiUrl());
        }
    }

    /**
     * 设置当前登录的用户信息，并缓存到UserStore中
     *
     * @param user 当前登录的用户信息
     */
    public void setCurrentUser(SFUser user) {
        // Unlike onLoginSuccess this neither resets loggingIn nor notifies anyone. refreshUser
        // uses it to keep memory and storage in step after a token refresh.
        currentUser = user;
        UserStore.saveLoginUser(user);
    }

    /**
     * 标记网络恢复后需要刷新用户、账号和道具信息
     */
    public void markPendingRestart() {
        pendingRestart = true;
    }

    /**
     * 检查未完结的交易
     */
    @Override
    public void checkPendingPurchases(@NonNull Activity activity) {
        // Without a user nothing happens and lastCheckTime keeps its old value. The
        // elapsed-realtime stamp feeds the 60-second gate in checkOnResume, and the activity is
        // then handed to PaymentManager.
        if (currentUser == null) {
            return;
        }
        //记录本次检查时间
        lastCheckTime = SystemClock.elapsedRealtime();
        PaymentManager.getInstance().setActivity(activity);
    }

    /**
     * 检测退款，有退款金额时弹窗提示
     */
    @Override
    public void checkRefund(@NonNull final Activity activity) {
        // A dialog appears only when the refund amount is above 0.0; the null result sent on
        // failure shows nothing.
        checkRefund(activity, new SFResultListener<SFRefund>() {
            @Override
            public void onResult(SFRefund data) {
                if (data != null && data.getAmount() > 0.0) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.sf_refund_warning_tips));
                    dialog.showWithOptions(false, true);
                }
            }
        });
    }

    /**
     * 检测退款
     *
     * @param activity 当前Activity
     * @param listener 退款结果回调
     */
    @Override
    public void checkRefund(@NonNull final Activity activity, @Nullable SFResultListener<SFRefund> listener) {
        // Each failed precondition shows a toast and returns without calling the listener, so the
        // listener fires only after a request was made.
        this.checkMainThread();
        if (!initialized) {
            String message = activity.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        if (currentUser == null) {
            String message = activity.getString(R.string.sf_user_not_login);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = activity.getString(R.string.sf_error_network_error);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        final LoadingDialog loadingDialog = DialogHelper.showProgressDialog(activity, true);
        // Uses the account type, uid, name and token of the user logged in at call time.
        OrderApi.requestRefund(currentUser.getAccountType(), currentUser.getUid(), currentUser.getName(), currentUser.getToken(), new ResultCallback<SFRefund>() {
            @Override
            public void onSuccess(final SFRefund data) {
                AppExecutors.executeOnMainThread(() -> {
                    DialogHelper.dismissDialog(loadingDialog);
                    //没有提示信息时使用默认提示
                    if (data != null && TextUtils.isEmpty(data.getMessage())) {
                        data.setMessage(activity.getString(R.string.sf_refund_warning_tips));
                    }
                    // A null success payload is not passed on, so the listener gets null only from
                    // onFailed.
                    if (listener != null && data != null) {
                        listener.onResult(data);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                AppExecutors.executeOnMainThread(() -> {
                    DialogHelper.dismissDialog(loadingDialog);
                    if (listener != null) {
                        listener.onResult(null);
                    }
                });
            }
        });
    }

    /**
     * 刷新用户信息（token刷新）
     *
     * @param callback 回调监听器，可为null
     */
    @Override
    public void refreshUser(@Nullable SFRequestResultListener<SFUser> callback) {
        // Fails with -1 while initializing, before init, or when no user is logged in. These
        // failures reach the callback on the calling thread, while request outcomes are posted to
        // the main thread.
        this.checkMainThread();
        if (initializing || !initialized) {
            String message = appContext.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            if (callback != null) {
                callback.onFailed(-1, message);
            }
            return;
        }
        // currentUser is read once, so the request and its checks use the same user even if the
        // field changes meanwhile.
        SFUser user = currentUser;
        if (user == null) {
            String message = appContext.getString(R.string.sf_user_not_login);
            Logger.e("SFSDK", message);
            if (callback != null) {
                callback.onFailed(-1, message);
            }
            return;
        }

        // autoLogin uses the stored user. On success the returned user replaces currentUser and
        // the stored login user before the callback sees it.
        UserApi.autoLogin(user, new ResultCallback<SFUser>() {
            @Override
            public void onSuccess(final SFUser data) {
                Logger.i("SFSDK", "Token refresh success. The current login uid:" + data.getUid());
                AppExecutors.executeOnMainThread(() -> {
                    //更新缓存登录用户
                    SdkPlatform.this.setCurrentUser(data);
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.e("SFSDK", "Token refresh failed. code:" + code + "; message:" + message);
                AppExecutors.executeOnMainThread(() -> {
                    if (callback != null) {
                        callback.onFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * 获取平台名称
     */
    @Override
    public String getPlatformName() {
        return SdkManager.getInstance().getDeviceToken();
    }

    /**
     * 获取广告ID（GAID）
     */
    @Override
    public String getAdvertisingId() {
        return DeviceIdentity.getAdvertisingId();
    }

    /**
     * 获取AppsFlyer数据
     */
    @Override
    public SFAppsFlyerData getAppsFlyerData() {
        // An empty conversion value is filled from the cached preference, changing the returned
        // object in place; if no preference is stored it stays null.
        SFAppsFlyerData data = SdkManager.getInstance().getAppsFlyerData();
        if (data != null && TextUtils.isEmpty(data.getConversionData())) {
            //conversionData为空时，使用本地缓存数据
            data.setConversionData(SpUtils.getStringOrDefault("sf.appsflyer.data", null));
        }
        return data;
    }

    /**
     * 获取Firebase数据
     */
    @Override
    public SFFirebaseData getFirebaseData() {
        // The held token overwrites the one in the returned object only when it is non-empty; a
        // null data object is returned as is.
        SFFirebaseData data = SdkManager.getInstance().getFirebaseData();
        if (data != null && !TextUtils.isEmpty(firebaseToken)) {
            //返回最新的firebaseToken
            data.setFirebaseMessagingToken(firebaseToken);
        }
        return data;
    }

    /**
     * UnknownHost错误时刷新域名配置并返回备用的游戏服务器地址
     *
     * @param oldGameServerIp 当前异常的游戏服务器地址
     * @return 备用的游戏服务器地址列表
     */
    @Override
    public List<String> getGameServerIpWhenUnknownHost(@NonNull String oldGameServerIp) {
        // The config refresh is started first. The hosts returned are whatever
        // SdkBootstrap.getDomainHosts gives at this moment, and they are reported together with
        // the failing address as an UnknownHost error.
        DomainRouter.refreshConfig();
        List<String> gameServerIpAddresses = SdkBootstrap.getDomainHosts();
        AnalyticsManager.getInstance().notifyGameServerError("UnknownHost", oldGameServerIp, gameServerIpAddresses.toString());
        return gameServerIpAddresses;
    }

    /**
     * SSL错误时刷新域名配置并返回备用的游戏服务器地址
     *
     * @param oldGameServerIp 当前异常的游戏服务器地址
     * @return 备用的游戏服务器地址列表
     */
    @Override
    public List<String> getGameServerIpWhenSSLError(@NonNull String oldGameServerIp) {
        // Same sequence as the unknown-host case, but returns getDomains and reports an SSLError.
        DomainRouter.refreshConfig();
        List<String> gameServerIpAddresses = SdkBootstrap.getDomains();
        AnalyticsManager.getInstance().notifyGameServerError("SSLError", oldGameServerIp, gameServerIpAddresses.toString());
        return gameServerIpAddresses;
    }

    /**
     * 其他错误时刷新域名配置并返回备用的游戏服务器域名
     *
     * @param oldGameServerIp 当前异常的游戏服务器域名
     * @return 备用的游戏服务器域名
     */
    @Override
    public String getGameServerDomainWhenOtherError(@NonNull String oldGameServerIp) {
        // Returns one backup picked by SdkBootstrap for the failing domain and reports both values
        // as OtherError.
        DomainRouter.refreshConfig();
        String url = SdkBootstrap.pickBackupDomain(oldGameServerIp);
        AnalyticsManager.getInstance().notifyGameServerError("OtherError", oldGameServerIp, url);
        return url;
    }

    /**
     * 静态资源域名错误时刷新域名配置并返回备用的静态域名
     *
     * @param oldGameServerIp 当前异常的静态域名
     * @return 备用的静态域名
     */
    @Override
    public String getGameStaticDomainWhenError(@NonNull String oldGameServerIp) {
        // Static-domain variant: pickBackupHost chooses the replacement, and the pair is reported
        // as StaticDomainError.
        DomainRouter.refreshConfig();
        String url = SdkBootstrap.pickBackupHost(oldGameServerIp);
        AnalyticsManager.getInstance().notifyGameServerError("StaticDomainError", oldGameServerIp, url);
        return url;
    }

    /**
     * 上报事件
     *
     * @param eventName 事件名称
     * @param params    事件参数
     */
    @Override
    public void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        AnalyticsManager.getInstance().trackEvent(eventName, params, null);
    }

    /**
     * 上报事件
     *
     * @param eventName 事件名称
     * @param params    事件参数
     * @param callback  回调监听器
     */
    @Override
    public void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> params, @Nullable SFRequestListener callback) {
        AnalyticsManager.getInstance().trackEvent(eventName, params, callback);
    }

    /**
     * 上报事件
     *
     * @param eventName 事件名称
     * @param subject   事件主体
     * @param params    事件参数
     */
    @Override
    public void trackEvent(String eventName, @NonNull String subject, @Nullable Map<String, Object> params) {
        // The variants with a subject go through trackEventSingle instead of trackEvent.
        AnalyticsManager.getInstance().trackEventSingle(eventName, subject, params, null);
    }

    /**
     * 上报事件
     *
     * @param eventName 事件名称
     * @param subject   事件主体
     * @param params    事件参数
     * @param callback  回调监听器
     */
    @Override
    public void trackEvent(String eventName, @NonNull String subject, @Nullable Map<String, Object> params, @Nullable SFRequestListener callback) {
        AnalyticsManager.getInstance().trackEventSingle(eventName, subject, params, callback);
    }

    /**
     * A null or empty channel list calls all four SFInternalProvider methods. Otherwise each
     * method runs only when its exact channel name is in the list, compared case-sensitively
     * through List.contains, so unknown names call none.
     */
    @Override
    public void trackAdRevenue(SFAdRevenue adRevenue, String... channels) {
        // 未指定渠道时上报到全部平台，否则只上报到指定的平台
        boolean trackAll = channels == null || channels.length == 0;
        List<String> channelList = trackAll ? Collections.emptyList() : Arrays.asList(channels);
        if (trackAll || channelList.contains("Dranelio")) {
            SFInternalProvider.trackAdRevenue(adRevenue);
        }
        if (trackAll || channelList.contains("AppsFlyer")) {
            SFInternalProvider.logAdRevenue(adRevenue);
        }
        if (trackAll || channelList.contains("Firebase")) {
            SFInternalProvider.trackAdImpression(adRevenue);
        }
        if (trackAll || channelList.contains("ThinkingData")) {
            SFInternalProvider.trackAdRevenueData(adRevenue);
        }
    }

    /**
     * 提交角色数据
     *
     * @param activity 当前Activity
     * @param params   角色数据对象
     */
    @Override
    public void submit(@NonNull Activity activity, @NonNull SFRoleData params) {
        submit(activity, params, null);
    }

    /**
     * 提交角色数据
     *
     * @param activity 当前Activity
     * @param params   角色数据对象
     * @param callback 回调监听器
     */
    @Override
    public void submit(@NonNull Activity activity, @NonNull SFRoleData params, @Nullable SFRequestListener callback) {
        // Validation failures reach the callback on the calling thread with -1; request outcomes
        // are posted to the main thread.
        this.checkMainThread();
        try {
            SFUser user = currentUser;
            // A user with an empty uid counts as not logged in.
            if (user == null || TextUtils.isEmpty(user.getUid())) {
                String message = "Failed to submit game data, the current login user is null.";
                Logger.e("SFSDK", message);
                if (callback != null) {
                    callback.onFailed(-1, appContext.getString(R.string.sf_user_not_login));
                }
            } else if (!SdkUtils.isValidType(params.getType()) || TextUtils.isEmpty(params.getRoleID()) || TextUtils.isEmpty(params.getServerID())) {
                // Rejected when SdkUtils.isValidType refuses the type, or when the role id or
                // server id is empty.
                String message = "Failed to submit game data, invalid params.";
                Logger.e("SFSDK", message);
                if (callback != null) {
                    callback.onFailed(-1, appContext.getString(R.string.sf_error_params_invalid));
                }
            } else {
                // The role data is kept for getRoleData before the upload, so it stays stored even
                // if the upload fails. The uid and the config version, as channel id, are written
                // into the caller's object.
                roleData = params;
                params.setUid(currentUser.getUid());
                params.setChannelID(SdkManager.getInstance().getConfigVersion());
                //上报角色事件
                SdkBootstrap.reportRoleEvent(params);
                RoleApi.uploadRoleData(params, new ResultCallback<Object>() {
                    @Override
                    public void onFailed(final int code, final String message) {
                        Logger.e("SFSDK", "Failed to submit game data, message:" + message);
                        AppExecutors.executeOnMainThread(() -> {
                            if (callback != null) {
                                callback.onFailed(code, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object data) {
                        Logger.i("SFSDK", "Submit game data " + params.getType() + " successfully.");

                        AppExecutors.executeOnMainThread(() -> {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        });
                    }
                });
                // Type 4 notifies the game of exit right after the upload starts, without waiting
                // for its result.
                if (params.getType() == 4) {
                    //发送退出游戏的回调
                    notifyExitGame();
                }
            }
        } catch (Exception e) {
            // Any exception from validation or request setup ends in a -1 failure that carries the
            // exception's message.
            Logger.e("SFSDK", "Failed to submit game data with exception, message:" + e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, e.getMessage());
            }
        }
    }

    /**
     * 发起支付
     */
    @Override
    public void pay(@NonNull Activity context, @NonNull SFOrder orderInfo) {
        // The guards run in order: finishing activity, not initialised, no user,
        // isAccountSwitchEnabled off, offline with -3. The first returns silently; the others go
        // through onPaymentFailed, which shows a toast and calls the listener.
        this.checkMainThread();
        //防止界面退出后方法仍然执行
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }
        if (!initialized) {
            onPaymentFailed(-1, context.getString(R.string.sf_not_init));
            return;
        }
        if (currentUser == null) {
            String message = context.getString(R.string.sf_user_not_login);
            Logger.e("SFSDK", message);
            onPaymentFailed(-1, message);
            return;
        }

        if (!SdkManager.getInstance().isAccountSwitchEnabled()) {
            String message = context.getString(R.string.sf_pay_closed);
            Logger.e("SFSDK", message);
            onPaymentFailed(-1, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            onPaymentFailed(-3, context.getString(R.string.sf_error_network_error));
            return;
        }
        // Order creation and payment are handed to PaymentManager with the current user.
        PaymentManager.getInstance().createOrderAndPay(context, orderInfo, currentUser);
    }

    /**
     * 预注册
     */
    @Override
    public void preRegistration(@NonNull Activity context, @Nullable SFRequestResultListener<String> listener) {
        //防止界面退出后方法仍然执行
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }
        // A finishing activity already returned without calling the listener. Unlike pay, there is
        // no switch or network check before PaymentManager takes over.
        if (!initialized) {
            if (listener != null) {
                listener.onFailed(-1, context.getString(R.string.sf_not_init));
            }
            return;
        }
        if (currentUser == null) {
            if (listener != null) {
                listener.onFailed(-1, context.getString(R.string.sf_user_not_login));
            }
            return;
        }
        PaymentManager.getInstance().payWithListener(context, listener);
    }

    /**
     * 查询当前登录用户的资料
     *
     * @param activity 当前Activity
     */
    @Override
    public void queryProfile(@NonNull final Activity activity, @Nullable SFRequestResultListener<SFProfile> callback) {
        // Failures with -1 reach the callback on the calling thread; the flow's own results are
        // forwarded on whatever thread LoginManager uses, with no main-thread post here.
        checkMainThread();
        if (initializing || !initialized) {
            String message = appContext.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            if (callback != null) {
                callback.onFailed(-1, message);
            }
            return;
        }
        if (currentUser == null) {
            String message = appContext.getString(R.string.sf_user_not_login);
            Logger.e("SFSDK", message);
            if (callback != null) {
                callback.onFailed(-1, message);
            }
            return;
        }
        FragmentDelegate fragmentDelegate = FragmentDelegate.of(activity);
        // Starts a LoginManager flow with the fixed type 8 and turns the ItemInfo it returns into
        // an SFProfile.
        LoginManager.getInstance().startLoginWithCallback(fragmentDelegate, 8, new SFRequestResultListener<ItemInfo>() {
            @Override
            public void onSuccess(ItemInfo item) {
                if (callback != null) {
                    // The fields map across names: index to account type, name to account id,
                    // image URL to name, caption to email, tip to picture and size to picture
                    // size; a change on either side must keep these pairs.
                    SFProfile profile = new SFProfile();
                    profile.setAccountType(item.getIndex());
                    profile.setAccountId(item.getName());
                    profile.setName(item.getImageUrl());
                    profile.setEmail(item.getCaption());
                    profile.setPicture(item.getTip());
                    profile.setPictureSize(item.getSize());
                    callback.onSuccess(profile);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        });
    }

    /**
     * 登录
     */
    @Override
    public void login(@NonNull Activity context) {
        // The default entry point forces the login by passing true.
        login(context, true);
    }

    /**
     * 登录处理，检测初始化和登录状态，按配置启动自动登录或登录界面
     */
    @Override
    public void login(@NonNull Activity activity, boolean forceState) {
        // forceLogin is stored before any check, so even a rejected call replaces the flag used by
        // a deferred login and by isForceLogin.
        this.checkMainThread();
        this.forceLogin = forceState;
        // While initializing, only the pending flag is set; onInitSuccess later replays the login,
        // or an init-log failure reports onLoginFailed.
        if (initializing) {
            //正在初始化，等待初始化完毕后继续登录
            loginPending = true;
            Logger.w("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }
        // Before init the failure goes straight to the listener, without the toast and analytics
        // of onLoginFailed.
        if (!initialized) {
            String message = activity.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            SFSDKListener callback = sdkListener;
            if (callback != null) {
                callback.onLoginFailed(-1, message);
            }
            return;
        }
        // A disabled social-login flag goes through loginFailed, which shows the ErrorCodeMessages
        // text as a toast and notifies the listener.
        if (!SdkManager.getInstance().isSocialLoginEnabled()) {
            String message = activity.getString(R.string.sf_error_login_closed);
            Logger.i("SFSDK", message);
            loginFailed(-1, message);
            return;
        }
        // A call while loggingIn is true only shows a loading toast.
        if (loggingIn) {
            UiUtils.showToast(activity, activity.getString(R.string.sf_loading));
            return;
        }
        //清除待刷新标志
        needRefresh = false;
        pendingRestart = false;

        // loggingIn is set only for the silent path and is cleared by onLoginSuccess or
        // onLoginFailed; the other path leaves it false, so repeated calls are not blocked.
        if (SdkManager.getInstance().isInitStateDefault()) {
            loggingIn = true;
            LoginFlow.silentLogin(activity, forceState);
        } else {
            LoginFlow.login(activity, forceState);
        }
    }

    /**
     * 登录指定类型的账号
     */
    @Override
    public void loginAccount(@NonNull Activity activity, int channelId) {
        // Delegates to switchAccount, so the same checks apply and the visitor notice may be shown
        // first.
        switchAccount(activity, channelId);
    }

    /**
     * 绑定指定类型的账号
     *
     * @param activity    当前Activity
     * @param accountType 目标账号类型
     */
    @Override
    public void linkAccount(@NonNull Activity activity, int accountType) {
        // Failures go through linkFailed, which shows a toast and calls onLinkFailed; offline uses
        // -3, as pay and switchAccount do.
        this.checkMainThread();
        if (!initialized) {
            String message = activity.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            linkFailed(-1, message);
            return;
        }
        if (currentUser == null) {
            String message = activity.getString(R.string.sf_user_not_login);
            Logger.i("SFSDK", message);
            linkFailed(-1, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            linkFailed(-3, activity.getString(R.string.sf_error_network_error));
            return;
        }
        LoginFlow.linkAccountByType(activity, accountType, true, null);
    }

    /**
     * 切换账号，启动指定类型的登录流程
     *
     * @param activity  当前Activity
     * @param loginType 目标登录类型
     */
    @Override
    public void switchAccount(@NonNull Activity activity, int loginType) {
        this.checkMainThread();
        if (!initialized) {
            String message = activity.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            loginFailed(-1, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            loginFailed(-3, activity.getString(R.string.sf_error_network_error));
            return;
        }
        // The switch is wrapped so it can run at once or be handed to
        // SdkBootstrap.showVisitorNotice.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoginFlow.loginByType(activity, loginType, true, null);
            }
        };
        SFUser user = currentUser;
        // A type 1 user with isAdEnabled set and no other bound account sees the visitor notice
        // before switching. With an empty cache the accounts are fetched first. If that fetch
        // fails the map stays empty, hasNoOtherAccounts is true and the notice is shown.
        if (user != null && user.getAccountType() == 1 && SdkManager.getInstance().isAdEnabled()) {
            if (accountsByType.isEmpty()) {
                //账号列表为空时先拉取，再决定是否显示提示
                final LoadingDialog loadingDialog = DialogHelper.showProgressDialog(activity, true);
                // loadAccounts calls this consumer on every outcome, including the early
                // not-initialised rejection, so the progress dialog is closed in each case.
                loadAccounts(list -> {
                    DialogHelper.dismissDialog(loadingDialog);
                    if (hasNoOtherAccounts()) {
                        SdkBootstrap.showVisitorNotice(activity, runnable);
                    } else {
                        runnable.run();
                    }
                });
            } else if (hasNoOtherAccounts()) {
                SdkBootstrap.showVisitorNotice(activity, runnable);
            } else {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * 登出当前账号
     */
    @Override
    public void logout(@NonNull Activity activity) {
        // Without a user nothing happens, not even the onLogout callback.
        this.checkMainThread();
        Logger.i("SFSDK", "Sdk logout called");
        if (currentUser == null) {
            return;
        }
        handleLogout(activity);
    }

    /**
     * 在浏览器中打开链接
     */
    @Override
    public void openBrowser(@NonNull String url) {
        // An empty URL is ignored without any callback or toast.
        if (!TextUtils.isEmpty(url)) {
            SdkUtils.openUrlInBrowser(appContext, url);
        }
    }

    /**
     * 联系客服，在浏览器中打开附带用户信息的客服链接
     */
    @Override
    public void service(@NonNull Activity activity) {
        // A finishing activity returns silently and before init a toast is shown. The link comes
        // from the config's log URL, after loadCachedConfig has filled gaps from disk, and is
        // built together with the current user.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            UiUtils.showStringToast(activity, R.string.sf_not_init);
            return;
        }
        loadCachedConfig();
        String returnUrl = SdkManager.getInstance().getLogUrl();
        if (!TextUtils.isEmpty(returnUrl)) {
            String finalLogUrl = SdkUtils.buildRequestUrl(returnUrl, SdkPlatform.getInstance().getUser());
            SdkUtils.openUrlInBrowser(activity.getApplication(), finalLogUrl);
        }
    }

    /**
     * 分享内容
     *
     * @param activity 当前Activity
     * @param content  分享内容对象
     */
    @Override
    public void shareNative(@NonNull Activity activity, @NonNull SFShareContent content, @Nullable SFRequestListener callback) {
        // When the handler reports the share was not handled, the callback fails with -1 and a
        // null message.
        this.checkMainThread();
        if (getShareHelper().share(activity, content, callback)) {
            return;
        }
        if (callback != null) {
            callback.onFailed(-1, null);
        }
    }

    /**
     * 注销账号，确认后发起注销请求
     */
    @Override
    public void deleteAccount(@NonNull Activity activity) {
        // Failed preconditions show a toast and return. The deletion request is sent only after
        // the dialog is confirmed; cancelling does nothing.
        checkMainThread();
        if (!initialized) {
            String message = activity.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        if (currentUser == null) {
            String message = activity.getString(R.string.sf_user_not_login);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = activity.getString(R.string.sf_error_network_error);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(
                activity,
                activity.getString(R.string.sf_cancel_account_title),
                activity.getString(R.string.sf_cancel_account_desc));
        confirmDialog.setListener(new ConfirmDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                requestDeleteAccount(activity);
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        // Clears product and listener state and detaches the network listener. initialized,
        // currentUser and sdkListener are left as they are, so later calls still pass their init
        // and login checks.
        List<SFProductDetails> details = productDetails;
        if (details != null) {
            details.clear();
            productDetails = null;
        }
        shareHelper = null;
        localeCurrencyListener = null;
        firebaseMessagingListener = null;
        PaymentManager.getInstance().release();
        NetworkMonitor.getInstance().removeListener(networkListener);
    }

    /**
     * 通知支付成功
     */
    public void onPaymentSuccess(SFOrder orderInfo) {
        // Only forwards to the listener; unlike a failure, no toast is shown.
        if (sdkListener != null) {
            sdkListener.onPaymentSuccess(orderInfo);
        }
    }

    /**
     * 通知支付失败，显示错误信息并通知回调接口
     *
     * @param resultCode 支付失败错误码
     * @param message    支付失败错误信息
     */
    public void onPaymentFailed(int resultCode, String message) {
        // A missing message is replaced by the ErrorCodeMessages text for the code; the toast and
        // the listener both get the final message.
        if (TextUtils.isEmpty(message)) {
            message = ErrorCodeMessages.getErrorMessage(resultCode, message);
        }
        UiUtils.showToast(appContext, message);
        if (sdkListener != null) {
            sdkListener.onPaymentFailed(resultCode, message);
        }
    }

    /**
     * 通知初始化失败，上报事件、显示错误信息并通知回调接口
     *
     * @param code    错误码
     * @param message 错误信息
     */
    public void onInitFailed(int code, String message) {
        // Unlike onPaymentFailed, the message always goes through ErrorCodeMessages, and that text
        // is both shown and passed to the listener.
        AnalyticsManager.getInstance().notifyInitFailed(code, message);
        String errorMessage = ErrorCodeMessages.getErrorMessage(code, message);
        UiUtils.showToast(appContext, errorMessage);
        if (sdkListener != null) {
            sdkListener.onInitFailed(code, errorMessage);
        }
    }

    /**
     * 通知登录失败
     *
     * @param errorCode 登录失败错误码
     * @param message   登录失败错误信息
     */
    public void loginFailed(int errorCode, String message) {
        // Uses -1 as the platform code given to the analytics failure report.
        onLoginFailed(-1, errorCode, message);
    }

    /**
     * 通知账号绑定失败
     *
     * @param errorCode 账号绑定失败错误码
     * @param message   账号绑定失败错误信息
     */
    public void linkFailed(int errorCode, String message) {
        // Uses -1 as the platform code given to onLinkFailed's analytics report.
        onLinkFailed(-1, errorCode, message);
    }

    /**
     * 处理账号绑定成功事件
     *
     * @param accountType 绑定的账号类型
     * @param user        绑定后的用户信息
     */
    public void onLinkSuccess(int accountType, SFUser user) {
        // The linked user replaces currentUser and the stored login user. The listener is told
        // before analytics, and the account list is reloaded without a consumer, so the type map
        // updates in the background.
        Logger.i("SFSDK", PlatformConstants.getChannelName(accountType) + " link successfully. The uid:" + user.getUid());
        linkingUser = null;
        currentUser = user;
        UserStore.saveLoginUser(user);
        getReviewManager().setAppId(user.getUid());
        AnalyticsManager.getInstance().notifySetUserId(user.getUid());
        if (sdkListener != null) {
            sdkListener.onLinkSuccess(currentUser);
        }
        AnalyticsManager.getInstance().notifyLinkSuccess(accountType, currentUser);
        loadAccounts(null);
    }

    /**
     * 处理账号绑定失败事件，上报并显示错误信息
     *
     * @param channelId   登录平台
     * @param resultCode  错误码
     * @param message     错误描述
     */
    public void onLinkFailed(int channelId, int resultCode, String message) {
        // The ErrorCodeMessages text, not the raw message, is shown and sent to the listener.
        AnalyticsManager.getInstance().notifyLinkFailed(channelId, resultCode, message);

        String defaultMessage = ErrorCodeMessages.getErrorMessage(resultCode, message);
        UiUtils.showToast(appContext, defaultMessage);
        if (sdkListener != null) {
            sdkListener.onLinkFailed(resultCode, defaultMessage);
        }
    }

    /**
     * 处理登录成功事件
     */
    public void onLoginSuccess(SFUser user) {
        // Saves the user to local storage by default.
        this.onLoginSuccess(user, true);
    }

    /**
     * 处理登录成功事件，上报数据分析并刷新账号和道具信息
     *
     * @param user     登录成功的用户信息
     * @param saveUser 是否保存用户信息到本地
     */
    public void onLoginSuccess(SFUser user, boolean saveUser) {
        // With saveUser false the stored login user is left as it was; memory, analytics and
        // callbacks are updated either way.
        Logger.i("SFSDK", "Sdk login successfully. The account type:" + user.getAccountType() + ", uid:" + user.getUid());
        // loggingIn is released and the session start time recorded before any callback runs.
        loggingIn = false;
        currentUser = user;
        SdkManager.getInstance().setStartTime(System.currentTimeMillis());
        if (saveUser) {
            UserStore.saveLoginUser(user);
        }
        SFAnalytics.login(user.getUid());
        getReviewManager().setAppId(user.getUid());
        AnalyticsManager.getInstance().notifySetUserId(user.getUid());

        //新注册用户记录到本地并上报注册事件
        boolean isNewUser = LoginFlow.isNewlyRegistered(user);
        // A newly registered user is recorded locally and its register event is sent before the
        // generic login-success notice.
        if (isNewUser) {
            UserStore.addRegisteredAccount(user.getUid());
            AnalyticsManager.getInstance().notifyRegister(user);
        }
        AnalyticsManager.getInstance().notifyLoginSuccess(user);
        // The event records whether a listener exists to receive the login, and token_suffix holds
        // getLastFour's value instead of the full token.
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", sdkListener != null);
        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("token_suffix", SdkBootstrap.getLastFour(user.getToken()));
        AnalyticsManager.getInstance().trackEvent("sdk_login_success_notify", params, null);

        if (sdkListener != null) {
            // A login started by the reconnect handler is reported once through
            // onLoginSuccessWaitForNetwork and the flag reset; with no listener the flag stays set
            // for the next success.
            if (waitForNetwork) {
                waitForNetwork = false;
                sdkListener.onLoginSuccessWaitForNetwork(user);
            } else {
                sdkListener.onLoginSuccess(user);
            }
        }

        //刷新账号和道具信息
        loadAccounts(null);
        refreshProductsAndTopics();

        // Pending purchases are checked right after login only when a live activity is tracked;
        // the stamp that check sets also holds off the next resume check for 60 seconds.
        Activity topActivity = getTopActivity();
        if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
            checkPendingPurchases(topActivity);
        }
    }

    /**
     * 上传本地缓存的登录记录，每批最多100条
     */
    public void uploadLoginRecords() {
        // Runs only when SdkManager has analytics URLs. Stored records are cleared before the
        // upload, so this method does not send a batch twice.
        if (SdkManager.getInstance().getAnalytics() != null) {
            List<ClockOffset> records = UserStore.getLoginRecords();
            if (records != null && !records.isEmpty()) {
                UserStore.clearLoginRecords();
                int size = records.size();
                // Batches of 100: for example, 250 records give ceil(2.5) = 3 batches covering
                // indexes 0–99, 100–199 and 200–249. start is taken before batch is incremented,
                // and the end is capped at size.
                int batches = (int) Math.ceil(size / 100.0);
                int batch = 0;
                while (batch < batches) {
                    int start = batch * 100;
                    batch++;
                    LoginFlow.uploadLoginRecords(records.subList(start, Math.min(batch * 100, size)));
                }
            }
        }
    }

    /**
     * 加载账号列表，失败时以null回调
     */
    public void loadAccounts(Consumer<List<SFAccount>> consumer) {
        // Adapts fetchAccounts to a Consumer that gets the list, or null on any failure. It runs
        // on the main thread for request results, but on the calling thread when fetchAccounts
        // rejects up front.
        fetchAccounts(new SFRequestResultListener<List<SFAccount>>() {
            @Override
            public void onSuccess(List<SFAccount> data) {
                if (consumer != null) {
                    consumer.accept(data);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (consumer != null) {
                    consumer.accept(null);
                }
            }
        });
    }

    /**
     * 请求账号列表
     *
     * @param callback 回调监听器，可为null
     */
    private void fetchAccounts(@Nullable SFRequestResultListener<List<SFAccount>> callback) {
        // Rejects on the calling thread while init is incomplete or no user is logged in.
        if (initializing || !initialized) {
            String message = appContext.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            if (callback != null) {
                callback.onFailed(-1, message);
            }
            return;
        }
        SFUser user = currentUser;
        if (user == null) {
            final String message = appContext.getString(R.string.sf_user_not_login);
            Logger.e("SFSDK", message);
            if (callback != null) {
                callback.onFailed(-1, message);
            }
            return;
        }

        UserApi.getAccountList(user.getUid(), new ResultCallback<List<SFAccount>>() {
            @Override
            public void onSuccess(final List<SFAccount> data) {
                // The type map is stored on the callback thread before the main-thread post, so
                // hasNoOtherAccounts already sees the new list when the callback runs.
                storeAccounts(data);
                if (callback != null) {
                    AppExecutors.executeOnMainThread(() -> callback.onSuccess(data));
                }
            }

            @Override
            public void onFailed(final int code, final String message) {
                if (callback != null) {
                    // The failure message is mapped through ErrorCodeMessages before it reaches
                    // the callback.
                    AppExecutors.executeOnMainThread(() -> callback.onFailed(code, ErrorCodeMessages.getErrorMessage(code, message)));
                }
            }
        });
    }

    /**
     * 获取当前登录的用户信息
     */
    public SFUser getUser() {
        return currentUser;
    }

    /**
     * 获取最近一次登录调用传入的登录参数
     */
    public boolean isForceLogin() {
        return forceLogin;
    }

    /**
     * 获取当前处于前台的Activity
     * @return 当前Activity，可能为null
     */
    public Activity getTopActivity() {
        // Comes from activityCallbacks, which receives lifecycle events only after
        // attachApplication has registered it.
        return activityCallbacks.getCurrentActivity();
    }

    /**
     * 获取应用评价管理器实例
     * @return 应用评价管理实例
     */
    public AppStore getReviewManager() {
        // Created lazily by reflection from ClassHolder.configClass and cast to AppStore.
        if (reviewManager == null) {
            reviewManager = (AppStore) ClassInstantiator.newInstance2(ClassHolder.configClass);
        }
        return reviewManager;
    }

    /**
     * 获取当前提交的角色数据
     */
    public SFRoleData getRoleData() {
        return roleData;
    }

    /**
     * 判断应用是否处于前台
     */
    public boolean isActivityInForeground() {
        return activityCallbacks.getForeground();
    }

    /**
     * The single instance is built when this class is first used, which getInstance triggers.
     */
    public static class InstanceHolder {
        /**
         * The instance keeps a Context for the process lifetime; the constructor, init and
         * attachApplication each set it to an application.
         */
        @SuppressLint("StaticFieldLeak")
        private static final SdkPlatform INSTANCE = new SdkPlatform();

        public static SdkPlatform getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 使用本地配置的AppID和AppKey初始化SDK
     */
    @Override
    public void init(@NonNull Activity activity, @NonNull SFSDKListener sfSDKListener) {
        // Takes the app id and key from stored config; if either is empty, the three-argument init
        // throws.
        SdkConfig settings = SdkManager.getInstance().getStorage();
        init(activity, new SFInitParams.Builder().setAppID(settings.getAppId()).setAppKey(settings.getAppKey()).build(), sfSDKListener);
    }

    /**
     * 初始化SDK
     *
     * @param activity         当前Activity
     * @param initParameter    初始化参数对象，包含AppID、AppKey
     * @param sfSDKListener    SDK回调监听器
     */
    @Override
    public void init(@NonNull Activity activity, @NonNull SFInitParams initParameter, @NonNull SFSDKListener sfSDKListener) {
        // Invalid parameters throw a RuntimeException instead of going through onInitFailed.
        this.checkMainThread();
        if (sfSDKListener == null || initParameter == null
                || TextUtils.isEmpty(initParameter.getAppID())
                || TextUtils.isEmpty(initParameter.getAppKey())) {
            throw new RuntimeException("The initialization parameter is invalid.");
        }
        this.sdkListener = sfSDKListener;
        // Only the in-memory user is reset; UserStore is not touched here.
        currentUser = null;
        appContext = activity.getApplication();

        //已经初始化完成，直接回调初始化成功
        if (initialized && SdkManager.getInstance().getConfig() != null) {
            // A repeated init reports success again without reading config or adding the network
            // listener.
            onInitSuccess(activity);
            return;
        }
        SdkManager.getInstance().init(initParameter);
        Logger.i("SFSDK", "Sdk start to initialize. The appID is " + SdkManager.getInstance().getAppId() + ".");
        String language = LocaleUtils.getLanguage(appContext);
        Logger.i("SFSDK", "The deviceId is " + getInstance().getDeviceID() + ". The language is " + language + ".");
        AnalyticsManager.getInstance().notifyInitStart();
        //监听网络连接
        if (!NetworkMonitor.getInstance().isStarted()) {
            NetworkMonitor.getInstance().register();
        }
        NetworkMonitor.getInstance().addListener(networkListener);

        // Connectivity is sampled once; that value decides both the offline dialog and whether
        // InitTask refreshes the domain config.
        boolean isOnline = NetworkMonitor.getInstance().isConnected();
        if (!isOnline) {
            showNetworkError(activity);
        }

        // Start-up continues in InitTask on the disk IO executor, which ends in startInit either
        // directly or through DomainCallback.
        AppExecutors.executeOnDiskIO(new InitTask(this, activity, isOnline));

    }

    /**
     * 关联Application，注册Activity生命周期回调，空闲时启动网络监听，并检测Google Play服务
     */
    public void attachApplication(Application application) {
        // getTopActivity, the foreground check and the resume-time purchase check all rely on the
        // lifecycle callbacks registered here.
        appContext = application;
        application.registerActivityLifecycleCallbacks(activityCallbacks);
        // Registers the network monitor once the calling thread's message queue first goes idle;
        // returning false removes the handler after that run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                NetworkMonitor.getInstance().register();
                return false;
            }
        });
        // Storage is read on a worker thread, and Google Play services availability is only
        // logged.
        AppExecutors.executeOnWorkerThread(() -> {
            SdkManager.getInstance().getStorage();
            if (PlayServicesChecker.isAvailable(appContext)) {
                Logger.i("SFSDK", "The Google play service is available.");
                return;
            }
            Logger.e("SFSDK", "The Google play service is unavailable.");
        });
    }

    /**
     * 将收到的推送消息转发给回调接口
     *
     * @param data 推送消息
     */
    public void onFirebaseMessage(SFFirebaseMessage data) {
        // Dropped when no listener is set; otherwise delivered on the main thread.
        if (firebaseMessagingListener != null) {
            AppExecutors.executeOnMainThread(() -> firebaseMessagingListener.onMessageReceived(data));
        }
    }

    /**
     * Calling the listener setter again on the main thread passes the new list to the current
     * listener, if any.
     */
    public void setProductDetails(List<SFProductDetails> productDetails) {
        this.productDetails = productDetails;
        AppExecutors.executeOnMainThread(() -> setLocaleCurrencyListener(localeCurrencyListener));
    }

    /**
     * Calling the listener setter again on the main thread passes the new token to the current
     * listener, if any.
     */
    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
        AppExecutors.executeOnMainThread(() -> setFirebaseMessagingListener(firebaseMessagingListener));
    }

    /**
     * 设置Firebase推送回调监听器，已有token时立即回调
     *
     * @param listener Firebase推送回调监听器
     */
    @Override
    public void setFirebaseMessagingListener(SFFirebaseMessagingListener listener) {
        // A listener set before a token exists receives it later, when setFirebaseToken calls this
        // method again.
        this.firebaseMessagingListener = listener;
        if (listener != null && !TextUtils.isEmpty(firebaseToken)) {
            firebaseMessagingListener.onFirebaseToken(firebaseToken);
        }
    }

    /**
     * 获取SDK内部生成的设备ID
     *
     * @return 设备ID
     */
    @Override
    public String getDeviceID() {
        return DeviceIdentity.getDeviceId();
    }

    /**
     * 设置商品价格信息回调接口，已有商品信息时立即回调
     *
     * @param listener 商品价格信息回调接口
     */
    @Override
    public void setLocaleCurrencyListener(@Nullable SFLocaleCurrencyListener listener) {
        // A listener set before the products are known receives them later, when setProductDetails
        // calls this method again.
        this.localeCurrencyListener = listener;
        if (listener != null) {
            List<SFProductDetails> details = productDetails;
            if (details != null) {
                listener.onLocaleCurrency(details);
            }
        }
    }

    /**
     * 获取SDK版本号
     */
    @Override
    public String getSdkVersion() {
        return SdkUtils.getSdkVersion();
    }

    /**
     * 获取ThinkingData数据
     */
    @Override
    public SFThinkingData getThinkingData() {
        return SdkManager.getInstance().getThinkingData();
    }

    /**
     * 设置深度链接回调监听器
     */
    @Override
    public void setDeepLinkListener(@Nullable SFResultListener<SFDeepLink> listener) {
        DeepLinkHelper.subscribe(listener);
    }

    /**
     * 发起应用内评价
     */
    @Override
    public void launchInAppReview(@NonNull Activity activity, @Nullable SFResultListener<Boolean> listener) {
        // Before init or while initializing, the listener gets FALSE and no review is requested.
        this.checkMainThread();
        if (initializing || !initialized) {
            Logger.i("SFSDK", appContext.getString(R.string.sf_not_init));
            if (listener != null) {
                listener.onResult(Boolean.FALSE);
            }
            return;
        }
        getReviewManager().requestReview(activity, listener);
    }

    /**
     * 游戏自定义评价，上报评分，评分达到配置阈值时打开应用商店页面
     */
    @Override
    public void launchGameCustomReview(float score, @Nullable String comment, @Nullable SFResultListener<Boolean> listener) {
        // Before init or while initializing, the listener gets FALSE and nothing is reported.
        this.checkMainThread();
        if (initializing || !initialized) {
            Logger.i("SFSDK", appContext.getString(R.string.sf_not_init));
            if (listener != null) {
                listener.onResult(Boolean.FALSE);
            }
            return;
        }
        //上报评价事件
        AnalyticsManager.getInstance().notifyGameCustomReview(score, comment);
        // The score is reported once init is done. The store page opens only when the score is at
        // least the configured rate: with rate 4, a score of 4.0 opens it and 3.5 does not. Either
        // way the listener gets TRUE.
        if (score >= SdkManager.getInstance().getRate()) {
            this.getReviewManager().openAppPage(appContext, appContext.getPackageName());
        }
        if (listener != null) {
            listener.onResult(Boolean.TRUE);
        }
    }

    /**
     * 打开指定类型的社区链接
     */
    @Override
    public void community(String type, @Nullable SFRequestListener listener) {
        // Links come from the object returned by getLoginMode. An unknown type or missing links
        // fail with the data-exception message, as does a browser launch that returns false.
        if (!initialized) {
            if (listener != null) {
                listener.onFailed(-1, appContext.getString(R.string.sf_not_init));
            }
            return;
        }
        // 获取对应类型的社区链接
        final AppConfig.CommunityLinks communityLink = SdkManager.getInstance().getLoginMode();
        String link = communityLink == null ? null : communityLink.getLink(type);
        if (TextUtils.isEmpty(link)) {
            if (listener != null) {
                listener.onFailed(-1, appContext.getString(R.string.sf_error_data_exception));
            }
        } else {
            boolean result = SdkUtils.openUrlInBrowser(appContext, link);
            if (listener != null) {
                if (result) {
                    listener.onSuccess();
                } else {
                    listener.onFailed(-1, appContext.getString(R.string.sf_error_data_exception));
                }
            }
        }
    }

    /**
     * 上报完成新手教程事件
     */
    @Override
    public void completeTutorial(@NonNull String tutorialId, @Nullable String tutorialStepName) {
        AnalyticsManager.getInstance().notifyCompleteTutorial(tutorialId, tutorialStepName);
    }

    /**
     * 检查敏感词，调用服务端敏感词接口
     *
     * @param textToCheck 待检测的文本内容
     * @param callback    回调监听器，可为null
     */
    @Override
    public void checkSensitiveWords(String textToCheck, @Nullable SFRequestResultListener<SFSensitiveWords> callback) {
        // Empty text succeeds with null data on the calling thread, without a request; no init or
        // login check is made.
        if (TextUtils.isEmpty(textToCheck)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        TextApi.checkSensitiveWords(textToCheck, new ResultCallback<SFSensitiveWords>() {
            @Override
            public void onSuccess(final SFSensitiveWords data) {
                AppExecutors.executeOnMainThread(() -> {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                AppExecutors.executeOnMainThread(() -> {
                    if (callback != null) {
                        callback.onFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * 翻译文本内容，调用服务端翻译接口
     *
     * @param textToTranslate 待翻译的文本内容
     * @param targetLanguage  目标语言代码，为空时使用当前语言
     * @param callback        回调监听器，可为null
     */
    @Override
    public void translate(String textToTranslate, String targetLanguage, SFRequestResultListener<SFTranslateText> callback) {
        // Empty text succeeds with null data without a request; an empty target language falls
        // back to the app's current language.
        if (TextUtils.isEmpty(textToTranslate)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        TextApi.translateText(textToTranslate,
                TextUtils.isEmpty(targetLanguage) ? LocaleUtils.getLanguage(appContext) : targetLanguage,
                new ResultCallback<SFTranslateText>() {
                    @Override
                    public void onSuccess(final SFTranslateText data) {
                        AppExecutors.executeOnMainThread(() -> {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                        AppExecutors.executeOnMainThread(() -> {
                            if (callback != null) {
                                callback.onFailed(code, message);
                            }
                        });
                    }
                });
    }

    /**
     * 切换Activity和Application的语言环境
     *
     * @param activity 目标Activity对象
     * @param language 语言代码
     * @param country  国家代码
     */
    @Override
    public void switchLanguage(@NonNull Activity activity, @NonNull String language, String country) {
        // A null country becomes an empty string, so language "en" with no country gives a locale
        // with no country part; both the activity and its application are updated.
        Locale newLocale = new Locale(language, country == null ? "" : country);
        LocaleUtils.applyLocale(activity, newLocale);
        LocaleUtils.applyLocale(activity.getApplication(), newLocale);
    }

    /**
     * 获取游戏服务，Activity变化时重新创建
     *
     * @param activity 当前Activity
     * @return 游戏服务对象
     */
    @Override
    public SFGameService getGameService(@NonNull Activity activity) {
        // A new PlayGamesService replaces the cached one whenever a different activity is passed,
        // so callers that alternate activities get a fresh instance each time.
        SFGameService service = this.gameService;
        if (service == null || activity != service.getActivity()) {
            gameService = new PlayGamesService(activity);
        }
        return gameService;
    }

    /**
     * 设置调试模式
     */
    @Override
    public void setDebugMode(boolean enable) {
        // Turns local logging and analytics debug on or off together with the flag.
        this.debugMode = enable;
        Logger.setLocalEnabled(enable);
        AnalyticsManager.getInstance().setDebugMode(enable);
    }

    /**
     * 设置测试模式
     *
     * @param enable 是否启用测试模式
     */
    @Override
    public void setTestMode(boolean enable) {
        // Only stores the flag, which isTestMode returns.
        this.testMode = enable;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * 距上次检查超过60秒且内存充足时，检查未完结的交易
     */
    private void checkOnResume(@NonNull Activity activity) {
        // Runs the purchase check when memory info is available, the system is not low on memory,
        // and more than 60,000 ms passed since the last check. For example, after a check at 10 s,
        // a resume at 65 s skips and one at 71 s runs. Null memory info skips the check.
        ActivityManager.MemoryInfo info = SdkUtils.getMemoryInfo(activity.getApplication());
        if (info != null && !info.lowMemory && SystemClock.elapsedRealtime() - lastCheckTime > 60000L) {
            checkPendingPurchases(activity);
        }
    }

    /**
     * 查询退款订单记录
     *
     * @param activity 当前Activity
     */
    @Override
    public void queryRefundOrders(@NonNull final Activity activity, @Nullable SFResultListener<List<SFOrderRecord>> listener) {
        // Same guard order as checkRefund: each failure shows a toast and returns without calling
        // the listener, and a failed request gives the listener null.
        checkMainThread();
        if (!initialized) {
            String message = activity.getString(R.string.sf_not_init);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        if (currentUser == null) {
            String message = activity.getString(R.string.sf_user_not_login);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = activity.getString(R.string.sf_error_network_error);
            Logger.i("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        final LoadingDialog loadingDialog = DialogHelper.showProgressDialog(activity, true);
        OrderApi.fetchRefundRecords(currentUser.getUid(), new ResultCallback<List<SFOrderRecord>>() {
            @Override
            public void onSuccess(final List<SFOrderRecord> data) {
                AppExecutors.executeOnMainThread(() -> {
                    DialogHelper.dismissDialog(loadingDialog);
                    if (listener != null) {
                        listener.onResult(data);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                AppExecutors.executeOnMainThread(() -> {
                    DialogHelper.dismissDialog(loadingDialog);
                    if (listener != null) {
                        listener.onResult(null);
                    }
                });
            }
        });
    }

}
