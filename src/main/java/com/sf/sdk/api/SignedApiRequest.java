/*
 * Sends signed API requests and routes the JSON reply to a JsonCallback by its "code" field. The
 * relative path is resolved against a base URL chosen by request type, and common parameters plus
 * a signature are added. Callers build an instance with Builder and call post or get, both of
 * which run addCommonParams before sending. Replies also update the server clock, store a linking
 * user for code 1023, and report signature mismatches to analytics. Paths containing ".json" skip
 * both signing and the clock update.
 */
package com.sf.sdk.api;

import android.text.TextUtils;
import android.util.Pair;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.lifecycle.HttpManager;
import com.sf.sdk.lifecycle.RequestCallback;
import com.sf.sdk.model.ServerClock;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器的api
 */

public class SignedApiRequest {
    private SignedApiRequest() {}

    private String url;
    /**
     * Chooses the base URL in resolveBaseUrl: 3 gives the customer URL, 2 the file URL, and any
     * other value the api URL. Builder defaults it to 1.
     */
    private int type;
    private Map<String, String> params;

    /**
     * 保存签名
     */
    private Pair<String, String> signPair;


    public void post(final JsonCallback callback) {
        addCommonParams();
        HttpManager.getInstance().post(resolveUrl(url), params, new RequestCallback() {
            @Override
            public void onSuccess(String response, long requestTime) {
                if (callback != null) {
                    parseResponse(response, callback, requestTime, isJsonUrl(url));
                } else if (Logger.showHttpLog) {
                    Logger.i("SFSDK", "The api request result. url:" + url + "; result:" + response);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }
        });
    }

    public void get(final JsonCallback callback) {
        addCommonParams();
        HttpManager.getInstance().get(resolveUrl(url), params, new RequestCallback() {
            @Override
            public void onSuccess(String response, long requestTime) {
                if (callback != null) {
                    parseResponse(response, callback, requestTime, isJsonUrl(url));
                } else if (Logger.showHttpLog) {
                    Logger.i("SFSDK", "The api request result. url:" + url + "; result:" + response);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed(-3, null);
                }
            }
        });
    }

    /**
     * Order matters: appID and timestamp are put in the map before signParams runs, so they are
     * part of what gets signed. A "sign" the caller supplied is kept, and signPair then stays
     * null. Any exception is printed and swallowed, so the request still goes out with whatever
     * was added so far.
     */
    private void addCommonParams() {
        try {
            if (params == null) {
                params = new HashMap<String, String>();
            }

            if (isJsonUrl(url)) return; // 包含.json的地址不参与签名

            if (!params.containsKey("appID")) {
                params.put("appID", SdkManager.getInstance().getAppId());
            }
            if (!params.containsKey("timestamp")) {
                // The value is in whole seconds, truncated: 5,999 ms gives "5".
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            }
            if (!params.containsKey("sign")) {
                //get signed params
                signPair = SignUtils.signParams(params, SdkManager.getInstance().getAppKey());
                params.put("sign", signPair.first);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成完整的url地址
     * @param url
     * @return
     */
    public String resolveUrl(String url) {
        // The "http" prefix test also covers "https", and such URLs are returned untouched.
        // Otherwise a leading slash is ensured: "user/info" with base "X/" becomes "X/user/info",
        // and with no ServerUrls the result is just "/user/info".
        if (TextUtils.isEmpty(url)) return resolveBaseUrl();
        if (url.startsWith("http") || url.startsWith("https")) return url;
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        return resolveBaseUrl() + url;
    }

    /**
     * 根据请求的类型来设置不同的url地址
     * @return
     */
    private String resolveBaseUrl() {
        // The base comes from the ServerUrls held by SdkManager, or "" when none is set. Trailing
        // slashes are then stripped, so "X//" becomes "X" and resolveUrl adds exactly one.
        ServerUrls analytics = SdkManager.getInstance().getAnalytics();
        if (analytics == null) return "";

        //获取请求类型
        String baseUrl;
        if (type == 3) {
            // 客服的请求地址
            baseUrl = analytics.getCustomerUrl();
        } else if (type == 2) {
            // 文件的地址
            baseUrl = analytics.getFileUrl();
        } else {
            // 默认是api的地址
            baseUrl = analytics.getApiUrl();
        }

        //去除最后的/符号
        while (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        return baseUrl;
    }

    /**
     * Matches ".json" anywhere in the string, including a query part.
     */
    private boolean isJsonUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(".json");
    }

    /**
     * A missing "code" defaults to 1 and so fails. A missing serverTime defaults to
     * Long.MIN_VALUE, which the positive check rejects, as it does any value of 0 or less. An
     * exception thrown by onResponse is caught as well and also produces onFailed(-4, ...).
     */
    private void parseResponse(final String response, JsonCallback callback, long requestTime, boolean isStaticJson) {
        //parse response
        try {
            final JSONObject json = new JSONObject(response);
            final int code = json.optInt("code", 1);
            final String msg = json.optString("msg", "");
            final long serverTime = json.optLong("serverTime", Long.MIN_VALUE);

            //update server time and offset
            if (!isStaticJson && serverTime > 0) {
                ServerClock sc = SdkManager.getInstance().getStatistics();
                // The offset is set before updateFromServer, and both use the same serverTime;
                // requestTime comes from HttpManager's callback.
                sc.setOffset(serverTime);
                sc.updateFromServer(serverTime, requestTime);
            }
            if (code == 0) {
                callback.onResponse(json);
            } else if (code == 1023) {
                // parseUser returns null when "data" or its uid is missing, and that null is still
                // stored before the callback hears of the failure.
                SdkPlatform.getInstance().setLinkingUser(parseUser(json));
                callback.onFailed(code, msg);
            } else {
                callback.onFailed(code, msg);
                // This runs after the callback, so the callback hears of a signature mismatch
                // before it is reported.
                reportSignMismatch(code, msg);
            }
        } catch (Exception e) {
            Logger.e("SFSDK", "The response parse failed. The url is " + url + ", content is " + response + "\n" + e);
            callback.onFailed(-4, e.getMessage());
            AnalyticsManager.getInstance().notifySdkParseError(resolveUrl(url), response, e.getMessage());
        }
    }

    /**
     * The uid is required: getString throws when it is absent, and null is then returned. An empty
     * or missing token falls back to the uid, so {"uid":"7"} gives token "7".
     */
    private static SFUser parseUser(JSONObject jsonObject) {
        try {
            JSONObject data  = jsonObject.optJSONObject("data");
            if (data == null) return null;

            SFUser info = new SFUser();
            info.setUid(data.getString("uid"));
            info.setToken(data.optString("token"));
            info.setName(data.optString("name"));
            info.setCountryCode(data.optString("countryCode"));
            info.setLoginName(data.optString("loginName", ""));
            info.setNewAccount(data.optInt("newAccount", 0));
            if (TextUtils.isEmpty(info.getToken())) {
                info.setToken(info.getUid());
            }
            return info;
        } catch (JSONException e) {
            Logger.e("SFSDK", "Login failed. response parse failed with exception.", e);
        }
        return null;
    }

    /**
     * 如果签名错误，上报给埋点
     * @param code
     * @param msg
     */
    private void reportSignMismatch(int code, String msg) {
        // Only code 1 with the message "sign not matched", ignoring case, is reported. The event
        // carries the sign and its source string only when this request computed them.
        if (code != 1 || !"sign not matched".equalsIgnoreCase(msg)) return;
        Map<String, Object> event = new HashMap<String, Object>();
        if (signPair != null) {
            event.put("sign", signPair.first);
            event.put("sign_string", signPair.second);
        }
        AnalyticsManager.getInstance().trackEvent("sdk_sign_not_matched", event, null);
    }

    public static class Builder {
        private final String url;
        private final Map<String, String> params;
        private final int type;

        /**
         * Type 1 selects the api base URL.
         */
        public Builder(String url) {
            this(url, 1);
        }

        public Builder(String url, int type) {
            this.url = url;
            this.type = type;
            this.params = new HashMap<String, String>();
        }

        /**
         * Empty or null keys and values are dropped, and are logged only when Logger.showHttpLog
         * is on.
         */
        public Builder addParam(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                params.put(key, value);
            } else if (Logger.showHttpLog) {
                Logger.i("SFSDK", "ApiRequest ignore a null param. key:" + key + "; value:" + value);
            }

            return this;
        }

        /**
         * The map is handed over without copying, so signing parameters added later also land in
         * the builder's map.
         */
        public SignedApiRequest build() {
            SignedApiRequest request = new SignedApiRequest();
            request.url = this.url;
            request.type = this.type;
            request.params = this.params;
            return request;
        }
    }

}
