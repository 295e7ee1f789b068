/*
 * Checks how SignedApiRequest signs form parameters and how it maps replies to JsonCallback
 * outcomes. It runs against two kinds of server: a throwaway HttpServer from serve, which records
 * each request into received and answers with a fixed status and body, and the BackendServer
 * started by Host. start inits SdkManager with the bundled app id and key, which the signature
 * depends on. Every reply is awaited through a CompletableFuture with a 30 second limit, so a
 * callback that never fires fails the test instead of hanging it.
 */
package com.sf.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.config3.SdkConfig;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFTranslateText;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.remote.TextApi;
import com.sun.net.httpserver.HttpServer;

import cn.thinkingdata.analytics.TDAnalytics;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The signing of backend calls and the reply envelope, as the remote wrappers rely on them. */
@RunWith(RobolectricTestRunner.class)
public class SignedApiRequestTest {

    /**
     * The expected sign is computed from these two values, so they must equal what the bundled
     * config passes to SdkManager in start.
     */
    private static final String APP_ID = "2317";
    private static final String APP_KEY = "cc7n0Pc1JiN5sB6sYq9ZwT5eNn6DrF9f";

    /** "METHOD path?query body" of each request the throwaway server received. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Only the latest server is kept, because serve overwrites this field; a test that serves
     * twice must stop the first server itself.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // stop(0) closes the server at once without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void signsTheSortedNonEmptyParamsWithTheAppKey() throws Exception {
        start();
        String base = serve(200, "{\"code\":0,\"data\":{}}");
        Result result = new Result();
        // Keys B, a and b expose the case-sensitive order, and the empty value shows that blank
        // params are dropped.
        new SignedApiRequest.Builder(base + "/user/x").addParam("b", "2").addParam("a", "x y")
                .addParam("B", "3").addParam("empty", "").build().post(result);
        assertEquals("ok", result.get());

        // take blocks until the server handler has queued the request.
        String request = received.take();
        assertTrue(request, request.startsWith("POST /user/x "));
        // The body starts after the last space, which works because a URL-encoded form body has no
        // raw spaces.
        Map<String, String> sent = form(request.substring(request.lastIndexOf(' ') + 1));
        String timestamp = sent.get("timestamp");
        // The timestamp is in seconds and must lie within a minute of the test's clock.
        assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) < 60);
        // Java String order (upper case first), raw values, no empty ones, the app key last.
        assertEquals(md5("B=3&a=x y&appID=" + APP_ID + "&b=2&timestamp=" + timestamp + "&secretKey=" + APP_KEY),
                sent.remove("sign"));
        // Once sign is removed, only the given non-empty params plus appID and timestamp are left.
        assertEquals("{B=3, a=x y, appID=" + APP_ID + ", b=2, timestamp=" + timestamp + "}",
                new TreeMap<>(sent).toString());
    }

    @Test
    public void jsonFilesGoUnsigned() throws Exception {
        start();
        String base = serve(200, "{\"code\":0,\"data\":{}}");
        Result result = new Result();
        // The recorded request ends right after the query with no body, so no signing fields were
        // sent and the query stays as written.
        new SignedApiRequest.Builder(base + "/init/initConfig_1_2.json?t=5", 2).build().get(result);
        assertEquals("ok", result.get());
        assertEquals("GET /init/initConfig_1_2.json?t=5 ", received.take());
    }

    @Test
    public void failedRepliesReachTheCallerWithTheirCodes() throws Exception {
        start();
        // Points the ServerUrls the remote wrappers read at the backend, so TextApi calls reach
        // it.
        SdkManager.getInstance().setAnalytics(urls("http://127.0.0.1:" + BackendServer.port()));
        // A business code of the server, with its message.
        assertEquals("1027 unsupported language", translate("hello", "!!"));

        // HTTP 404 (the stand-in's answer to an unknown path): a network failure after one retry,
        // reported with the real status and the error body the server sent.
        Result result = new Result();
        // A path with no host is resolved against the api url set above, and the backend answers
        // it with 404.
        new SignedApiRequest.Builder("/no/such").build().post(result);
        assertEquals("-3 null", result.get());
        // Lets the failure event reach the analytics before lastEvent reads it.
        Host.settle();
        JSONObject failure = lastEvent("sdk_http_failure");
        // 2 counts the first attempt and its one retry.
        assertEquals(2, failure.getInt("failed_count"));
        String attempts = failure.get("http_result").toString();
        assertTrue(attempts, attempts.contains("\"http_code\":404") && attempts.contains("not found"));

        // A reply without code fails as code 1; one without data fails as -2.
        SdkManager.getInstance().setAnalytics(urls(serve(200, "{\"msg\":\"no code\",\"data\":{}}")));
        assertEquals("1 no code", translate("hello", "fr"));
        // Stopped here because the next serve replaces the field, and stopServer would only stop
        // the newer server.
        server.stop(0);
        SdkManager.getInstance().setAnalytics(urls(serve(200, "{\"code\":0}")));
        assertEquals("-2 null", translate("hello", "fr"));
    }

    /** The host, and the app id and key that SdkPlatform.init hands SdkManager from the bundled config. */
    private static void start() {
        Host.start();
        SdkConfig config = SdkManager.getInstance().getStorage();
        SdkManager.getInstance().init(new SFInitParams.Builder().setAppID(config.getAppId())
                .setAppKey(config.getAppKey()).build());
    }

    /**
     * Returns "ok" plus the translated text, or "code message", waiting at most 30 seconds.
     */
    private static String translate(String text, String lang) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        TextApi.translateText(text, lang, new ResultCallback<SFTranslateText>() {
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

    /**
     * All four urls share one base, so any wrapper call lands on the same server.
     */
    private static ServerUrls urls(String base) throws Exception {
        return new ServerUrls(new JSONObject().put("apiUrl", base).put("imgUrl", base).put("fileUrl", base)
                .put("customerUrl", base));
    }

    /**
     * Keeps the last match, so the newest event with that name is returned; the assert fails the
     * test when none was tracked.
     */
    private static JSONObject lastEvent(String name) throws Exception {
        JSONObject found = null;
        for (JSONObject event : TDAnalytics.getTrackedEvents()) {
            if (name.equals(event.getString("#event_name"))) found = event.getJSONObject("properties");
        }
        assertFalse("no " + name, found == null);
        return found;
    }

    /** Starts a throwaway server that answers every request with this status and body; returns its base url. */
    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the returned url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request is recorded before the reply is sent, so it is queued by the time the
            // caller's callback runs.
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length given here must equal the bytes written next.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Splits pairs on & and each pair on its first =, so a value may itself contain =; both sides
     * are URL-decoded.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two upper-case hex digits per byte, 32 characters in all, the form the sign field is
            // compared in.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The outcome a JsonCallback receives: "ok", or "code message". */
    private static final class Result implements JsonCallback {
        /**
         * Only the first completion counts, so whichever callback fires first decides what get
         * returns.
         */
        private final CompletableFuture<String> done = new CompletableFuture<>();

        @Override
        public void onResponse(JSONObject json) {
            done.complete("ok");
        }

        @Override
        public void onFailed(int code, String message) {
            done.complete(code + " " + message);
        }

        String get() throws Exception {
            return done.get(30, TimeUnit.SECONDS);
        }
    }
}
