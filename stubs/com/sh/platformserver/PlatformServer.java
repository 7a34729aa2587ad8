/**
 * Stand-in for the SDK's platform server: a small HTTP server on the loopback address that keeps
 * accounts, verification codes and orders in memory and speaks the project's wire protocol
 * (signed, AES-encrypted form body in; plain JSON {"code","msg","data"} out).
 * Run it alone with {@code java com.sh.platformserver.PlatformServer [port]} (default 18080).
 */
package com.sh.platformserver;

import com.sh.androidptsdk.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+", PHONE = "\\+?\\d{5,15}";
    private static final String JSON = "application/json; charset=UTF-8", HTML = "text/html; charset=UTF-8";

    /** One player account. */
    private static class Acct {
        String id, name, pwd, email = "", phone = "", type = "normal", pi = "";
        int verified, age;
    }

    private final int port;
    private HttpServer server;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private boolean askEmailBind, openFloat = true;
    private final Map<String, Acct> accounts = new LinkedHashMap<>(), providerIds = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    /** Order number to its reply data (ordernum, money, player_id, product_id). */
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private int nextPlayer = 100000, nextOrder = 10000000;
    private String lastOrder;

    public PlatformServer(int port) {
        this.port = port;
        for (String k : Arrays.asList("bg_logo", "fb_fans", "float_hide_logo", "float_logo", "sm_logo", "phone", "qq", "qq_group")) {
            settings.put(k, "");
        }
        settings.put("is_change", "0");
        settings.put("openfbpageurl", "https://www.facebook.com/");
        settings.put("lointype", Arrays.asList("tourist", "line", "facebook", "google", "kakao", "naver"));
        settings.put("cs", Arrays.asList("Email: support@example.com", "Hours: 10:00-19:00 (UTC+9)"));
        settings.put("comment", map("title", "Enjoying the game?", "content", "Please rate us on Google Play.",
                "support", "Rate now", "thank", "Thank you for your support!"));
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        s.start();
        System.out.println("[PlatformServer] listening on port " + s.port);
    }

    /** Binds the loopback address and starts serving. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/single/account", ex -> post(ex, this::account));
        server.createContext("/single/charge", ex -> post(ex, this::order));
        server.createContext("/single/googlepay", ex -> post(ex, this::googlePay));
        server.createContext("/single/paypage", this::payPage);
        server.createContext("/single/protocol", ex -> send(ex, 200, HTML, "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\"><title>User Agreement</title></head><body><h3>User Agreement</h3>"
                + "<p>By creating an account you agree to play fairly, keep your password private and follow the "
                + "rules of the game.</p><p>We keep your account data only to run the game and its payments.</p>"
                + "</body></html>"));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last verification code "sent" to an email or phone, or null. */
    public synchronized String lastCode(String address) {
        return lastCodes.get(address);
    }

    /** Whether the order has been paid (false for an unknown order). */
    public synchronized boolean isPaid(String ordernum) {
        return paid.contains(ordernum);
    }

    /** The number of the last order made, or null. */
    public synchronized String lastOrderNum() {
        return lastOrder;
    }

    /** Whether account data asks the player to bind an email (is_alert_email); off at start. */
    public synchronized void setAskEmailBind(boolean ask) {
        askEmailBind = ask;
    }

    /** Whether account data turns the float ball on (is_open_float); on at start. */
    public synchronized void setOpenFloat(boolean open) {
        openFloat = open;
    }

    /**
     * Sets one init setting: a DynamicInfo field (String), "lointype" or "cs" (List of String),
     * "comment" (Map with title, content, support, thank). "protocol" defaults to this server's page.
     */
    public synchronized void set(String key, Object value) {
        settings.put(key, value);
    }

    // ---- transport ----

    /** Checks the sign, decrypts the params and answers them with api(params, base URL). */
    private void post(HttpExchange ex, BiFunction<Map<String, Object>, String, Map<String, Object>> api) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String data = form.get("data"), sign = form.get("sign");
            if (data == null || sign == null || !sign.equals(md5(data + Constant.APP_KEY))) {
                reply = map("code", -2, "msg", "sign error");
            } else {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Constant.APP_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                Map<String, Object> params = obj(new String(c.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
                synchronized (this) {
                    reply = api.apply(params, "http://" + ex.getRequestHeaders().getFirst("Host"));
                }
            }
        } catch (Exception e) {
            reply = fail("bad request: " + e);
        }
        send(ex, 200, JSON, toJson(reply));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- /single/account ----

    private Map<String, Object> account(Map<String, Object> p, String base) {
        String f = s(p, "func");
        switch (f) {
            case "init": {
                Map<String, Object> d = new LinkedHashMap<>(settings);
                d.putIfAbsent("protocol", base + "/single/protocol");
                return ok("init success", d);
            }
            case "create": {
                Acct g = new Acct();
                do {
                    g.name = "guest" + (100000 + rnd.nextInt(900000));
                } while (accounts.containsKey(g.name));
                g.id = "0";
                Map<String, Object> d = data(g, 0);
                d.put("password", random(4));
                d.put("token", "");
                return ok("guest account created", d);
            }
            case "register":
                return register(p);
            case "login": {
                Acct a = accounts.get(s(p, "account"));
                if (a == null) return fail("account does not exist");
                return a.pwd.equals(s(p, "password")) ? ok("login success", data(a, 0)) : fail("wrong password");
            }
            case "facebook": case "google": case "line": case "naver": case "kakao": {
                String key = f + ":" + (s(p, "userId").isEmpty() ? s(p, "access_token") : s(p, "userId"));
                if (key.endsWith(":")) return fail("missing " + f + " user");
                Acct a = providerIds.get(key);
                if (a != null) return ok("login success", data(a, 0));
                providerIds.put(key, a = newAcct(null, random(8), f));
                return ok("login success", data(a, 1));
            }
            case "code": {
                String addr = s(p, "phone").isEmpty() ? s(p, "account") : s(p, "phone");
                if (!addr.matches(EMAIL) && !addr.matches(PHONE)) return fail("please enter a valid email or phone number");
                sendCode(addr);
                return ok("verification code sent", null);
            }
            case "bindEmail": case "bindPhone": {
                boolean email = "bindEmail".equals(f);
                Acct a = accounts.get(s(p, "account")), o = owner(s(p, email ? "email" : "phone"));
                String addr = s(p, email ? "email" : "phone");
                if (a == null) return fail("account does not exist");
                if (o != null && o != a) return fail(addr + " is already bound to another account");
                if (!useCode(addr, s(p, "code"))) return fail("wrong verification code");
                if (email) a.email = addr; else a.phone = addr;
                return ok((email ? "email" : "phone") + " bound", null);
            }
            case "forgetPassword": {
                String key = s(p, "phone").isEmpty() ? s(p, "account") : s(p, "phone");
                Acct a = accounts.containsKey(key) ? accounts.get(key) : owner(key);
                if (a == null) return fail("account does not exist");
                String addr = key.equals(a.email) || key.equals(a.phone) ? key : a.email.isEmpty() ? a.phone : a.email;
                if (addr.isEmpty()) return fail("no email or phone is bound to this account");
                sendCode(addr);
                return ok("verification code sent to " + addr, null);
            }
            case "changePassword": {
                String key = s(p, "account"), pwd = s(p, "new_password"), code = s(p, "code");
                Acct a = accounts.containsKey(key) ? accounts.get(key) : owner(key);
                if (a == null) return fail("account does not exist");
                if (pwd.length() < 6) return fail("the password must have at least 6 characters");
                if (!useCode(a.email, code) && !useCode(a.phone, code)) return fail("wrong verification code");
                a.pwd = pwd;
                return ok("password changed", null);
            }
            case "resetPassword": {
                Acct a = accounts.get(s(p, "account"));
                String pwd = s(p, "new_password"), re = s(p, "re_new_password");
                if (a == null) return fail("account does not exist");
                if (!a.pwd.equals(s(p, "old_password"))) return fail("wrong old password");
                if (pwd.length() < 6 || !re.isEmpty() && !re.equals(pwd)) return fail("the new password must have at least 6 characters and match its repeat");
                a.pwd = pwd;
                return ok("password changed", null);
            }
            case "verify":
                return verify(p);
            default:
                return fail("unknown func " + f);
        }
    }

    /** type 1: account and password; 2: phone number + code; 3: email + code. */
    private Map<String, Object> register(Map<String, Object> p) {
        String type = s(p, "type"), name = s(p, "account"), pwd = s(p, "password"), re = s(p, "repassword");
        if (!Arrays.asList("1", "2", "3").contains(type)) return fail("unknown register type");
        if (name.isEmpty() || pwd.length() < 6) return fail("enter an account and a password of at least 6 characters");
        if (!re.isEmpty() && !re.equals(pwd)) return fail("the passwords do not match");
        if (accounts.containsKey(name)) return fail("account already exists");
        if (!"1".equals(type)) {
            if (owner(name) != null) return fail(name + " is already bound to another account");
            if (!useCode(name, s(p, "code"))) return fail("wrong verification code");
        }
        Acct a = newAcct(name, pwd, "normal");
        if ("2".equals(type)) a.phone = name;
        if ("3".equals(type)) a.email = name;
        return ok("register success", data(a, 1));
    }

    /** Real-name check: a name and an 18-character ID number whose digits 7-14 are a birth date. */
    private Map<String, Object> verify(Map<String, Object> p) {
        Acct a = accounts.get(s(p, "account"));
        String name = s(p, "real_name").trim(), id = s(p, "real_id").trim().toUpperCase();
        if (a == null) return fail("account does not exist");
        if (name.isEmpty() || !id.matches("\\d{17}[\\dX]")) return fail("enter your real name and an 18-character ID number");
        int age;
        try {
            age = Period.between(LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
        } catch (Exception e) {
            age = -1;
        }
        if (age < 0) return fail("the ID number has no valid birth date");
        a.verified = 1;
        a.age = age;
        a.pi = random(16);
        return ok("verification success", data(a, 0));
    }

    // ---- orders ----

    private Map<String, Object> order(Map<String, Object> p, String base) {
        if (!"order".equals(s(p, "func"))) return fail("unknown func " + s(p, "func"));
        Acct a = accounts.get(s(p, "account"));
        if (a == null || !a.id.equals(s(p, "player_id"))) return fail("unknown player");
        BigDecimal money;
        try {
            money = new BigDecimal(s(p, "money"));
        } catch (NumberFormatException e) {
            money = BigDecimal.ZERO;
        }
        if (money.signum() <= 0) return fail("invalid amount");
        String num = lastOrder = String.valueOf(++nextOrder), product = s(p, "product_id");
        Map<String, Object> o = map("ordernum", num, "money", money.stripTrailingZeros().toPlainString(), "player_id", a.id, "product_id", product);
        orders.put(num, o);
        Map<String, Object> d = new LinkedHashMap<>(o);
        d.put("url", product.isEmpty() ? base + "/single/paypage?ordernum=" + num : "");
        return ok("order created", d);
    }

    /** Google Play callback: original_json names the order in obfuscatedProfileId and its product. */
    private Map<String, Object> googlePay(Map<String, Object> p, String base) {
        Map<String, Object> j = obj(s(p, "original_json")), o = orders.get(s(j, "obfuscatedProfileId"));
        if (o == null) return fail("unknown order");
        Object ids = j.containsKey("productIds") ? j.get("productIds") : Collections.singletonList(j.get("productId"));
        if (s(o, "product_id").isEmpty() || !(ids instanceof List) || !((List<?>) ids).contains(o.get("product_id"))) {
            return fail("the purchase does not match the order");
        }
        return paid.add(s(o, "ordernum")) ? ok("payment confirmed", o) : fail("order already paid");
    }

    /** GET /single/paypage?ordernum=N shows the page; GET /single/paypage/pay?ordernum=N pays. */
    private void payPage(HttpExchange ex) throws IOException {
        String num = form(ex.getRequestURI().getRawQuery()).get("ordernum");
        synchronized (this) {
            Map<String, Object> o = orders.get(num);
            if (ex.getRequestURI().getPath().endsWith("/pay")) {
                send(ex, 200, JSON, toJson(o == null ? fail("unknown order") : paid.add(num) ? ok("payment success", o) : fail("order already paid")));
            } else if (o == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "unknown order");
            } else {
                send(ex, 200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"><title>Pay</title></head><body>"
                        + "<h3>Order " + num + "</h3><p>Amount: " + o.get("money") + "</p>"
                        + "<button id=\"pay\" onclick=\"pay()\">Pay</button> "
                        + "<button id=\"cancel\" onclick=\"done(0,'payment cancelled')\">Cancel</button><script>"
                        + "function done(c,m){if(window.PTPay)PTPay.onPayResult(c,m);}"
                        + "function pay(){var x=new XMLHttpRequest();x.open('GET','/single/paypage/pay?ordernum=" + num + "');"
                        + "x.onload=function(){var r=JSON.parse(x.responseText);done(r.code,r.msg);};"
                        + "x.onerror=function(){done(0,'network error');};x.send();}</script></body></html>");
            }
        }
    }

    // ---- helpers ----

    private Acct newAcct(String name, String pwd, String type) {
        Acct a = new Acct();
        a.id = String.valueOf(++nextPlayer);
        a.name = name != null ? name : type + "_" + a.id;
        a.pwd = pwd;
        a.type = type;
        accounts.put(a.name, a);
        return a;
    }

    /** The account bound to this email or phone, or null. */
    private Acct owner(String address) {
        for (Acct a : accounts.values()) {
            if (!address.isEmpty() && (address.equals(a.email) || address.equals(a.phone))) return a;
        }
        return null;
    }

    private void sendCode(String address) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(address, code);
        lastCodes.put(address, code);
        System.out.println("[PlatformServer] verification code for " + address + ": " + code);
    }

    /** True (and the code is spent) when code is the one last sent to address. */
    private boolean useCode(String address, String code) {
        return !code.isEmpty() && code.equals(codes.get(address)) && codes.remove(address) != null;
    }

    /** Account data with every AccountInfo.Data field and a fresh token. */
    private Map<String, Object> data(Acct a, int isRegister) {
        return map("players_id", a.id, "account", a.name, "password", "", "token", random(16),
                "tick", (int) (System.currentTimeMillis() / 1000), "is_phone", a.phone.isEmpty() ? "0" : "1",
                "is_verify", a.verified, "age", a.age, "pi", a.pi, "login_type", a.type,
                "is_alert_email", askEmailBind ? "1" : "0", "is_email", a.email.isEmpty() ? "0" : "1", "is_inner", "0",
                "is_open_float", openFloat ? "1" : "0", "is_register", isRegister);
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String msg, Map<String, Object> data) {
        return data == null ? map("code", 1, "msg", msg) : map("code", 1, "msg", msg, "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 0, "msg", msg);
    }

    /** A param as text; absent or null is "". */
    private static String s(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v.toString();
    }

    private static String toJson(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder b = new StringBuilder();
        if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                b.append(b.length() == 0 ? "" : ",");
                if (isMap) b.append(toJson(String.valueOf(((Map.Entry<?, ?>) o).getKey()))).append(':').append(toJson(((Map.Entry<?, ?>) o).getValue()));
                else b.append(toJson(o));
            }
            return isMap ? "{" + b + "}" : "[" + b + "]";
        }
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return "\"" + b + "\"";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(String json) {
        return (Map<String, Object>) new Json(json).value();
    }

    /** Minimal JSON reader: objects to Map, arrays to List, strings, numbers and booleans to text, null to null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '"') return str();
            if (c != '{' && c != '[') {
                int st = i;
                while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
                String t = s.substring(st, i);
                return "null".equals(t) ? null : t;
            }
            char end = c == '{' ? '}' : ']';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i++;
            skip();
            if (s.charAt(i) == end) {
                i++;
            } else {
                do {
                    if (end == ']') {
                        l.add(value());
                    } else {
                        skip();
                        String k = str();
                        skip();
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                        m.put(k, value());
                    }
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != end) throw new IllegalArgumentException("bad JSON at " + i);
            }
            return end == '}' ? m : l;
        }

        private String str() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + i);
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
