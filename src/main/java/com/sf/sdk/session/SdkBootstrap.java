/*
 * Static helpers for SDK session startup: a gated privacy-consent dialog, a version-update prompt,
 * choosing a fallback server URL when the current one fails, role and network-error reporting, and
 * saving and restoring the domain and init configurations. Most inputs come from the SdkManager
 * singleton. Consent and both configurations are kept in SpUtils storage under "sf.agreement",
 * "sf.domain.config" and "sf.init.config". Each loader prefers the stored Base64Codec-encoded JSON
 * and falls back to raw JSON from SdkManager's SdkConfig only when nothing is stored.
 * pickBackupDomain and pickBackupHost both use extractHost to compare hosts.
 */
package com.sf.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.config3.SdkConfig;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.ProtocolDialog;
import com.sf.sdk.dialog.UpdateDialog;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.util.Base64Codec;
import com.sf.sdk.util.Md5Utils;
import com.sf.sdk.util.PackageUtils;
import com.sf.sdk.util.PingUtils;
import com.sf.sdk.util.SpUtils;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static, so all state lives in SdkManager and SpUtils.
 */
public final class SdkBootstrap {

    /**
     * 协议显示，用户未同意过协议时弹出协议对话框
     *
     * @param activity Activity
     */
    public static void showPrivacyAgreement(Activity activity) {
        // isPhoneBindEnabled is the switch for the whole privacy check; when it is false, no
        // dialog is shown and no consent is recorded.
        if (!SdkManager.getInstance().isPhoneBindEnabled()) {
            Logger.i("SFSDK", "Privacy url is not open in manage console, just ignore privacy check.");
            return;
        }

        // 0 means not yet agreed; any nonzero stored value, such as the 1 written by onAgree,
        // skips the dialog for as long as it stays stored.
        int agreePrivacy = SpUtils.getInt2("sf.agreement", 0);
        if (agreePrivacy != 0) {
            Logger.i("SFSDK", "The current device is already agree the privacy, just ignore privacy check.");
            return;
        }

        // The two dialog URLs come from getSecretKey and getPlatformName as they stand. If either
        // is empty, nothing is shown and consent stays 0, so the check runs again on the next
        // call.
        String userAgreementUrl = SdkManager.getInstance().getSecretKey();
        String privacyPolicyUrl = SdkManager.getInstance().getPlatformName();
        Logger.i("SFSDK", "The user protocol url:" + userAgreementUrl);
        Logger.i("SFSDK", "The privacy protocol url:" + privacyPolicyUrl);
        if (!TextUtils.isEmpty(userAgreementUrl) && !TextUtils.isEmpty(privacyPolicyUrl)) {
            ProtocolDialog.show(activity, userAgreementUrl, privacyPolicyUrl, new ProtocolDialog.ProtocolListener() {
                @Override
                public void onAgree() {
                    // Consent is written only here, so closing the dialog any other way leaves 0
                    // and the dialog returns on the next call.
                    SpUtils.putInt("sf.agreement", 1);
                }
            });
        }
    }

    /**
     * 检查是否有新版本
     *
     * @param context Context
     */
    public static void checkVersionUpdate(Context context) {
        // The version info comes from getPayMode; a null context, missing info or empty url means
        // no prompt.
        AppConfig.VersionInfo versionInfo = SdkManager.getInstance().getPayMode();
        if (context == null || versionInfo == null || TextUtils.isEmpty(versionInfo.getUrl())) {
            return;
        }

        long latestVersionCode = versionInfo.getVersionCode();
        long currentVersionCode = PackageUtils.getVersionCode(context, context.getPackageName());
        // Strict comparison: installed 12 with latest 13 shows the dialog, while 13 against 13, or
        // an installed build newer than the latest, shows nothing.
        if (currentVersionCode < latestVersionCode) {
            UpdateDialog.show2(context, versionInfo);
        }
    }

