/*
 * Sends HTTP requests through the shared HttpManager and turns the text reply into a JSONObject
 * for a JsonCallback. Callers build an instance with Builder, then call post, get or postJson.
 * Before sending, post and postJson add a random "rn" parameter to the map, while get sends the
 * parameters unchanged and with retry. Transport errors reach the callback as code -3 with a null
 * message. Unparseable replies arrive as -4 with the exception message, and are also reported to
 * analytics as a parse error.
 */
package com.sf.sdk.api;

import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.lifecycle.HttpManager;
import com.sf.sdk.lifecycle.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 带随机数参数的api请求
 */

public class NonceRequest {
    private NonceRequest() {}

    private String url;
    private Map<String, String> params;

    /**
     * The reply is judged by its "code" field in parseResponse. With no callback, the reply is
     * only logged, and only when Logger.showHttpLog is set.
     */
    public void post(final JsonCallback callback) {
        addNonce();
        HttpManager.getInstance().post(url, params, new RequestCallback() {
            @Override
            public void onSuccess(String response, long requestTime) {
                if (callback != null) {
                    parseResponse(response, callback);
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
        HttpManager.getInstance().getWithRetry(url, params, new RequestCallback() {
            @Override
            public void onSuccess(String response, long requestTime) {
                if (callback != null) {
                    parseResponse(response, callback);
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
     * Unlike post, this does not check the reply's "code" field: any text that parses as JSON goes
     * to onResponse.
     */
    public void postJson(final JsonCallback callback) {
        addNonce();
        HttpManager.getInstance().getDirectClient().postJson(url, params, new RequestCallback() {
            @Override
            public void onSuccess(String response, long requestTime) {
                if (callback != null) {
                    try {
                        final JSONObject json = new JSONObject(response);
                        callback.onResponse(json);
                    } catch (Exception e) {
                        Logger.e("SFSDK", "The api request failed", e);
                        callback.onFailed(-4, e.getMessage());
                        AnalyticsManager.getInstance().notifySdkParseError(url, response, e.getMessage());
                    }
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
     * Creates the map if it is absent and keeps an "rn" the caller supplied. Otherwise it stores
     * Math.random() as text, a value in [0, 1).
     */
    private void addNonce() {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (!params.containsKey("rn")) {
            // 随机数
            params.put("rn", String.valueOf(Math.random()));
        }
    }

    /**
     * A missing "code" defaults to 1, so only an explicit 0 counts as success; for example
     * {"code":5,"msg":"x"} yields onFailed(5, "x"). An exception thrown by onResponse also lands
     * in the catch, so the callback then also gets onFailed(-4, ...).
     */
    private void parseResponse(final String response, JsonCallback callback) {
        //parse response
        try {
            final JSONObject json = new JSONObject(response);
            final int code = json.optInt("code", 1);
            final String msg = json.optString("msg", "");
            if (code == 0) {
                callback.onResponse(json);
            } else {
                callback.onFailed(code, msg);
            }
        } catch (Exception e) {
            Logger.e("SFSDK", "The response parse failed. The url is " + url + ", content is " + response + "\n" + e);
            callback.onFailed(-4, e.getMessage());
            AnalyticsManager.getInstance().notifySdkParseError(url, response, e.getMessage());
        }
    }

    public static class Builder {
        private final String url;
        private final Map<String, String> params;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap<String, String>();
        }

        /**
         * A pair with an empty or null key or value is dropped without notice. A repeated key
         * overwrites the earlier value.
         */
        public Builder addParam(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * The builder's map is handed over without copying, so requests built from one builder
         * share it, including any "rn" that post adds.
         */
        public NonceRequest build() {
            NonceRequest request = new NonceRequest();
            request.url = this.url;
            request.params = this.params;
            return request;
        }
    }

}
