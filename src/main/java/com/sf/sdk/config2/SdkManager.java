/*
 * Process-wide holder for the SDK's startup parameters, remote app configuration and service
 * objects, reached through getInstance. Callers push values in with init and the setters, then
 * read them back through the getters. Most getters derive a flag or string from the AppConfig
 * passed to setConfig, and fall back to false, an empty string, zero or null while no config has
 * been set. Device values come from the SdkConfig storage built over the application context, and
 * the server clock is created on first use.
 */
package com.sf.sdk.config2;

import android.annotation.SuppressLint;

import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.config3.SdkConfig;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ServerClock;
import com.sf.sdk.model.ServerUrls;

public class SdkManager {

    private ServerUrls analytics;

    private SFAppsFlyerData appsFlyerData;
    private SFFirebaseData firebaseData;
    private SFThinkingData thinkingData;

    private AppConfig config;
    private DomainConfig paymentNotifier;
    private ServerClock statistics;
    /**
     * Built when the singleton is constructed, from whatever ApplicationHolder returns at that
     * moment; getStorage rebuilds it if the field is null.
     */
    private SdkConfig storage = new SdkConfig(ApplicationHolder.getApplication());

    private long initTime;
    private long startTime;
    private String appId;
    private String appKey;
    private int orientation;
    private String loginToken;

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setConfig(AppConfig appConfig) {
        this.config = appConfig;
    }

    public void setAnalytics(ServerUrls analytics) {
        this.analytics = analytics;
    }

    /**
     * Also replaces analytics with the notifier's current server urls, so whichever of this and
     * setAnalytics runs last decides what getAnalytics returns.
     */
    public void setPaymentNotifier(DomainConfig paymentNotifier) {
        this.analytics = paymentNotifier.getCurrentServerUrls();
        this.paymentNotifier = paymentNotifier;
    }

    public void setThinkingData(SFThinkingData thinkingData) {
        this.thinkingData = thinkingData;
    }

    public void setFirebaseData(SFFirebaseData firebaseData) {
        this.firebaseData = firebaseData;
    }

    public void setAppsFlyerData(SFAppsFlyerData appsFlyerData) {
        this.appsFlyerData = appsFlyerData;
    }

    /**
     * The instance is created when SingletonHolder is first initialised, which the JVM does once,
     * on the first call here.
     */
    public static SdkManager getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Reads three config states and returns false when neither the email nor the social login
     * state is 1; otherwise the login state decides. For example, email 1, social 0 and login 1
     * give true, while email 0 and social 0 give false whatever the login state.
     */
    public boolean isSocialLoginEnabled() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return false;
        }
        if (config.getEmailLoginState() != 1 && config.getSocialLoginState() != 1) {
            Logger.w("SFSDK", "email login and social login both closed. login will be closed");
            return false;
        }
        return config.getLoginState() == 1;
    }

    /**
     * True only when the config's login mode is 0.
     */
    public boolean isInitStateDefault() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return false;
        }
        return this.config.getLoginMode() == 0;
    }

    public boolean isPhoneBindEnabled() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return false;
        }
        return this.config.getProtocolState() == 1;
    }

    /**
     * Decided by the config's report-ad value alone: true only when it is 1, and nothing is logged
     * when config is missing.
     */
    public boolean isEmailBindEnabled() {
        if (config == null) {
            return false;
        }
        return this.config.getReportAd() == 1;
    }

    /**
     * True for shushu state 0 or 2. State 2 also makes isAgreementRequired true, and state 1 or
     * any other value makes both false.
     */
    public boolean isLoginAvailable() {
        if (config == null) {
            return false;
        }
        return config.getShushuState() == 0 || config.getShushuState() == 2;
    }

    public boolean isAgreementRequired() {
        if (config == null) {
            return false;
        }
        return config.getShushuState() == 2;
    }

    /**
     * True only when visitor mode is neither 0 nor 1, for example 2.
     */
    public boolean isAdEnabled() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return false;
        }
        return this.config.getVisitorMode() != 0 && this.config.getVisitorMode() != 1;
    }

    /**
     * Follows the config's pay state: true only when it equals 1.
     */
    public boolean isAccountSwitchEnabled() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return false;
        }
        return this.config.getPayState() == 1;
    }

    public static class SingletonHolder {

        @SuppressLint("StaticFieldLeak")
        private static final SdkManager INSTANCE = new SdkManager();

        public static SdkManager get() {
            return INSTANCE;
        }

    }

    private SdkManager() {
    }

    /**
     * Copies the identifiers out of the init parameters; until this runs, getAppId and getAppKey
     * return null.
     */
    public void init(SFInitParams sfInitParams) {
        appId = sfInitParams.getAppID();
        appKey = sfInitParams.getAppKey();
        orientation = sfInitParams.getOrientation();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public SFAppsFlyerData getAppsFlyerData() {
        return appsFlyerData;
    }

    /**
     * Reports the config's app state, or 0 before any config is set.
     */
    public Integer getConfigVersion() {
        if (config == null) {
            return 0;
        }
        return config.getAppState();
    }

    public AppConfig.CommunityLinks getLoginMode() {
        if (config == null) {
            return null;
        }
        return config.getCommunityLinks();
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * Returns the customer service base url, or a logged empty string when no config is set;
     * getLogUrl does the same with the jump url.
     */
    public String getServerUrl() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return "";
        }
        return config.getCustomerServiceBaseUrl();
    }

    public String getLogUrl() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return "";
        }
        return config.getCustomerServiceJumpUrl();
    }

    public ServerUrls getAnalytics() {
        return analytics;
    }

    public DomainConfig getPaymentNotifier() {
        return paymentNotifier;
    }

    public SFThinkingData getThinkingData() {
        return thinkingData;
    }

    public SFFirebaseData getFirebaseData() {
        return firebaseData;
    }

    public String getLoginToken() {
        return loginToken;
    }

    /**
     * 0 before a config is set, else the Google store score from the config.
     */
    public double getRate() {
        if (config == null) {
            return 0;
        }
        return config.getGoogleStoreScore();
    }

    /**
     * Empty until a config is set, else the Google web client id.
     */
    public String getChannelCode() {
        if (config == null) {
            return "";
        }
        return config.getGoogleWebClientId();
    }

    public long getInitTime() {
        return initTime;
    }

    /**
     * Both device values are read from storage: the id from its platform id and the token from its
     * platform name.
     */
    public String getDeviceId() {
        return getStorage().getPlatformId();
    }

    public String getDeviceToken() {
        return getStorage().getPlatformName();
    }

    /**
     * Returns the config's privacy protocol url, not a value from storage, and an empty string
     * while config is null.
     */
    public String getPlatformName() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return "";
        }
        return this.config.getPrivacyProtocolUrl();
    }

    public SdkConfig getStorage() {
        if (this.storage == null) {
            this.storage = new SdkConfig(ApplicationHolder.getApplication());
        }
        return this.storage;
    }

    /**
     * Created by ServerClock.create on the first call and reused afterwards.
     */
    public ServerClock getStatistics() {
        if (statistics == null) {
            statistics = ServerClock.create();
        }
        return statistics;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the config's user protocol url, or an empty string while config is null.
     */
    public String getSecretKey() {
        if (config == null) {
            Logger.i("SFSDK", "config is null");
            return "";
        }
        return this.config.getUserProtocolUrl();
    }

    /**
     * Null until a config is set, else the config's version info.
     */
    public AppConfig.VersionInfo getPayMode() {
        if (config == null) {
            return null;
        }
        return config.getVersion();
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

}
