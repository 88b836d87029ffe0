/*
 * Replacement server (stand-in): accounts shared by every area. A user is kept as a JSONObject in the shape the
 * app reads ("user" in replies); its password and token are kept apart. Ids start at 1000; credits are in
 * hundredths (the app shows credit/100).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Accounts {

    private final StubServer server;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, String> passwords = new LinkedHashMap<>();
    private final Map<Long, String> tokens = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private long nextId = 1000;

    Accounts(StubServer server) {
        this.server = server;
    }

    public synchronized JSONObject create(String mobile, String password) {
        long id = nextId++;
        JSONObject u = new JSONObject(true);
        u.put("userId", id);
        u.put("mobile", mobile == null ? "" : mobile);
        u.put("nickName", "");
        u.put("sex", 0);
        u.put("birthday", "");
        u.put("imgUrl", "");
        u.put("bgImage", "");
        u.put("credit", 0);
        u.put("loveCredit", 0);
        u.put("crtTime", System.currentTimeMillis());
        users.put(id, u);
        passwords.put(id, password);
        return u;
    }

    public synchronized JSONObject byId(long id) {
        return users.get(id);
    }

    public synchronized JSONObject byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (JSONObject u : users.values()) if (mobile.equals(u.getString("mobile"))) return u;
        return null;
    }

    public synchronized JSONObject byField(String field, String value) {
        if (value == null) return null;
        for (JSONObject u : users.values()) if (value.equals(u.getString(field))) return u;
        return null;
    }

    /** The account a third-party login created for that platform's user id. */
    public synchronized JSONObject byThirdPart(String thirdPartUserId, int thirdPartType) {
        for (JSONObject u : users.values()) {
            if (thirdPartUserId.equals(u.getString("thirdPartUserId")) && u.getIntValue("thirdPartType") == thirdPartType) return u;
        }
        return null;
    }

    public synchronized Iterable<JSONObject> all() {
        return new java.util.ArrayList<>(users.values());
    }

    public synchronized boolean passwordMatches(long id, String password) {
        return password != null && password.equals(passwords.get(id));
    }

    public synchronized void setPassword(long id, String password) {
        passwords.put(id, password);
    }

    /** The account's token, issued on its first login; later logins (e.g. the app's silent re-login) keep it. */
    public synchronized String login(long id) {
        return tokens.computeIfAbsent(id, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    public synchronized JSONObject check(long id, String token) throws ApiException {
        JSONObject u = users.get(id);
        if (u == null || token == null || !token.equals(tokens.get(id))) throw new ApiException("请先登录");
        return u;
    }

    /** Adds (or with a negative amount takes) credit in hundredths; refuses to go below zero. */
    public synchronized void addCredit(JSONObject user, long amount) throws ApiException {
        long balance = user.getLongValue("credit");
        if (balance + amount < 0) throw new ApiException("余额不足");
        user.put("credit", balance + amount);
    }

    // ---- SMS codes: written to the server's log instead of texted ----

    public synchronized String sendCode(String mobile) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        smsCodes.put(mobile, code);
        server.log("SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the mobile (for tests that read it from the server). */
    public synchronized String lastCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A code is valid only for the mobile it was sent to, and only once. */
    public synchronized boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }
}