    /**
     * 获取所有备用服务器域名列表
     *
     * @return domains
     */
    public static List<String> getDomains() {
        // Returns getGameServerIps from the domain config, or an empty list when the config or its
        // list is missing, so callers never get null.
        List<String> domains = null;
        DomainConfig domainConfig = SdkManager.getInstance().getPaymentNotifier();
        if (domainConfig != null) {
            domains = domainConfig.getGameServerIps();
        }

        if (domains != null) {
            return domains;
        }

        return Collections.emptyList();
    }

    /**
     * 获取所有备用服务器域名列表
     *
     * @return domains
     */
    public static List<String> getDomainHosts() {
        // Same lookup as getDomains, also reading getGameServerIps.
        List<String> domains = null;
        DomainConfig domainConfig = SdkManager.getInstance().getPaymentNotifier();
        if (domainConfig != null) {
            domains = domainConfig.getGameServerIps();
        }

        if (domains != null) {
            return domains;
        }

        return Collections.emptyList();
    }

    /**
     * 选择备用域名
     * <p>
     * 如果转换后的目标域名跟当前域名一致，则继续转换，直到目标域名与当前域名不一致为止
     * </p>
     *
     * @param currentUrl 当前域名
     * @return 备用域名
     */
    public static String pickBackupDomain(@NonNull String currentUrl) {
        // If currentUrl cannot be parsed into a host, extractHost returns the whole string, and
        // that string is what the candidates are compared against.
        String domainOfCurrent = extractHost(currentUrl);
        String backupDomain;

        // The single URL from getAnalytics' getGameServerUrl is tried before the list.
        ServerUrls serverUrls = SdkManager.getInstance().getAnalytics();
        backupDomain = (serverUrls == null) ? null : serverUrls.getGameServerUrl();
        // The configured URL is used as soon as it is non-empty and its host differs from the
        // current host.
        if (!TextUtils.isEmpty(backupDomain) && !TextUtils.equals(extractHost(backupDomain), domainOfCurrent)) {
            return backupDomain;
        }

        List<String> domains = null;
        DomainConfig domainConfig = SdkManager.getInstance().getPaymentNotifier();
        if (domainConfig != null) {
            domains = domainConfig.getGameServerUrls();
        }
        if (domains == null || domains.isEmpty()) {
            // With no list, the current URL comes back unchanged, so the caller retries the same
            // server.
            return currentUrl;
        }

        int size = domains.size();
        // A single entry is returned without comparing its host to the current one.
        if (size == 1) {
            backupDomain = domains.get(0);
            return backupDomain;
        }

        // A new Random is used on each call. Example: size 3, start 2, with entries 2 and 0 on the
        // current host: i=1 picks (2+1)%3 = entry 0, which still matches; i=2 picks entry 1, which
        // differs, so the loop stops and returns entry 1.
        int start = new Random().nextInt(size);
        backupDomain = domains.get(start);
        // From a random start, walks the list once until the pick's host differs from the current
        // host; if every entry shares that host, the last one is returned.
        for (int i = 1; i < size && TextUtils.equals(extractHost(backupDomain), domainOfCurrent); i++) {
            backupDomain = domains.get((start + i) % size);
        }

        return backupDomain;
    }

