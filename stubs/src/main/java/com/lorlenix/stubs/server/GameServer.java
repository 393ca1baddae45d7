/*
 * Stand-in for the game server the SDK talks to (init, logins, SMS codes, orders, role and event reports, phone
 * binding, real names, passwords). A small in-memory HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 with a free
 * port. It checks each request's sign with the app secret it was given and does the real work on its input; tests and
 * the example read or steer its state through the public methods.
 */
package com.lorlenix.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GameServer {
    private final String appId;
    private final String appSecret;
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String[]> actions = new ArrayList<>();

    private static class User {
        String id, name, pwd, plain = "", phone = "";
    }

    private final Map<String, User> users = new HashMap<>();
    /** account name / phone / imei / channel session / one-key token -> user id */
    private final Map<String, String> accounts = new HashMap<>(), phones = new HashMap<>(), devices = new HashMap<>(),
            sessions = new HashMap<>(), oneKeyTokens = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> realNames = new LinkedHashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private int requests;
    private boolean refuseSessions;

    public GameServer(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        for (String key : new String[]{"h5_game_url", "wx_app_id", "mqtt_url", "one_key_app_id", "one_key_app_key",
                "privacy_url", "game_name", "logo_image_url"}) {
            config.put(key, "");
        }
        config.put("environment", "release");
        config.put("fast_login", "0");
        config.put("mqtt_enabled", "0");
        config.put("float_ball_disabled", "0");
    }

    /** Sets a value of the init answer's config. */
    public synchronized GameServer config(String key, String value) {
        config.put(key, value);
        return this;
    }

    /** Adds an action ("mobile", "real_name", "subscribe") to login answers of accounts that still need it. */
    public synchronized GameServer action(String type, boolean force) {
        actions.add(new String[]{type, force ? "1" : "0"});
        return this;
    }

    /** Makes fusion_login refuse every channel session from now on, as the real server does with a stale one. */
    public synchronized GameServer refuseSessions() {
        refuseSessions = true;
        return this;
    }

    /** The user id a login token issued by this server belongs to (null if it issued no such token). */
    public synchronized String tokenUser(String token) {
        return tokens.get(token);
    }

    public GameServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                boolean page = exchange.getRequestURI().getPath().equals("/pay_page");
                if (page) {
                    // the pay dialog's page: a GET with the order in its query
                    body = String.valueOf(exchange.getRequestURI().getRawQuery());
                }
                synchronized (GameServer.this) {
                    requests++;
                }
                Map<String, String> p = new TreeMap<>();
                for (String pair : body.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
                Map<String, Object> answer;
                try {
                    answer = page ? null : answer(exchange.getRequestURI().getPath().substring(1), p);
                } catch (RuntimeException e) {
                    answer = error("server_error", "服务器错误: " + e);
                }
                byte[] bytes = (page ? payPage(p) : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests reached the server. */
    public synchronized int requests() {
        return requests;
    }

    /** The last SMS code issued for this phone (null if none is pending). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).put("pay_status", "1");
    }

    public synchronized Map<String, Map<String, String>> orders() {
        return new LinkedHashMap<>(orders);
    }

    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    /** Event and close_app reports, each with its "path". */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    /** uid -> {name, id_card} */
    public synchronized Map<String, Map<String, String>> realNames() {
        return new LinkedHashMap<>(realNames);
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> p) {
        String sign = p.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!appId.equals(p.get("app_id")) || !md5(sb + appSecret).equals(sign)) {
            return error("sign_error", "签名错误");
        }
        User user;
        Map<String, String> rec;
        switch (path) {
            case "init":
                return ok("config", new LinkedHashMap<>(config));
            case "sms_code":
                if (!get(p, "phone").matches("\\d{11}")) {
                    return error("bad_phone", "手机号格式错误");
                }
                smsCodes.put(p.get("phone"), String.format("%06d", random.nextInt(1000000)));
                return ok();
            case "register":
                if (get(p, "account").isEmpty() || get(p, "password").isEmpty()) {
                    return error("bad_param", "账号或密码为空");
                }
                if (accounts.containsKey(p.get("account"))) {
                    return error("account_exists", "账号已存在");
                }
                user = newUser(p.get("account"), p.get("password"));
                accounts.put(user.name, user.id);
                return login(user, true);
            case "login":
                return login(p);
            case "visitor_login":
                user = users.get(devices.get(get(p, "imei")));
                if (user != null) {
                    return login(user, false);
                }
                user = newUser(null, null);
                devices.put(get(p, "imei"), user.id);
                return login(user, true);
            case "fusion_login":
                if (refuseSessions || !get(p, "token").startsWith("uc-sid-")) {
                    return error("bad_token", "渠道登录会话无效");
                }
                user = users.get(sessions.get(p.get("token")));
                if (user != null) {
                    return login(user, false);
                }
                user = newUser(null, null);
                sessions.put(p.get("token"), user.id);
                return login(user, true);
            case "create_order":
                if (user(p) == null) {
                    return error("bad_token", "登录已失效，请重新登录");
                }
                double amount;
                try {
                    amount = Double.parseDouble(get(p, "amount"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    return error("bad_amount", "金额错误");
                }
                rec = record(p);
                rec.put("id", "WY" + System.currentTimeMillis() + (orders.size() + 1));
                rec.put("pay_status", "0");
                orders.put(rec.get("id"), rec);
                return ok("order", order(rec));
            case "check_order":
                rec = orders.get(get(p, "order_id"));
                return rec == null ? error("no_order", "订单不存在") : ok("order", order(rec));
            case "role":
                roles.add(record(p));
                return ok();
            case "event":
            case "close_app":
                rec = record(p);
                rec.put("path", path);
                events.add(rec);
                return ok();
            case "bind_phone":
                user = user(p);
                if (user == null) {
                    return error("bad_token", "登录已失效，请重新登录");
                }
                if (!checkCode(p)) {
                    return error("bad_code", "验证码错误");
                }
                if (phones.containsKey(p.get("phone")) && !phones.get(p.get("phone")).equals(user.id)) {
                    return error("phone_used", "该手机号已绑定其他账号");
                }
                phones.remove(user.phone);
                user.phone = p.get("phone");
                phones.put(user.phone, user.id);
                return ok();
            case "real_name":
                user = user(p);
                if (user == null) {
                    return error("bad_token", "登录已失效，请重新登录");
                }
                if (get(p, "name").trim().isEmpty() || !get(p, "id_card").matches("\\d{17}[\\dXx]")) {
                    return error("bad_id_card", "姓名或身份证号格式错误");
                }
                rec = new LinkedHashMap<>();
                rec.put("name", p.get("name"));
                rec.put("id_card", p.get("id_card"));
                realNames.put(user.id, rec);
                return ok();
            case "change_pwd":
                user = user(p);
                if (user == null) {
                    return error("bad_token", "登录已失效，请重新登录");
                }
                if (!user.pwd.equals(p.get("old_password"))) {
                    return error("bad_password", "原密码错误");
                }
                if (get(p, "new_password").isEmpty()) {
                    return error("bad_param", "新密码为空");
                }
                user.pwd = p.get("new_password");
                user.plain = "";
                return ok();
            default:
                return error("not_found", "接口不存在: " + path);
        }
    }

    /** The payment page: lists the order of its query for a signed-in user of this app. */
    private synchronized String payPage(Map<String, String> p) {
        if (!appId.equals(p.get("app_id")) || user(p) == null) {
            return "<html><body><p>登录已失效，请重新登录</p></body></html>";
        }
        return "<html><body><h3>订单支付</h3><p>商品：" + get(p, "product_name") + "</p><p>金额：" + get(p, "amount")
                + " 元</p></body></html>";
    }

    private Map<String, Object> login(Map<String, String> p) {
        User user;
        switch (get(p, "login_type")) {
            case "account":
                user = users.get(accounts.get(get(p, "account")));
                if (user == null) {
                    return error("no_user", "账号不存在");
                }
                if (!user.pwd.equals(p.get("password"))) {
                    return error("bad_password", "密码错误");
                }
                return login(user, false);
            case "check_token":
                // the saved account and password the SDK logged in with last time
                user = users.get(accounts.get(get(p, "account")));
                return user == null || !user.pwd.equals(p.get("password"))
                        ? error("bad_token", "登录已失效，请重新登录") : login(user, false);
            case "phone":
                if (!checkCode(p)) {
                    return error("bad_code", "验证码错误");
                }
                user = users.get(phones.get(p.get("phone")));
                if (user != null) {
                    return login(user, false);
                }
                user = newUser(p.get("phone"), null);
                user.phone = p.get("phone");
                phones.put(user.phone, user.id);
                return login(user, true);
            case "fast":
                if (get(p, "one_key_token").isEmpty()) {
                    return error("bad_token", "一键登录凭证无效");
                }
                user = users.get(oneKeyTokens.get(p.get("one_key_token")));
                if (user != null) {
                    return login(user, false);
                }
                user = newUser(null, null);
                oneKeyTokens.put(p.get("one_key_token"), user.id);
                return login(user, true);
            default:
                return error("bad_login_type", "登录方式错误");
        }
    }

    /** A new account, which can log in by its name; with no password one is made (plain in the answer, its MD5 as the client sends it later). */
    private User newUser(String name, String pwd) {
        User user = new User();
        user.id = String.valueOf(10001 + users.size());
        user.name = name != null ? name : "wy" + user.id;
        if (pwd == null) {
            user.plain = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            pwd = md5(user.plain);
        }
        user.pwd = pwd;
        users.put(user.id, user);
        accounts.put(user.name, user.id);
        return user;
    }

    private Map<String, Object> login(User user, boolean created) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", user.id);
        u.put("token", token);
        u.put("name", user.name);
        u.put("password", user.plain.isEmpty() ? user.pwd : user.plain);
        u.put("created", created ? "1" : "0");
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] action : actions) {
            if (action[0].equals("mobile") && !user.phone.isEmpty() || action[0].equals("real_name") && realNames.containsKey(user.id)) {
                continue;
            }
            Map<String, String> a = new LinkedHashMap<>();
            a.put("type", action[0]);
            a.put("force", action[1]);
            list.add(a);
        }
        return ok("user", u, "actions", list);
    }

    /** The user whose uid and token (one this server issued) are in the request, or null. */
    private User user(Map<String, String> p) {
        String id = tokens.get(get(p, "token"));
        return id != null && id.equals(p.get("uid")) ? users.get(id) : null;
    }

    /** Checks and uses up the SMS code issued for the request's phone. */
    private boolean checkCode(Map<String, String> p) {
        String code = smsCodes.get(get(p, "phone"));
        if (code == null || !code.equals(p.get("code"))) {
            return false;
        }
        smsCodes.remove(p.get("phone"));
        return true;
    }

    private static Map<String, String> record(Map<String, String> p) {
        Map<String, String> map = new LinkedHashMap<>(p);
        map.remove("app_id");
        map.remove("time");
        return map;
    }

    private static Map<String, Object> order(Map<String, String> order) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", order.get("id"));
        map.put("amount", Double.parseDouble(order.get("amount")));
        map.put("pay_status", order.get("pay_status"));
        return map;
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> map = error("ok", "");
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> error(String status, String errmsg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("errmsg", errmsg);
        return map;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
