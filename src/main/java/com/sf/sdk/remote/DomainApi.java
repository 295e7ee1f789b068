package com.sf.sdk.remote;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.NonceRequest;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.model.ServerUrls;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Remote API for domain configuration and health checking.
 */
public class DomainApi {

    /**
     * Probe a domain endpoint to test its connectivity and routing.
     *
     * @param baseUrl  domain base URL to probe
     * @param callback result callback with the response data
     */
    public static void probeDomain(final String baseUrl,
                                   final ResultCallback<JSONObject> callback) {
        // The probe path is appended to whichever base URL is passed, so each candidate domain is
        // tested at its own endpoint.
        new NonceRequest.Builder(baseUrl + "/test/uid").build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) {
                        // The whole response root is handed on unparsed; callers read "data" or
                        // other fields themselves.
                        callback.onSuccess(root);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        Logger.e("SFSDK", "Domain " + baseUrl + " route failed. code:" + errorCode
                                + ", message:" + message);
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Fetch server URL configuration from a boot endpoint.
     *
     * @param bootUrl  the boot URL to request configuration from
     * @param callback result callback with the parsed URL map
     */
    public static void fetchDomains(final String bootUrl,
                                    final ResultCallback<Map<String, ServerUrls>> callback) {
        new NonceRequest.Builder(bootUrl).build().get(new JsonCallback() {

            @Override
            public void onResponse(JSONObject root) throws Exception {
                JSONObject data = root.optJSONObject("data");
                // An empty "data" object counts as failure too, so onSuccess always receives at
                // least one entry.
                if (data == null || data.length() == 0) {
                    callback.onFailed(-2, null);
                    return;
                }

                // LinkedHashMap keeps the entries in the order data.keys() yields them.
                Map<String, ServerUrls> domains = new LinkedHashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getJSONObject throws when a value is not an object, so one bad entry aborts
                    // the whole parse and onSuccess is not called.
                    ServerUrls urls = new ServerUrls(data.getJSONObject(key));
                    domains.put(key, urls);
                }
                // This runs before onSuccess so the callback already sees the new value. optString
                // stores "" when "gameServerIp" is absent, replacing any earlier value.
                SdkManager.getInstance().setLoginToken(root.optString("gameServerIp"));
                callback.onSuccess(domains);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                Logger.e("SFSDK", "Request domain failed. code:" + errorCode + ", message:" + message);
                callback.onFailed(errorCode, message);
            }

        });
    }

}
