/*
 * Stand-in for the game backend that the SDK (com.selrifen.v5) talks to: the login service
 * (AppotaLoginService: game/register, game/login, game/quickLogin, game/login_facebook,
 * game/login_google, game/get_user_info, game/update_profile) and the SDK API (GamotaApiService:
 * write/save-event-tracking, sdk/get-payment-config, sdk/create-bill-code,
 * gamota/user-vip-info/{token}, sdk/google-receipt-confirm, sdk/log-receipt-confirm).
 * A plain in-process HTTP server on 127.0.0.1 with accounts in memory; it answers from what it is
 * sent in the JSON shapes the screens read. The SDK API's one "token" parameter is Base64 (URL
 * safe) of a JSON object. Payment config and VIP info "data" are encrypted the way
 * Util.getDecryptData opens them, with the key strings the screens pass.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    /** The keys the screens open the payment config and the VIP info with. */
    static final String PAYMENT_KEY = "OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=";
    static final String VIP_KEY = "VIP_DATA_DECRYPT_KEY_PLACEHOLDER";
    /** The game's top-up catalogue: package id (Play sku), amount, price value, currency. */
    private static final String[][] PACKAGES = {
            {"com.selrifen.v5.gold100", "100", "22000", "VND"},
            {"com.selrifen.v5.gold500", "500", "109000", "VND"}};

    private static class Account {
        String userId, username, password, email = "", phone = "", token, device, social;
        boolean requireUpdatePassword;
        int purchases;
    }

    private final HttpServer http;
    private final List<Account> accounts = new ArrayList<>();
    private final Set<String> receipts = new HashSet<>();
    private final List<String> calls = new ArrayList<>();
    private int bills;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** The base URL for both settings, gamota_login_url and gamota_api_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The paths asked for so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        calls.add(path);
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        JSONObject answer;
        int httpStatus = 200;
        try {
            if (path.startsWith("game/")) {
                answer = loginService(path.substring(5), p);
            } else if (path.startsWith("gamota/user-vip-info/")) {
                answer = vipInfo(decodeToken(path.substring(21)));
            } else {
                answer = sdkApi(path, p);
            }
            if (answer == null) {
                httpStatus = 404;
                answer = failure(404, "Not found");
            }
        } catch (JSONException | RuntimeException e) {
            httpStatus = 400;
            answer = failure(400, "Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject loginService(String action, Map<String, String> p) throws JSONException {
        Account account;
        switch (action) {
            case "register":
                String username = p.get("username");
                if (username == null || username.isEmpty() || p.get("password") == null) {
                    return status(5, "Username and password are required");
                }
                if (byName(username) != null) {
                    return status(1, "Username already taken");
                }
                account = newAccount(username, p.get("password"));
                account.email = p.get("email") == null ? "" : p.get("email");
                return status(0, "Registered").put("username", username).put("user_id", account.userId);
            case "login":
                account = byName(p.get("username"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    return status(2, "Wrong username or password");
                }
                return status(0, "Logged in").put("data", session(account));
            case "quickLogin":
                if (p.get("device_id") == null) {
                    return status(3, "Device id is required");
                }
                account = find(a -> p.get("device_id").equals(a.device));
                boolean first = account == null;
                if (first) {
                    account = newAccount("guest" + (accounts.size() + 100000), UUID.randomUUID().toString());
                    account.device = p.get("device_id");
                    account.requireUpdatePassword = true;
                }
                JSONObject user = session(account).put("require_update_password", account.requireUpdatePassword)
                        .put("token", new JSONObject().put("access_token", account.token));
                return status(0, "Logged in").put("first_login", first ? 1 : 0)
                        .put("data", new JSONArray().put(user));
            case "login_facebook":
            case "login_google":
                String social = p.get(action.equals("login_facebook") ? "facebook_access_token" : "google_access_token");
                if (social == null || social.isEmpty()) {
                    return status(3, "Invalid sign-in token");
                }
                String key = action + ":" + social;
                account = find(a -> key.equals(a.social));
                if (account == null) {
                    account = newAccount(action.substring(6) + (accounts.size() + 100000), UUID.randomUUID().toString());
                    account.social = key;
                }
                return status(0, "Logged in").put("data", session(account));
            case "get_user_info":
                account = byToken(p.get("access_token"));
                return account == null ? status(401, "Invalid access token")
                        : status(0, "OK").put("data", session(account).put("phone", account.phone));
            case "update_profile":
                return updateProfile(byToken(p.get("access_token")), p);
            default:
                return null;
        }
    }

    private JSONObject updateProfile(Account account, Map<String, String> p) throws JSONException {
        if (account == null) {
            return status(401, "Invalid access token");
        }
        if (p.get("current_password") != null && !p.get("current_password").equals(account.password)) {
            return status(4, "Current password is wrong");
        }
        JSONObject data = new JSONObject(p.get("data"));
        String username = data.optString("username", account.username);
        Account other = byName(username);
        if (username.isEmpty() || (other != null && other != account)) {
            return status(1, "Username already taken");
        }
        account.username = username;
        account.email = data.optString("email", account.email);
        account.phone = data.optString("phone", account.phone);
        if (data.has("password")) {
            account.password = data.getString("password");
            account.requireUpdatePassword = false;
        }
        return status(0, "Profile updated");
    }

    private JSONObject sdkApi(String path, Map<String, String> p) throws JSONException {
        JSONObject token = p.containsKey("token") ? decodeToken(p.get("token")) : null;
        switch (path) {
            case "write/save-event-tracking":
                return token == null ? code(1, "Token is required") : code(0, "Saved");
            case "sdk/get-payment-config":
                if (token == null || byToken(token.optString("access_token")) == null) {
                    return code(401, "Invalid access token");
                }
                JSONArray packages = new JSONArray();
                for (String[] item : PACKAGES) {
                    packages.put(new JSONObject().put("package_id", item[0]).put("amount", item[1])
                            .put("value", item[2]).put("currency", item[3]).put("icon", ""));
                }
                return code(0, "OK").put("data", encrypt(PAYMENT_KEY, new JSONObject().put("packages", packages)));
            case "sdk/create-bill-code":
                if (token == null || byToken(token.optString("access_token")) == null) {
                    return code(401, "Invalid access token");
                }
                for (String[] item : PACKAGES) {
                    if (item[0].equals(token.optString("package_id"))) {
                        return code(0, "OK").put("billCode", "BILL" + (++bills));
                    }
                }
                return code(1, "Unknown package");
            case "sdk/google-receipt-confirm":
                JSONObject receipt = new JSONObject(p.get("receipt"));
                String id = receipt.optString("orderId", receipt.optString("purchaseToken"));
                if (!receipts.add(id)) {
                    return code(2, "Receipt already confirmed");
                }
                for (Account a : accounts) {
                    if (a.userId.equals(p.get("appota_userid"))) {
                        a.purchases++;
                    }
                }
                return code(0, "Payment confirmed");
            case "sdk/log-receipt-confirm":
                return p.get("receipt") == null ? code(1, "Receipt is required") : code(0, "Logged");
            default:
                return null;
        }
    }

    private JSONObject vipInfo(JSONObject token) throws JSONException {
        Account account = byToken(token.optString("access_token"));
        if (account == null) {
            return code(401, "Invalid access token");
        }
        JSONObject vip = new JSONObject().put("icon", url() + "vip.png").put("title", "VIP " + account.purchases);
        return code(0, "OK").put("data", encrypt(VIP_KEY, vip));
    }

    private Account newAccount(String username, String password) {
        Account account = new Account();
        account.userId = String.valueOf(accounts.size() + 1);
        account.username = username;
        account.password = password;
        account.token = UUID.randomUUID().toString();
        accounts.add(account);
        return account;
    }

    private Account find(Predicate<Account> test) {
        for (Account a : accounts) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private Account byName(String username) {
        return find(a -> a.username.equals(username));
    }

    private Account byToken(String token) {
        return find(a -> a.token.equals(token));
    }

    private static JSONObject session(Account account) throws JSONException {
        return new JSONObject().put("access_token", account.token).put("user_id", account.userId)
                .put("username", account.username).put("email", account.email);
    }

    /** The login service's answer. */
    private static JSONObject status(int errorCode, String message) throws JSONException {
        return new JSONObject().put("status", errorCode == 0).put("error_code", errorCode).put("message", message);
    }

    /** An answer both services' readers understand. */
    private static JSONObject failure(int errorCode, String message) {
        try {
            return status(errorCode, message).put("errorCode", errorCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK API's answer. */
    private static JSONObject code(int errorCode, String message) throws JSONException {
        return new JSONObject().put("errorCode", errorCode).put("message", message);
    }

    private static JSONObject decodeToken(String token) throws JSONException {
        return new JSONObject(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
    }

    /** Base64 of a random IV and the AES/CBC/PKCS5 cipher text under the SHA-256 of the key string. */
    public static String encrypt(String key, JSONObject data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
            byte[] text = cipher.doFinal(data.toString().getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + text.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(text, 0, all, 16, text.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
