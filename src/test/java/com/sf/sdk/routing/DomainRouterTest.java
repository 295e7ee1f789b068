/*
 * Tests DomainRouter's move to another server domain, and the probe that DomainApi sends. The
 * first test sets a DomainConfig whose current domain points at a closed port, so a translate call
 * fails with a network error. That failure moves both the analytics urls and the config's current
 * urls to the domain that answers, and the same call then succeeds. The second test runs its own
 * HttpServer to record the method and path of a probe.
 */
package com.sf.sdk.routing;

import static org.junit.Assert.assertEquals;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.config3.SdkConfig;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFTranslateText;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.remote.DomainApi;
import com.sf.sdk.remote.TextApi;
import com.sf.sdk.session.NetworkMonitor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DomainRouterTest {

    @Test
    public void aFailedCallMovesTheSdkToADomainThatAnswers() throws Exception {
        // What SdkPlatform.init sets up: the network watch, and the app id and key of the config.
        NetworkMonitor.getInstance().register();
        Host.start();
        SdkConfig config = SdkManager.getInstance().getStorage();
        SdkManager.getInstance().init(new SFInitParams.Builder().setAppID(config.getAppId())
                .setAppKey(config.getAppKey()).build());

        // The current domain's server is down; the second one is the backend.
        String dead;
        // Binding port 0 and then closing the socket gives a port with nothing listening, so calls
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort();
        }
        String live = "http://127.0.0.1:" + BackendServer.port();
        // id makes "dead" the current domain, and "live" is the only other entry, so any move has
        // to land on the backend.
        SdkManager.getInstance().setPaymentNotifier(new DomainConfig(new JSONObject().put("id", "dead")
                .put("url", live + "/boot").put("domains", new JSONObject().put("dead", urls(dead)).put("live", urls(live)))));

        // The call on the dead domain fails as a network error: -3 with a null message.
        assertEquals("-3 null", translate("hello"));
        // Lets the domain switch started by that failure finish before the urls are checked.
        Host.settle();
        assertEquals(live, SdkManager.getInstance().getAnalytics().getApiUrl());
        assertEquals(live, SdkManager.getInstance().getPaymentNotifier().getCurrentServerUrls().getApiUrl());
        // The backend answers this translation as "[fr] hello", so the same call now reaches it.
        assertEquals("ok [fr] hello", translate("hello"));
    }

    @Test
    public void aDomainIsProbedWithAPost() throws Exception {
        Host.start();
        CompletableFuture<String> method = new CompletableFuture<>();
        HttpServer domain = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Records the method and path of the first request and replies with code 0.
        domain.createContext("/", exchange -> {
            method.complete(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        domain.start();
        try {
            // The callbacks do nothing; the test waits on what the server saw instead.
            DomainApi.probeDomain("http://127.0.0.1:" + domain.getAddress().getPort(), new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {}

                @Override
                public void onFailed(int code, String message) {}
            });
            // The probe is a POST to /test/uid under the given base url.
            assertEquals("POST /test/uid", method.get(30, TimeUnit.SECONDS));
        } finally {
            // Stops the server even when the wait or the assert fails.
            domain.stop(0);
        }
    }

    /**
     * The same base for all four urls of a domain entry.
     */
    private static JSONObject urls(String base) throws Exception {
        return new JSONObject().put("apiUrl", base).put("imgUrl", base).put("fileUrl", base).put("customerUrl", base);
    }

    /**
     * Returns "ok" plus the translated text, or "code message", waiting at most 30 seconds.
     */
    private static String translate(String text) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        TextApi.translateText(text, "fr", new ResultCallback<SFTranslateText>() {
            @Override
            public void onSuccess(SFTranslateText data) {
                done.complete("ok " + data.getResultText());
            }

            @Override
            public void onFailed(int code, String message) {
                done.complete(code + " " + message);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }
}
