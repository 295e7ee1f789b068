/*
 * Loads the SDK's own settings from an encrypted string resource. The resource is decrypted with
 * AesUtils, parsed as JSON, and its values copied into fields exposed by getters. The nested init,
 * domain-config and domain-detail objects are kept as JSON text rather than parsed further. Any
 * failure is caught inside the constructor, so the object is always created, but fields that were
 * not reached stay null.
 */
package com.sf.sdk.config3;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.core.R;
import com.sf.sdk.util.AesUtils;

import org.json.JSONObject;

public final class SdkConfig {

    private String appId;
    private String appKey;
    private String initConfig;
    private String domainConfig;
    private String domainDetail;
    private String uiVersion;
    private String platformId; // 渠道ID
    private String platformName; // 渠道名称
    private String networkTips; // 是否显示网络错误提示

    /**
     * SDK的Applovin sdk key
     */
    private String applovinSdkKey;

    /**
     * SDK的AppsFlyer Dev key
     */
    private String appsflyerDevKey;

    /**
     * thinking Server Url
     */
    private String thinkingServerUrl;

    /**
     * thinking App Id
     */
    private String thinkingAppId;


    public SdkConfig(Context context) {
        try {
            String config = context.getString(R.string.sf_sdk_config);
            // An empty resource or an empty decryption result returns early and leaves every field
            // null.
            if (TextUtils.isEmpty(config)) {
                return;
            }
            String content = AesUtils.decrypt(config);
            if (TextUtils.isEmpty(content)) return;
            JSONObject jsonObject = new JSONObject(content);
            // Once parsing succeeds, optString yields "" for missing keys, so these getters return
            // "" rather than null.
            this.appId = jsonObject.optString("sdkAppId");
            this.appKey = jsonObject.optString("sdkAppKey");
            this.uiVersion = jsonObject.optString("uiVersion");
            this.networkTips = jsonObject.optString("networkTips");
            this.platformId = jsonObject.optString("platformId");
            this.platformName = jsonObject.optString("platformName");
            this.applovinSdkKey = jsonObject.optString("applovinSdkKey");
            this.appsflyerDevKey = jsonObject.optString("appsflyerDevKey");
            this.thinkingAppId = jsonObject.optString("thinkingAppId");
            this.thinkingServerUrl = jsonObject.optString("thinkingServerUrl");
            final JSONObject sdkInitConfig = jsonObject.optJSONObject("sdkInitConfig");
            final JSONObject sdkDomainConfig = jsonObject.optJSONObject("sdkDomainConfig");
            final JSONObject sdkDomainDetail = jsonObject.optJSONObject("sdkDomainDetail");
            // Each nested object is kept as its JSON string, or null when the key is absent or not
            // an object.
            this.initConfig = (sdkInitConfig == null) ? null : sdkInitConfig.toString();
            this.domainConfig = (sdkDomainConfig == null) ? null : sdkDomainConfig.toString();
            this.domainDetail = (sdkDomainDetail == null) ? null : sdkDomainDetail.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getApplovinSdkKey() {
        return applovinSdkKey;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    public String getDomainConfig() {
        return domainConfig;
    }

    public String getDomainDetail() {
        return domainDetail;
    }

    public String getInitConfig() {
        return initConfig;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getThinkingAppId() {
        return thinkingAppId;
    }

    public String getThinkingServerUrl() {
        return thinkingServerUrl;
    }

    public boolean isNetworkTipsEnabled() {
        // Only the exact string "1" enables tips; null, empty or any other value disables them.
        return !TextUtils.isEmpty(networkTips) && "1".equals(networkTips);
    }
}
