// Stand-in for the SDK's backend server: the endpoints and the state they keep in memory (users
// and their bound accounts and tokens, deleted accounts, email codes, orders and used purchase
// tokens, cloud saves, leaderboard scores, mails, role uploads and received events). It reads the
// app id, app key, boot reply and init config from the plain SDK config (/sdk_config.json), the
// products from /products.json and the sensitive words from /sensitive_words.txt.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend {
    /** A refused request: a business code from config/ErrorCode, or an HTTP status other than 200. */
    static final class Fail extends Exception {
        final int code;
        final int status;

        Fail(int code, String msg) {
            this(code, msg, 200);
        }

        Fail(int code, String msg, int status) {
            super(msg);
            this.code = code;
            this.status = status;
        }
    }

    private static final long TOKEN_SECONDS = 30L * 24 * 3600;

    private final JSONObject config;
    private final JSONArray products;
    private final List<String> words = new ArrayList<>();
    private final Random random = new Random();
    private final JSONObject state = new JSONObject();
    private int nextUid = 100000;
    private int nextOrder = 0;

    Backend(int port) throws IOException {
        try {
            config = new JSONObject(resource("/sdk_config.json").replace("${backend.port}", String.valueOf(port)));
            products = new JSONArray(resource("/products.json"));
            for (String w : resource("/sensitive_words.txt").split("\\s+")) {
                if (!w.isEmpty()) words.add(w.toLowerCase(Locale.ROOT));
            }
            for (String key : new String[] {"users", "accounts", "devices", "emailCodes", "orders", "usedTokens",
                    "saves", "ranks", "mails"}) {
                state.put(key, new JSONObject());
            }
            state.put("events", new JSONArray()).put("roles", new JSONArray());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    String appId() {
        return config.optString("sdkAppId");
    }

    String appKey() {
        return config.optString("sdkAppKey");
    }

    /** Boot reply, routing probe, static .json files, analytics reports and the test-only state dump. */
    JSONObject unsigned(String path, Map<String, String> p) throws Exception {
        String initFile = "/init/initConfig_" + appId() + "_" + config.optString("platformId") + ".json";
        if (path.equals("/boot")) return config.getJSONObject("sdkDomainDetail");
        if (path.equals("/test/uid")) return new JSONObject().put("code", 0);
        if (path.equals("/test/state")) {
            return new JSONObject().put("code", 0).put("data", new JSONObject(state.toString()));
        }
        if (path.equals("/test/mail")) { // test-only: the operators send a player a mail
            JSONObject mails = state.getJSONObject("mails");
            if (!mails.has(need(p, "uid"))) mails.put(p.get("uid"), new JSONArray());
            mails.getJSONArray(p.get("uid")).put(new JSONObject(need(p, "mail")));
            return new JSONObject().put("code", 0);
        }
        if (path.equals(initFile)) return config.getJSONObject("sdkInitConfig");
        if (path.equals("/userrank/rank.json")) return new JSONObject().put("code", 0).put("data", rankList(p));
        if (path.equals("/data/report")) {
            String data = p.get("data");
            if (data != null && data.trim().startsWith("[")) {
                addEvents(path, new JSONArray(data));
            } else {
                addEvents(path, new JSONArray().put(new JSONObject(p)));
            }
            return new JSONObject().put("code", 0);
        }
        throw new Fail(404, "not found", 404);
    }

    /** Signed api calls: returns the envelope's data (null for none) or throws Fail. */
    Object signed(String path, Map<String, String> p, String lang) throws Exception {
        switch (path) {
            case "/user/initLog":
                state.getJSONObject("devices").put(need(p, "deviceID"), strip(p).put("time", now()));
                return null;
            case "/user/platformLogin": return login(p, lang);
            case "/user/autoLoginreflushtoken": {
                JSONObject user = liveUser(p.get("uid"));
                checkToken(user, p.get("token"));
                return userData(user.put("token", newToken()), 0);
            }
            case "/user/platformBind": return bind(p);
            case "/user/detail": {
                JSONObject user = user(p.get("uid"));
                JSONArray accounts = user.getJSONArray("accounts");
                JSONArray list = new JSONArray();
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject a = accounts.getJSONObject(i);
                    String loginName = a.optString("loginName");
                    list.put(new JSONObject().put("name", loginName.isEmpty() ? user.getString("name") : loginName)
                            .put("loginName", loginName).put("accountType", a.getInt("accountType"))
                            .put("newAccount", i == 0 ? 1 : 0)); // 1 for the account the user was made with
                }
                return list;
            }
            case "/user/emailCode": {
                String email = need(p, "email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(1007, "email not valid");
                String code = String.format("%06d", random.nextInt(1000000));
                state.getJSONObject("emailCodes").put(email, code);
                System.out.println("[backend] email code for " + email + ": " + code);
                return null;
            }
            case "/user/ifcancel": return cancel(notDeleted(user(p.get("uid"))));
            case "/user/cancel": {
                JSONObject user = user(p.get("uid"));
                checkToken(user, p.get("sftoken"));
                notDeleted(user);
                JSONObject codes = state.getJSONObject("emailCodes");
                String email = need(p, "email");
                if (!need(p, "code").equals(codes.optString(email))) throw new Fail(1009, "wrong verification code");
                codes.remove(email);
                return cancel(user);
            }
            case "/user/role/upload":
                user(p.get("uid"));
                state.getJSONArray("roles").put(strip(p));
                return null;
            case "/server/sdkclient/log":
                addEvents(path, new JSONArray(need(p, "json")));
                return null;
            case "/order/create": return createOrder(p, lang);
            case "/order/complete/google": return new JSONObject().put("checkState", confirm(p) ? 1 : 2);
            // The check reports an order this very purchase already confirmed, or confirms it now.
            case "/order/complete/google/check": return new JSONObject().put("checkState",
                    p.getOrDefault("orderID", "").equals(state.getJSONObject("usedTokens").optString(p.getOrDefault("purchaseToken", "")))
                            || confirm(p) ? 1 : 2);
            case "/order/update":
                order(p.get("orderID")).put("platformPrice", p.get("platformPrice"))
                        .put("platformCurrency", p.get("platformCurrency"));
                return null;
            case "/order/details": return orderDetails(p);
            case "/order/products": {
                JSONArray ids = new JSONArray();
                for (int i = 0; i < products.length(); i++) ids.put(products.getJSONObject(i).getString("productId"));
                return ids;
            }
            case "/order/refund": {
                checkToken(user(p.get("uid")), p.get("token"));
                return new JSONObject().put("money", 0.0).put("msg", ""); // the stand-in never refunds
            }
            case "/order/refundOrderList":
                user(p.get("uid"));
                return new JSONArray();
            case "/translate/check": {
                String text = p.get("startText");
                String lang2 = p.getOrDefault("targetLanguageCode", "");
                if (text == null) throw new Fail(1026, "nothing to translate");
                if (!lang2.matches("[A-Za-z]{2,3}([-_][A-Za-z0-9]{2,8})*")) {
                    throw new Fail(1027, "unsupported language");
                }
                return new JSONObject().put("startText", text).put("lastText", "[" + lang2 + "] " + text)
                        .put("targetLanguageCode", lang2);
            }
            case "/sensitive/check": return mask(need(p, "word"));
            case "/snapshot/writeSnapshot":
                child("saves", need(p, "uid")).put(need(p, "fileName"), p.getOrDefault("data", ""));
                return null;
            case "/snapshot/readSnapshots": {
                JSONObject saves = child("saves", need(p, "uid"));
                if (!saves.has(need(p, "fileName"))) throw new Fail(1050, "no save");
                return saves.getString(p.get("fileName"));
            }
            case "/snapshot/deleteSnapshot":
                child("saves", need(p, "uid")).remove(need(p, "fileName"));
                return null;
            case "/user/userRank": return rankEntry(need(p, "rankId"), need(p, "uid"));
            case "/user/uploadRank": return uploadRank(p);
            case "/user/usermail": {
                JSONArray mails = state.getJSONObject("mails").optJSONArray(need(p, "uid"));
                return mails == null ? new JSONArray() : mails;
            }
            default: throw new Fail(404, "not found", 404);
        }
    }

    // Accounts: users by uid, and "accountType:accountID" -> uid for every bound account.

    private JSONObject login(Map<String, String> p, String lang) throws Exception {
        String type = need(p, "accountType");
        if (!offered("socialLoginTypes", type)) throw new Fail(1006, "login type not offered");
        String key = type + ":" + need(p, "accountID");
        JSONObject accounts = state.getJSONObject("accounts");
        if (accounts.has(key)) {
            return userData(liveUser(accounts.getString(key)).put("token", newToken()), 0);
        }
        String uid = String.valueOf(++nextUid);
        String loginName = p.getOrDefault("loginName", "");
        JSONObject user = new JSONObject().put("uid", uid).put("token", newToken())
                .put("name", "1".equals(type) || loginName.isEmpty() ? "guest" + uid : loginName)
                .put("loginName", loginName).put("countryCode", country(lang)).put("registerTime", now())
                .put("accounts", new JSONArray());
        state.getJSONObject("users").put(uid, user);
        addAccount(user, p);
        return userData(user, 1);
    }

    private JSONObject bind(Map<String, String> p) throws Exception {
        JSONObject user = liveUser(p.get("uid"));
        checkToken(user, p.get("token"));
        if (!offered("socialBindTypes", need(p, "accountType"))) throw new Fail(1012, "bind type not offered");
        String key = need(p, "accountType") + ":" + need(p, "accountID");
        String owner = state.getJSONObject("accounts").optString(key, null);
        if (owner != null && !owner.equals(user.getString("uid"))) throw new Fail(1011, "account already in use");
        if (owner == null) addAccount(user, p);
        return userData(user, 0);
    }

    /** Whether the init config's CSV list (socialLoginTypes or socialBindTypes) holds the account type. */
    private boolean offered(String list, String type) throws JSONException {
        Integer.parseInt(type);
        String csv = config.getJSONObject("sdkInitConfig").getJSONObject("data").optString(list);
        return Arrays.asList(csv.replace(" ", "").split(",")).contains(type);
    }

    private void addAccount(JSONObject user, Map<String, String> p) throws JSONException {
        state.getJSONObject("accounts").put(p.get("accountType") + ":" + p.get("accountID"), user.getString("uid"));
        user.getJSONArray("accounts").put(new JSONObject().put("accountType", Integer.parseInt(p.get("accountType")))
                .put("accountID", p.get("accountID")).put("loginName", p.getOrDefault("loginName", "")));
    }

    private JSONObject userData(JSONObject user, int newAccount) throws JSONException {
        return new JSONObject().put("uid", user.getString("uid")).put("name", user.getString("name"))
                .put("token", user.getString("token")).put("loginName", user.optString("loginName"))
                .put("countryCode", user.optString("countryCode")).put("expiredTime", TOKEN_SECONDS)
                .put("registerTime", user.getLong("registerTime")).put("newAccount", newAccount);
    }

    private JSONObject user(String uid) throws Fail {
        JSONObject user = uid == null ? null : state.optJSONObject("users").optJSONObject(uid);
        if (user == null) throw new Fail(1032, "account does not exist");
        return user;
    }

    /** A user that has not been deleted: logins, refreshes and binds of a deleted account fail with 1018. */
    private JSONObject liveUser(String uid) throws Fail {
        JSONObject user = user(uid);
        if (user.has("cancelTime")) throw new Fail(1018, "account deleted");
        return user;
    }

    private static void checkToken(JSONObject user, String token) throws Fail {
        if (token == null || !token.equals(user.optString("token"))) throw new Fail(1002, "token invalid or expired");
    }

    /** A second deletion request fails with 1019 (a deletion request already exists). */
    private static JSONObject notDeleted(JSONObject user) throws Fail {
        if (user.has("cancelTime")) throw new Fail(1019, "deletion already requested");
        return user;
    }

    /** Marks the user deleted at once: createTime is the request, cancelTime the deletion. */
    private static JSONObject cancel(JSONObject user) throws JSONException {
        long time = now();
        user.put("createTime", time).put("cancelTime", time);
        return new JSONObject().put("createTime", time).put("cancelTime", time);
    }

    // Orders: the order keeps its uid and product; a purchase confirms it once.

    private JSONObject createOrder(Map<String, String> p, String lang) throws Exception {
        liveUser(p.get("uid"));
        String productId = need(p, "productID");
        if (product(productId) == null) throw new Fail(1014, "product does not exist");
        String orderId = String.format("CC%d%05d", now() / 1000, ++nextOrder);
        JSONObject order = strip(p).put("orderID", orderId).put("realProductID", productId).put("state", 0)
                .put("orderTime", now()).put("language", lang.split("[,;]")[0]);
        state.getJSONObject("orders").put(orderId, order);
        return new JSONObject().put("orderID", orderId).put("productID", productId).put("realProductID", productId)
                .put("orderResult", "");
    }

    /**
     * True only for a purchase of the order's product (realProductID and the purchase JSON's productId),
     * by the order's uid, of an order not yet confirmed, with a purchase token never used before.
     */
    private boolean confirm(Map<String, String> p) throws JSONException {
        JSONObject order = state.getJSONObject("orders").optJSONObject(p.getOrDefault("orderID", ""));
        String token = p.getOrDefault("purchaseToken", "");
        JSONObject used = state.getJSONObject("usedTokens");
        JSONObject purchase;
        try {
            purchase = new JSONObject(p.getOrDefault("purchaseOrder", "{}"));
        } catch (JSONException e) {
            return false;
        }
        if (order == null || token.isEmpty() || used.has(token) || order.getInt("state") != 0) return false;
        String orderId = order.getString("orderID");
        String productId = order.getString("productID");
        boolean ok = order.getString("uid").equals(p.get("uid")) && productId.equals(p.get("realProductID"))
                && productId.equals(purchase.optString("productId"))
                && token.equals(purchase.optString("purchaseToken", token))
                && orderId.equals(purchase.optString("obfuscatedAccountId", orderId))
                && order.getString("uid").equals(purchase.optString("obfuscatedProfileId", order.getString("uid")));
        if (!ok) return false;
        used.put(token, orderId);
        order.put("state", 1).put("purchaseToken", token).put("platformOrderId", p.getOrDefault("platformOrderID", ""));
        return true;
    }

    private JSONObject orderDetails(Map<String, String> p) throws Exception {
        JSONObject o = order(p.get("orderID"));
        if (!o.getString("uid").equals(p.get("uid"))) throw new Fail(1016, "order does not exist");
        JSONObject d = new JSONObject().put("quantity", 1).put("price", Long.parseLong(o.optString("price", "0")))
                .put("vipLevel", o.optString("vip")).put("orderTime", o.getLong("orderTime"));
        for (String k : new String[] {"productID", "productName", "productDesc", "currency", "roleID", "roleName",
                "roleLevel", "serverID", "serverName", "cpOrderID", "payNotifyUrl", "extra", "language"}) {
            d.put(k, o.optString(k));
        }
        return d.put("orderResult", new JSONObject().put("orderID", o.getString("orderID"))
                .put("productID", o.getString("productID")).put("realProductID", o.getString("realProductID"))
                .put("orderResult", o.getInt("state") == 1 ? "1" : "0")
                .put("platformPrice", o.optString("platformPrice"))
                .put("platformCurrency", o.optString("platformCurrency"))
                .put("platformOrderId", o.optString("platformOrderId"))
                .put("platformProductId", o.getInt("state") == 1 ? o.getString("productID") : ""));
    }

    private JSONObject order(String orderId) throws Fail {
        JSONObject order = orderId == null ? null : state.optJSONObject("orders").optJSONObject(orderId);
        if (order == null) throw new Fail(1016, "order does not exist");
        return order;
    }

    private JSONObject product(String productId) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) return products.getJSONObject(i);
        }
        return null;
    }

    // Leaderboards: the best score of each uid by rankId; rank = place by score, then by time reached.

    private JSONObject uploadRank(Map<String, String> p) throws Exception {
        String uid = need(p, "uid");
        long score = Long.parseLong(need(p, "score"));
        JSONObject board = child("ranks", need(p, "rankId"));
        JSONObject entry = board.optJSONObject(uid);
        if (entry == null || score > entry.getLong("score")) {
            entry = new JSONObject().put("userID", uid).put("rankId", p.get("rankId")).put("score", score)
                    .put("extra", p.getOrDefault("extra", "")).put("time", System.nanoTime());
            board.put(uid, entry);
        }
        entry.put("name", p.getOrDefault("name", "")).put("picture", p.getOrDefault("picture", ""));
        return rankEntry(p.get("rankId"), uid);
    }

    private JSONObject rankEntry(String rankId, String uid) throws JSONException {
        List<JSONObject> sorted = sortedBoard(rankId);
        for (JSONObject e : sorted) {
            if (e.getString("userID").equals(uid)) return e;
        }
        return new JSONObject().put("userID", uid).put("rankId", rankId).put("score", 0).put("rank", 0);
    }

    private JSONArray rankList(Map<String, String> p) throws JSONException {
        int top = p.containsKey("end") ? Integer.parseInt(p.get("end")) : 0;
        JSONArray list = new JSONArray();
        for (JSONObject e : sortedBoard(p.getOrDefault("rankId", ""))) {
            if (top <= 0 || list.length() < top) list.put(e);
        }
        return list;
    }

    private List<JSONObject> sortedBoard(String rankId) throws JSONException {
        JSONObject board = state.getJSONObject("ranks").optJSONObject(rankId);
        List<JSONObject> list = new ArrayList<>();
        JSONArray uids = board == null ? null : board.names();
        for (int i = 0; uids != null && i < uids.length(); i++) {
            list.add(new JSONObject(board.getJSONObject(uids.getString(i)).toString()));
        }
        list.sort((a, b) -> a.optLong("score") != b.optLong("score") ? Long.compare(b.optLong("score"), a.optLong("score"))
                : Long.compare(a.optLong("time"), b.optLong("time")));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).remove("time");
            list.get(i).put("rank", i + 1);
        }
        return list;
    }

    // Text: sensitive words are masked with '*', case ignored.

    private JSONObject mask(String text) throws JSONException {
        String lower = text.toLowerCase(Locale.ROOT);
        char[] out = text.toCharArray();
        boolean hit = false;
        for (String w : words) {
            for (int i = lower.indexOf(w); i >= 0 && lower.length() == out.length; i = lower.indexOf(w, i + 1)) {
                Arrays.fill(out, i, i + w.length(), '*');
                hit = true;
            }
        }
        return new JSONObject().put("status", hit ? 1 : 0).put("startText", text).put("lastText", new String(out));
    }

    private void addEvents(String source, JSONArray list) throws JSONException {
        JSONArray events = state.getJSONArray("events");
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            if (e != null) events.put(new JSONObject(e.toString()).put("source", source));
        }
    }

    private JSONObject child(String table, String key) throws JSONException {
        JSONObject t = state.getJSONObject(table);
        if (!t.has(key)) t.put(key, new JSONObject());
        return t.getJSONObject(key);
    }

    /** The request's own params, without the common appID, timestamp and sign. */
    private static JSONObject strip(Map<String, String> p) {
        JSONObject o = new JSONObject(p);
        o.remove("appID");
        o.remove("timestamp");
        o.remove("sign");
        return o;
    }

    private static String need(Map<String, String> p, String key) throws Fail {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(2, "missing " + key);
        return v;
    }

    /** The region of the first Accept-Language tag, e.g. "en-US,en;q=0.9" gives "US". */
    private static String country(String lang) {
        String[] parts = lang.split("[,;]")[0].trim().split("[-_]");
        return parts.length > 1 && parts[1].length() == 2 ? parts[1].toUpperCase(Locale.ROOT) : "";
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing class-path resource " + name);
            return BackendServer.read(in);
        }
    }
}
