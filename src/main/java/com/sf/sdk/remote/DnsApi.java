package com.sf.sdk.remote;

import android.text.TextUtils;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.NonceRequest;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.dns.DnsResponse;

import org.json.JSONObject;

/**
 * Remote API for DNS resolution.
 */
public class DnsApi {

    /**
     * Resolve a hostname to IP addresses via Google's public DNS resolver.
     *
     * <p>Uses a DNS-over-HTTPS endpoint, optionally including a client
     * subnet hint if the device IP is available.</p>
     *
     * @param host     hostname to resolve
     * @param callback result callback with DNS answers
     */
    public static void resolveHost(final String host, final ResultCallback<DnsResponse> callback) {
        // Only "A" records are requested, so answers hold IPv4 addresses only.
        NonceRequest.Builder builder = new NonceRequest.Builder("https://dns.google/resolve")
                .addParam("name", host)
                .addParam("type", "A");

        AppConfig sdkConfig = SdkManager.getInstance().getConfig();
        // The subnet hint is added only when a config exists and its IP address is non-null and
        // non-empty.
        if (sdkConfig != null
                && !TextUtils.isEmpty(sdkConfig.getIpAddress())) {
            builder.addParam("edns_client_subnet", sdkConfig.getIpAddress());
        }

        builder.build().postJson(new JsonCallback() {

            @Override
            public void onResponse(JSONObject root) throws Exception {
                // The queried host travels with the answers so the response stays tied to the name
                // that was resolved.
                DnsResponse response = new DnsResponse(host, root);
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                Logger.e("SFSDK", "Host " + host + " request Google DNS failed. code:" + errorCode
                        + ", message:" + message);
                callback.onFailed(errorCode, message);
            }

        });
    }

}
