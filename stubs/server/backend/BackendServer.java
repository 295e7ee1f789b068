// Stand-in for the SDK's backend server (the boot, api and file hosts named by sdkDomainDetail): the
// HTTP side. It parses each request, checks the sign of signed calls the way SignedApiRequest and
// SignUtils make it, wraps replies in the {code,msg,serverTime,data} envelope and hands the work to
// Backend. Test scope only; started in-process with BackendServer.start().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    private static HttpServer server;

    private BackendServer() {}

    /** The port from the system property backend.port (default 18080); the server binds 127.0.0.1. */
    public static int port() {
        return Integer.getInteger("backend.port", 18080);
    }

    /**
     * Starts the server once per JVM. A server that already answers /test/uid on the port (started
     * by this class in another class loader, e.g. Robolectric's) counts as started.
     */
    public static synchronized void start() {
        if (server != null || answers()) return;
        try {
            Backend backend = new Backend(port());
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 0);
            s.createContext("/", exchange -> handle(backend, exchange));
            s.setExecutor(Executors.newSingleThreadExecutor(BackendServer::daemon)); // one request at a time
            Thread starter = daemon(s::start); // the dispatcher thread inherits daemon from its starter
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port(), e);
        }
    }

    /** A copy of the kept state (users, accounts, orders, saves, ranks, mails, emailCodes, events, roles...). */
    public static JSONObject state() {
        start();
        try {
            return new JSONObject(fetch("/test/state")).getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in state unreadable", e);
        }
    }

    /** Events received at /data/report and /server/sdkclient/log, each with its "source" path. */
    public static JSONArray events() {
        return state().optJSONArray("events");
    }

    /** Test-only: the operators send the player uid a mail ({itype, mid, title, content, gifts}). */
    public static void sendMail(String uid, JSONObject mail) {
        start();
        try {
            fetch("/test/mail?uid=" + URLEncoder.encode(uid, StandardCharsets.UTF_8)
                    + "&mail=" + URLEncoder.encode(mail.toString(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in refused the mail", e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    }

    private static boolean answers() {
        try {
            return new JSONObject(fetch("/test/uid")).optInt("code", 1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String fetch(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
        c.setConnectTimeout(1000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return read(in);
        } finally {
            c.disconnect();
        }
    }

    private static void handle(Backend backend, HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        int status = 200;
        JSONObject reply;
        try {
            parse(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) parse(read(ex.getRequestBody()), params);
            String lang = ex.getRequestHeaders().getFirst("Accept-Language");
            boolean unsigned = path.equals("/boot") || path.startsWith("/test/") || path.equals("/data/report");
            if (unsigned || path.contains(".json")) {
                reply = backend.unsigned(path, params);
            } else {
                checkSign(backend, params);
                reply = envelope(0, "", backend.signed(path, params, lang == null ? "" : lang));
            }
        } catch (Backend.Fail f) {
            status = f.status;
            reply = envelope(f.code, f.getMessage(), null);
        } catch (JSONException | IllegalArgumentException e) {
            reply = envelope(2, "invalid param: " + e.getMessage(), null); // ErrorCode.INVALID
        } catch (Exception e) {
            status = 500;
            reply = envelope(1, String.valueOf(e), null);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
        int code = status == 200 ? reply.optInt("code", 1) : status;
        System.out.println("[backend] " + method + " " + path + " -> " + code);
    }

    static JSONObject envelope(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg)
                    .put("serverTime", System.currentTimeMillis()).putOpt("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * sign = upper-case hex MD5 of "k=v&" over the params sorted by key (String order), without the
     * key sign and empty values, followed by "secretKey=" + the app key of the bundled config.
     */
    private static void checkSign(Backend backend, Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append("secretKey=").append(backend.appKey());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02X", b));
        }
        if (!md5.toString().equals(params.get("sign"))) throw new Backend.Fail(1, "sign not matched");
        if (!backend.appId().equals(params.get("appID"))) throw new Backend.Fail(1001, "game does not exist");
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