    /**
     * 选择备用域名
     * <p>
     * 如果转换后的目标域名跟当前域名一致，则继续转换，直到目标域名与当前域名不一致为止
     * </p>
     *
     * @param currentUrl 当前域名
     * @return 备用域名
     */
    public static String pickBackupHost(@NonNull String currentUrl) {
        String domainOfCurrent = extractHost(currentUrl);
        String backupDomain;

        ServerUrls serverUrls = SdkManager.getInstance().getAnalytics();
        // Same flow as pickBackupDomain, but it prefers getGameStaticUrl and falls back to the
        // getGameStaticUrls list.
        backupDomain = (serverUrls == null) ? null : serverUrls.getGameStaticUrl();
        // As in pickBackupDomain, both the configured URL and the list entries are reduced to
        // their host before comparing.
        if (!TextUtils.isEmpty(backupDomain) && !TextUtils.equals(extractHost(backupDomain), domainOfCurrent)) {
            return backupDomain;
        }

        List<String> domains = null;
        DomainConfig domainConfig = SdkManager.getInstance().getPaymentNotifier();
        if (domainConfig != null) {
            domains = domainConfig.getGameStaticUrls();
        }
        if (domains == null || domains.isEmpty()) {
            // With no static list configured, the current URL is returned unchanged.
            return currentUrl;
        }

        int size = domains.size();
        if (size == 1) {
            // A single entry is returned without a host comparison.
            backupDomain = domains.get(0);
            return backupDomain;
        }

        int start = new Random().nextInt(size);
        backupDomain = domains.get(start);
        // Walks the list once, so a list whose entries all share the failing host cannot loop.
        for (int i = 1; i < size && TextUtils.equals(extractHost(backupDomain), domainOfCurrent); i++) {
            backupDomain = domains.get((start + i) % size);
        }

        return backupDomain;
    }

