/*
 * Parses the server's app configuration JSON into typed fields and can write it back with toJson,
 * so a stored copy can be fed to the constructor again. The constructor reads the flat fields
 * first, then the nested version, community and feature-switch objects. Community links are kept
 * in a CommunityLinks instance in two tiers: per-locale maps from the "community" object, and one
 * flat link per channel. CommunityLinks.getLink later resolves a channel against the device
 * locale, falling back through these tiers. appState is not part of the parsed or written JSON; it
 * changes only through setAppState.
 */
package com.sf.sdk.config3;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.util.LocaleUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    /**
     * Holds community links in two tiers: per-locale maps and one flat link per channel. Both maps
     * are created on first insert, so a getter can return null.
     */
    public static final class CommunityLinks {

        /**
         * Channel name to a map of locale key (such as "en-US", "en" or "default") to URL.
         */
        private HashMap<String, Map<String, String>> localizedLinks;
        /**
         * Channel name to a single URL, used when the localized tier gives nothing.
         */
        private HashMap<String, String> singleLinks;

        public HashMap<String, Map<String, String>> getLocalizedLinks() {
            return this.localizedLinks;
        }

        public void putLocalizedLinks(
                String channel,
                Map<String, String> localizedLinks) {

            // Null or empty maps are ignored, so a stored map is never empty. A second call for
            // the same channel replaces the earlier map.
            if ((localizedLinks == null) || localizedLinks.isEmpty()) return;

            if (this.localizedLinks == null) {
                this.localizedLinks = new HashMap<>();
            }

            this.localizedLinks.put(channel, localizedLinks);
        }

        public void putLink(String channel, String link) {

            // Null or empty links are ignored, so an earlier link for the channel is kept rather
            // than cleared.
            if (TextUtils.isEmpty(link)) return;

            if (this.singleLinks == null) {
                this.singleLinks = new HashMap<>();
            }

            this.singleLinks.put(channel, link);
        }

        /**
         * Returns null when neither tier has a link for the channel. The localized map is tried
         * first with an exact locale key, then any key starting with the language, then "default".
         * The flat link is used only after that.
         */
        public String getLink(String channel) {

            String link = null;

            if ((this.localizedLinks != null) && !this.localizedLinks.isEmpty()) {

                final Map<String, String> links = this.localizedLinks.get(channel);

                if ((links != null) && !links.isEmpty()) {

                    final Context context = ApplicationHolder.getApplication();
                    final Locale locale = LocaleUtils.getLocale(context);

                    final String language = locale.getLanguage();
                    final String country = locale.getCountry();
                    // Locale zh_TW gives "zh-TW"; a locale with no country such as "en" gives just
                    // "en".
                    final String combination = TextUtils.isEmpty(country) ? language :
                            (language + "-" + country);

                    link = links.get(combination);

                    // Prefix fallback. If "zh-TW" is missing, a key "zh-CN" or "zh" matches "zh".
                    // HashMap order is not defined, so when several keys share the language, which
                    // one is picked is not fixed.
                    if (TextUtils.isEmpty(link)) {
                        Set<String> keys = links.keySet();
                        String maybeKey;

                        for (Iterator<String> keyIterator = keys.iterator();
                             keyIterator.hasNext(); ) {
                            maybeKey = keyIterator.next();
                            // Null keys are skipped because startsWith would throw on them.
                            if (maybeKey == null) continue;
                            if (maybeKey.startsWith(language)) {
                                link = links.get(maybeKey);
                                break;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(link)) {
                        link = links.get("default");
                    }
                }
            }

            // The flat link is consulted only when the localized tier produced nothing non-empty.
            if (TextUtils.isEmpty(link) && (this.singleLinks != null) &&
                    !this.singleLinks.isEmpty()) {

                link = this.singleLinks.get(channel);
            }

            // The channel is compared case-insensitively, and a link from either tier is
            // converted. Conversion runs only when a link was found.
            if (!TextUtils.isEmpty(link) && "facebook".equalsIgnoreCase(channel)) {

                final Context context = ApplicationHolder.getApplication();
                link = SdkUtils.toFacebookUrl(context, link);
            }

            return link;
        }

    }

    /**
     * Version data from the optional "version" object. The outer class sets the private fields
     * directly, so every field is filled only when that object exists.
     */
    public static final class VersionInfo {

        private int versionCode;
        private String versionName;
        private String url;
        private int forceUpdate; // 强制更新 // 1:强制更新, 0:非强制更新, 默认为0

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Only the exact value 1 means forced; 0 or any other value does not.
         */
        public boolean isForceUpdate() {
            return forceUpdate == 1;
        }

    }

    /**
     * 登录模式
     */
    private int loginMode;

    private int loginState; // 登录开关
    private int visitorMode; // 允许游客账号登录
    private int emailLoginState; // 邮箱登录开关
    private int socialLoginState; // 第三方登录开关
    private List<String> socialLoginTypes; // 第三方登录列表
    private int payState; // 支付开关
    private int protocolState; // 协议开关
    private String userProtocolUrl; // 用户协议地址
    private String privacyProtocolUrl; // 隐私协议地址
    private String customerServiceBaseUrl; // 客服服务地址
    private String customerServiceJumpUrl; // 客服跳转地址

    //<---------------------- 社群账号
    private CommunityLinks communityLinks = new CommunityLinks();
    private String communityLine; // 社群 Line
    private String communityDiscord; // 社群 Discord
    private String communityFacebook; // 社群 Facebook
    private String communityIns; // 社群 Ins
    private String communityTwitter; // 社群 Twitter
    //---------------------->

    private String ipAddress;
    private String googleProductId;

    /**
     * 谷歌Web客户端ID
     */
    private String googleWebClientId;

    private double googleStoreScore;

    /**
     * 数数开关
     */
    private int shushuState;

    /**
     * 广告上报配置
     */
    private int reportAd;

    /**
     * 上报接口地址
     */
    private String reportAdUrl;

    /**
     * 使用状态
     */
    private int appState;

    /**
     * Null when the response has no "version" key.
     */
    private VersionInfo version;

    /**
     * 游戏功能开关
     */
    private JSONObject gameFunctionSwitch;

    /**
     * Throws JSONException when any of loginState, visitorMode, emailLoginState, socialLoginState,
     * socialLoginTypes or payState is missing or has the wrong type. It also throws when a
     * "version" object lacks any of its four keys.
     */
    public AppConfig(JSONObject response) throws JSONException {

        // optInt gives 0 when the key is absent, unlike the required getInt fields below.
        this.loginMode = response.optInt("loginMode");

        this.loginState = response.getInt("loginState");
        this.visitorMode = response.getInt("visitorMode");
        this.emailLoginState = response.getInt("emailLoginState");
        this.socialLoginState = response.getInt("socialLoginState");

        final String loginTypes = response.getString("socialLoginTypes");

        if (!TextUtils.isEmpty(loginTypes)) {
            // Splits on commas without trimming: "google,facebook" gives ["google", "facebook"].
            // Arrays.asList returns a fixed-size list. An empty string leaves the field null.
            this.socialLoginTypes = Arrays.asList(loginTypes.split(","));
        }

        // Optional key. optString gives "" when it is absent, which leaves socialBindTypes null.
        final String bindTypes = response.optString("socialBindTypes");

        if (!TextUtils.isEmpty(bindTypes)) {
            this.socialBindTypes = Arrays.asList(bindTypes.split(","));
        }

        this.payState = response.getInt("payState");
        this.protocolState = response.optInt("protocolState");
        this.userProtocolUrl = response.optString("userProtocolUrl");
        this.privacyProtocolUrl = response.optString("privacyProtocolUrl");
        this.customerServiceBaseUrl = response.optString("customerServiceBaseUrl");
        this.customerServiceJumpUrl = response.optString("customerServiceJumpUrl");

        this.communityLine = response.optString("communityLINE");
        this.communityDiscord = response.optString("communityDiscord");
        this.communityFacebook = response.optString("communityFacebook");
        this.communityIns = response.optString("communityINS");
        this.communityTwitter = response.optString("communityTwitter");

        this.ipAddress = response.optString("ipAddress");
        this.googleProductId = response.optString("googleProductID");
        this.googleWebClientId = response.optString("googleWebClientId");
        this.googleStoreScore = response.optDouble("googleStoreScore", 0.0D);

        this.shushuState = response.optInt("shushuState", 0);
        this.reportAd = response.optInt("reportAd", 0);
        this.reportAdUrl = response.optString("reportAdUrl");

        // If the "version" object is present, all four of its keys are required.
        if (response.has("version")) {

            final JSONObject info = response.getJSONObject("version");
            this.version = new VersionInfo();
            this.version.versionCode = info.getInt("versionCode");
            this.version.versionName = info.getString("versionName");
            this.version.url = info.getString("url");
            this.version.forceUpdate = info.getInt("forceUpdate");
        }

        // Expected shape is channel -> {localeKey: url}. optJSONObject returns null for a channel
        // whose value is not an object, and that channel is skipped.
        if (response.has("community")) {

            final JSONObject communityLinksObj = response.getJSONObject("community");

            if (communityLinksObj != null) {

                for (Iterator<String> iterator = communityLinksObj.keys();
                     iterator.hasNext(); ) {

                    String key = iterator.next();
                    JSONObject value = communityLinksObj.optJSONObject(key);

                    if ((value == null) || (value.length() <= 0)) continue;

                    HashMap<String, String> localizedLinks = new HashMap<>();

                    String localeLanguage;
                    String anotherValue;

                    for (Iterator<String> linkIterator = value.keys(); linkIterator.hasNext(); ) {
                        localeLanguage = linkIterator.next();
                        anotherValue = value.optString(localeLanguage);

                        // Empty URLs are dropped. If every URL for a channel is dropped,
                        // putLocalizedLinks ignores the empty map.
                        if (TextUtils.isEmpty(anotherValue)) continue;

                        localizedLinks.put(localeLanguage, anotherValue);
                    }

                    this.communityLinks.putLocalizedLinks(key, localizedLinks);
                }
            }
        }

        // Flat links are registered under lowercase channel names, which callers of getLink must
        // use; "facebook" also triggers the URL conversion there. Since getLink consults flat
        // links only after the localized tier, it makes no difference that they are added after it
        // here.
        this.communityLinks.putLink("line", this.communityLine);
        this.communityLinks.putLink("discord", this.communityDiscord);
        this.communityLinks.putLink("facebook", this.communityFacebook);
        this.communityLinks.putLink("instagram", this.communityIns);
        this.communityLinks.putLink("twitter", this.communityTwitter);

        // Stays null when the key is absent; it is also null when the value is not a JSON object.
        if (response.has("gameFunctionSwitch")) {
            this.gameFunctionSwitch = response.optJSONObject("gameFunctionSwitch");
        }
    }

    public int getAppState() {
        return appState;
    }

    public CommunityLinks getCommunityLinks() {
        return communityLinks;
    }

    public String getCustomerServiceBaseUrl() {
        return customerServiceBaseUrl;
    }

    public String getCustomerServiceJumpUrl() {
        return customerServiceJumpUrl;
    }

    public int getEmailLoginState() {
        return emailLoginState;
    }

    public double getGoogleStoreScore() {
        return googleStoreScore;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * 获取登录类型
     */
    public int getLoginMode() {
        return loginMode;
    }

    public int getLoginState() {
        return loginState;
    }

    public int getPayState() {
        return payState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public int getProtocolState() {
        return protocolState;
    }

    public int getReportAd() {
        return reportAd;
    }

    public int getShushuState() {
        return shushuState;
    }

    public int getSocialLoginState() {
        return socialLoginState;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public int getVisitorMode() {
        return visitorMode;
    }

    /**
     * Only localized community links are written under "community". Single links come back from
     * the flat community fields on the next parse. putOpt skips null values, so an absent bind
     * list and version are left out rather than written as null; an absent login list is written
     * as an empty string.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject object = new JSONObject();
        object.putOpt("loginMode", this.loginMode);
        object.putOpt("loginState", this.loginState);
        object.putOpt("visitorMode", this.visitorMode);
        object.putOpt("emailLoginState", this.emailLoginState);
        object.putOpt("socialLoginState", this.socialLoginState);

        // socialLoginTypes is always written, as "" when null, because the constructor reads it
        // with getString and would throw if the key were missing.
        if (this.socialLoginTypes != null) {
            object.putOpt("socialLoginTypes", TextUtils.join(",", this.socialLoginTypes));
        } else {
            object.putOpt("socialLoginTypes", "");
        }

        if (this.socialBindTypes != null) {
            object.putOpt("socialBindTypes", TextUtils.join(",", this.socialBindTypes));
        }

        object.putOpt("payState", this.payState);
        object.putOpt("protocolState", this.protocolState);
        object.putOpt("userProtocolUrl", this.userProtocolUrl);
        object.putOpt("privacyProtocolUrl", this.privacyProtocolUrl);
        object.putOpt("customerServiceBaseUrl", this.customerServiceBaseUrl);
        object.putOpt("customerServiceJumpUrl", this.customerServiceJumpUrl);
        object.putOpt("communityLINE", this.communityLine);
        object.putOpt("communityDiscord", this.communityDiscord);
        object.putOpt("communityFacebook", this.communityFacebook);
        object.putOpt("communityINS", this.communityIns);
        object.putOpt("communityTwitter", this.communityTwitter);
        object.putOpt("ipAddress", this.ipAddress);
        object.putOpt("googleProductID", this.googleProductId);
        object.putOpt("googleWebClientId", this.googleWebClientId);
        object.putOpt("googleStoreScore", this.googleStoreScore);
        object.putOpt("shushuState", this.shushuState);
        object.putOpt("reportAd", this.reportAd);
        object.putOpt("reportAdUrl", this.reportAdUrl);

        if (this.version != null) {
            final JSONObject temp = new JSONObject();
            temp.putOpt("versionCode", this.version.versionCode);
            temp.putOpt("versionName", this.version.versionName);
            temp.putOpt("url", this.version.url);
            temp.putOpt("forceUpdate", this.version.forceUpdate);
            object.putOpt("version", temp);
        }

        // Each channel's locale map is copied entry by entry into a nested object matching the
        // shape the constructor reads. Empty channel maps are skipped.
        if ((this.communityLinks != null) &&
                (this.communityLinks.getLocalizedLinks() != null) &&
                !this.communityLinks.getLocalizedLinks().isEmpty()) {

            final JSONObject linksObj = new JSONObject();

            for (Map.Entry<String, Map<String, String>> communityLinkEntry
                    : this.communityLinks.getLocalizedLinks().entrySet()) {

                if (communityLinkEntry == null) continue;

                String key = communityLinkEntry.getKey();
                Map<String, String> value = communityLinkEntry.getValue();

                if ((value == null) || value.isEmpty()) continue;

                JSONObject valueObj = new JSONObject();

                for (Map.Entry<String, String> linkEntry : value.entrySet()) {
                    if (linkEntry == null) continue;

                    valueObj.putOpt(linkEntry.getKey(), linkEntry.getValue());
                }

                linksObj.putOpt(key, valueObj);
            }

            object.putOpt("community", linksObj);
        }

        if (this.gameFunctionSwitch != null) {
            object.putOpt("gameFunctionSwitch", this.gameFunctionSwitch);
        }

        return object;
    }

    public void setAppState(int appState) {
        this.appState = appState;
    }

    /**
     * 社交绑定
     */
    private List<String> socialBindTypes;

}