    /**
     * 提取主机名
     *
     * @param url url
     * @return host
     */
    private static String extractHost(String url) {
        String host = null;
        try {
            host = new URI(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (host == null) ? url : host;
    }

    /**
     * 获取字符串的后四位
     *
     * @param key 字符串
     * @return 后四位，长度不超过四位时返回原字符串
     */
    public static String getLastFour(String key) {
        String res;
        // "abcdef" gives "cdef", "abcd" gives "abcd", and null gives "".
        if (!TextUtils.isEmpty(key) && key.length() > 4) {
            res = key.substring(key.length() - 4);
        } else {
            res = (key == null ? "" : key);
        }
        return res;
    }

    /**
     * 上传网络故障信息
     */
    public static void reportNetworkPing() {
        // After a 500 ms delay on the main thread, one ping id (the MD5 of a random UUID) is both
        // tracked with the event and passed to pingGoogle on a worker thread, so the event and the
        // ping result share an id.
        AppExecutors.postDelayedToMainThread(new Runnable() {
            @Override
            public void run() {
                final String pingId = Md5Utils.md5(UUID.randomUUID().toString());
                // singletonMap is immutable, so it is copied into a HashMap before being passed
                // on.
                AnalyticsManager.getInstance().trackEvent("sdk_network_error", new HashMap<>(Collections.singletonMap("ping_id", (Object) pingId)), null);
                AppExecutors.executeOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        PingUtils.pingGoogle(pingId);
                    }
                });
            }
        }, 500);
    }

    /**
     * 显示访客提示信息
     *
     * @param activity Activity
     * @param runnable Action
     */
    public static void showVisitorNotice(@NonNull Activity activity, final Runnable runnable) {
        // The runnable runs only on confirm; cancel closes the dialog without calling it.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.sf_visitor_content));
        confirmDialog.setListener(new ConfirmDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                runnable.run();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    /**
     * 上报角色事件数据
     *
     * @param data SFRoleData
     */
    public static void reportRoleEvent(@NonNull SFRoleData data) {
        // Types 1 (create), 2 (enter game), 3 (level upgrade) and 4 (exit game) each map to one
        // event name; any other type sends nothing.
        switch (data.getType()) {
            case 1:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_role_create", data);
                break;
            case 3:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_level_upgrade", data);
                break;
            case 2:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_game_enter", data);
                break;
            case 4:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_game_exit", data);
                break;
            default:
        }
    }

    /***********************************数据持久化接口***********************************/

    /**
     * 保存域名配置
     *
     * @param domainConfig 域名信息
     */
    public static void saveDomainConfig(DomainConfig domainConfig) {
        try {
            // The JSON string is Base64Codec-encoded and stored under the key loadDomainConfig
            // reads. On JSONException nothing is written, so any earlier stored value stays.
            String encrypted = Base64Codec.encodeString(domainConfig.toJsonObject().toString());
            SpUtils.putString("sf.domain.config", encrypted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存登录初始化配置
     *
     * @param appConfig AppConfig
     */
    public static void saveInitConfig(AppConfig appConfig) {
        try {
            // Stored under the key loadInitConfig reads; a JSONException leaves any earlier value
            // in place.
            String encrypted = Base64Codec.encodeString(appConfig.toJson().toString());
            SpUtils.putString("sf.init.config", encrypted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取域名配置
     *
     * @return DomainConfig
     */
    public static DomainConfig loadDomainConfig() {
        try {
            JSONObject serverUrls;
            // A stored value always wins. The fallback below builds a config from SdkConfig but
            // does not save it, so it is rebuilt on every call until saveDomainConfig runs.
            String encrypted = SpUtils.getString2("sf.domain.config");
            if (!TextUtils.isEmpty(encrypted)) {
                String decrypted = Base64Codec.decodeString(encrypted);
                return new DomainConfig(new JSONObject(decrypted));
            } else {
                SdkManager sdkManager = SdkManager.getInstance();
                SdkConfig sdkConfig = sdkManager.getStorage();
                String domainJson = (sdkConfig == null) ? null : sdkConfig.getDomainDetail();
                // The domain detail JSON must have a "data" object; each key in it becomes one
                // named ServerUrls entry.
                serverUrls = TextUtils.isEmpty(domainJson) ? null : new JSONObject(domainJson).optJSONObject("data");

                if (sdkConfig == null || serverUrls == null) {
                    return null;
                }

                String domains = sdkConfig.getDomainConfig();
                JSONObject idAndToken = new JSONObject(TextUtils.isEmpty(domains) ? "{}" : domains);
                Iterator<String> iterator = idAndToken.keys();
                DomainConfig domainConfig;
                // Only the first key of the id-to-token object is used; an empty or missing object
                // yields "id1" with no token.
                if (iterator.hasNext()) {
                    String id = iterator.next();
                    String token = idAndToken.getString(id);
                    domainConfig = new DomainConfig(id, token);
                } else {
                    domainConfig = new DomainConfig("id1", null);
                }

                // LinkedHashMap keeps the keys in the order the "data" object yields them. A value
                // that is not an object makes getJSONObject throw, so the whole load returns null.
                Map<String, ServerUrls> domainMapper = new LinkedHashMap<>();
                JSONObject finalServerUrls = serverUrls;
                for (Iterator<String> iter = serverUrls.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    domainMapper.put(key, new ServerUrls(finalServerUrls.getJSONObject(key)));
                }
                // Side effect: the root's "gameServerIp" value goes to setLoginToken, or "" when the
                // key is absent.
                SdkManager.getInstance().setLoginToken(new JSONObject(domainJson).optString("gameServerIp"));
                domainConfig.setDomains(domainMapper);
                return domainConfig;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, in either the stored path or the fallback path, yields null
            // rather than a partial config.
            return null;
        }
    }

    /**
     * 获取登录初始化配置
     *
     * @return AppConfig
     */
    public static AppConfig loadInitConfig() {
        try {
            JSONObject jsonObject;
            // As with domains, the stored copy takes priority over SdkConfig's raw init JSON.
            String encrypted = SpUtils.getString2("sf.init.config");
            if (!TextUtils.isEmpty(encrypted)) {
                String decrypted = Base64Codec.decodeString(encrypted);
                jsonObject = new JSONObject(decrypted);
            } else {
                SdkManager sdkManager = SdkManager.getInstance();
                SdkConfig sdkConfig = sdkManager.getStorage();
                String originJson = (sdkConfig == null) ? null : sdkConfig.getInitConfig();
                JSONObject originData = TextUtils.isEmpty(originJson) ? null : new JSONObject(originJson);
                // Only the "data" object of the raw init JSON is used; if it is missing, the
                // method returns null.
                jsonObject = originData == null ? null : originData.optJSONObject("data");
            }

            return (jsonObject == null) ? null : new AppConfig(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
