// Stand-in for the SDK's backend server (sign-in, billing, config and report service): see the class comment.
package com.gallerel.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's backend server (sign-in, billing, config and report service), which can't
 * be had. It listens on 127.0.0.1 only and answers the signed JSON POSTs the SDK sends to
 * {base}/{user|sdk|common|pay|merchant}/sdk/gateway, dispatched on the body's "method", plus
 * {base}/sdk/log/report, the IP service (/ip), small web pages (/web/...), avatar images
 * (/avatar/N.png) and a fake game APK (/apk/game.apk). Everything is held in memory for the run.
 * Billing answers unpaid: an order is created and its query never reports it paid.
 * Ad placements: a businessId that names a supported network gets it, others take the supported
 * networks in turn; the ad type follows the businessId ("banner" 4, "inter" 3, otherwise video 7).
 * The private key is read from stubs/backend/private_key.txt (relative to the working dir), or
 * from the path in the system property gallerel.backend.key.
 */
public class BackendServer {
    public static final int PORT = 18080;
    /** Every method (or path) received, in order. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    /** Bodies received by /sdk/log/report, sdk.log.report and sdk.event.report. */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** The X-Device-ID header of the last gateway request. */
    public static volatile String lastDeviceId;

    private static final SecureRandom RND = new SecureRandom();
    private static final Object LOCK = new Object();
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final Map<String, Session> tokens = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String[]> tickets = new HashMap<>(); // ticket -> {kind, principal, expiry, count}
    private static final Map<String, int[]> sliders = new LinkedHashMap<>(); // id -> {gapX, width, bizType}
    private static final Map<String, String> sliderPrincipal = new HashMap<>();
    private static final Map<String, Object[]> inheritCodes = new HashMap<>(); // code -> {User, Sub}
    private static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private static final Map<String, JsonObject> forms = new LinkedHashMap<>();
    private static final Map<String, String> challenges = new HashMap<>();      // method -> type
    private static final Map<String, String[]> pendingChallenges = new HashMap<>(); // token -> {method, verified, principal}
    private static final String[] AD_NETWORKS = {"toutiaopartner", "adnetpartner", "tobidpartner"};
    private static volatile boolean forceUpdate, announcement, forceOffline, migrateSw, inheritSw, refusalKeepsApp;
    private static volatile int launchType = 1, realNameSwitch = 1;
    private static int adTurn;
    private static long nextUid = 100000 + RND.nextInt(900000), nextSub = nextUid * 10;
    private static byte[] apk;
    private static PrivateKey privateKey;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;

    private BackendServer(int port) throws IOException {
        base = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start(PORT);
        System.out.println("backend stand-in on http://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    /** The last SMS code sent to this mobile, or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (LOCK) {
            return smsCodes.get(mobile);
        }
    }

    /** When set, sdk.force.config answers with a forced update to a newer version (type 1, APK). */
    public static void setForceUpdate(boolean on) {
        forceUpdate = on;
    }

    /** When set, the config names an announcement page. */
    public static void setAnnouncement(boolean on) {
        announcement = on;
    }

    /** When off, the config lets a refused privacy policy close only its page (pdo 2), not the app (pdo 1). */
    public static void setRefusalExits(boolean on) {
        refusalKeepsApp = !on;
    }

    /** When set, the online check tells the client it was put offline. */
    public static void setForceOffline(boolean on) {
        forceOffline = on;
    }

    /** The config's migration switches (type 5: show the inherit code after login; type 6: enter one); both off by default. */
    public static void setMigrate(boolean migrate, boolean inheritCode) {
        migrateSw = migrate;
        inheritSw = inheritCode;
    }

    /** The config's sub-account launch type (1 by default). */
    public static void setLaunchType(int type) {
        launchType = type;
    }

    /** The config's real-name switch (rns): 1 forces it at login (default), 2 offers it, 3 skips it. */
    public static void setRealNameSwitch(int rns) {
        realNameSwitch = rns;
    }

    /** Makes the next calls of method answer with a security challenge of this type until one is passed. */
    public static void challenge(String method, String type) {
        synchronized (LOCK) {
            challenges.put(method, type);
        }
    }

    /** Lets every access token issued so far expire; refresh tokens stay valid. */
    public static void expireTokens() {
        synchronized (LOCK) {
            tokens.values().removeIf(s -> !s.refresh);
        }
    }

    /** Support staff answer a ticket: it shows as unread to its owner. */
    public static void replyTicket(String submissionId) {
        synchronized (LOCK) {
            JsonObject f = forms.get(submissionId);
            if (f != null) {
                f.addProperty("status", 2);
                f.addProperty("unread", true);
                f.addProperty("upTime", now());
            }
        }
    }

    /** Where the slider gap lies, as a fraction of the image width, for the last challenge made. */
    public static double lastSliderGap() {
        synchronized (LOCK) {
            int[] s = null;
            for (int[] v : sliders.values()) {
                s = v;
            }
            return s == null ? -1 : (double) s[0] / s[1];
        }
    }

    /** Adds an account with this password hash; a non-empty idCard marks its owner's identity verified. */
    public static void addAccount(String account, String pwdHash, String idCard) {
        synchronized (LOCK) {
            User u = newUser(account);
            u.pwd = pwdHash;
            u.realName = idCard.isEmpty() ? "" : "测试";
            u.idCard = idCard;
        }
    }

    // ----------------------------------------------------------------------------------------------
    static class User {
        long uid;
        String account, pwd, mobile = "", realName = "", idCard = "", nickName, picture = "", weChat = "", thirdKey;
        boolean visitor;
        final List<Sub> subs = new ArrayList<>();
        final JsonArray coupons = new JsonArray(), bills = new JsonArray();
        final Map<String, String> activityCodes = new HashMap<>();
    }

    static class Sub {
        String id, name, role = "";
    }

    static class Session {
        User user;
        Sub sub;
        boolean refresh;
        long expiry;
    }

    static class Fail extends RuntimeException {
        final int code;
        final String subCode;
        final JsonObject data;

        Fail(int code, String msg, String subCode, JsonObject data) {
            super(msg);
            this.code = code;
            this.subCode = subCode;
            this.data = data;
        }

        Fail(int code, String msg) {
            this(code, msg, "", null);
        }
    }

    // ----------------------------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject req = null;
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                req = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (Exception ignored) {
            }
            if (path.equals("/sdk/log/report")) {
                LOG.add(path);
                REPORTS.add(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "application/json", envelope(true).toString().getBytes(StandardCharsets.UTF_8));
            } else if (req != null && req.has("method")) {
                send(ex, 200, "application/json", gateway(ex, req).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ip")) {
                JsonObject o = envelope(true);
                o.addProperty("ip", "127.0.0.1");
                o.add("data", obj("ip", "127.0.0.1"));
                send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/web/")) {
                // Each /web/ page is a placeholder showing only its name and the query text, with
                // a NativecallJsFunc that just prints its arguments, not the agreement, news,
                // support or payment content such pages carry on the real service.
                String name = path.substring(5);
                String q = ex.getRequestURI().getQuery();
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>"
                        + name + "</h3><p>" + (q == null ? "" : q.replace("<", "&lt;")) + "</p><div id=\"c\"></div><script>"
                        + "function NativecallJsFunc(){document.getElementById('c').textContent=[].slice.call(arguments).join(' ');}"
                        + "</script></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/avatar/\\d+\\.png")) {
                int n = Integer.parseInt(path.replaceAll("\\D", ""));
                send(ex, 200, "image/png", png(64, 64, new Color(60 * n % 256, 120, 200), null));
            } else if (path.equals("/apk/game.apk")) {
                sendApk(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void sendApk(HttpExchange ex) throws Exception {
        synchronized (LOCK) {
            if (apk == null) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (ZipOutputStream zo = new ZipOutputStream(bo)) {
                    // The entry holds plain text, not a compiled manifest, so the download can be
                    // fetched and its MD5 checked but the package cannot be installed as a real
                    // update would be.
                    zo.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zo.write("stand-in game update".getBytes(StandardCharsets.UTF_8));
                }
                apk = bo.toByteArray();
            }
        }
        ex.getResponseHeaders().set("X-File-MD5", md5(apk));
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from > 0 && from < apk.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            send(ex, 206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(apk, from, apk.length));
        } else {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        }
    }

    private JsonObject gateway(HttpExchange ex, JsonObject req) {
        String method = str(req, "method");
        LOG.add(method);
        byte[] ak = null;
        try {
            boolean net = req.has("net") && req.get("net").getAsBoolean();
            String biz = str(req, "bizContent");
            if (net) {
                ak = aesKey(str(req, "tk"));
                biz = new String(aes(Cipher.DECRYPT_MODE, ak, Base64.getDecoder().decode(biz)), StandardCharsets.UTF_8);
            }
            JsonObject in = biz.isEmpty() ? new JsonObject() : JsonParser.parseString(biz).getAsJsonObject();
            if (method.equals("sdk.log.report") || method.equals("sdk.event.report")) {
                REPORTS.add(biz);
            }
            lastDeviceId = ex.getRequestHeaders().getFirst("X-Device-ID");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            JsonElement data;
            synchronized (LOCK) {
                checkChallenge(method, token, in);
                data = dispatch(method, in, token, ex);
            }
            JsonObject out = envelope(true);
            if (data != null) {
                out.addProperty("data", ak != null ? encrypt(ak, data.toString()) : data.toString());
            }
            return out;
        } catch (Fail f) {
            JsonObject out = envelope(false);
            out.addProperty("code", f.code);
            out.addProperty("error", f.getMessage());
            out.addProperty("subCode", f.subCode);
            out.addProperty("traceId", Long.toHexString(RND.nextLong()));
            if (f.data != null) {
                out.addProperty("data", ak != null ? encrypt(ak, f.data.toString()) : f.data.toString());
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject out = envelope(false);
            out.addProperty("code", 40000);
            out.addProperty("error", "bad request: " + e.getMessage());
            out.addProperty("subCode", "sdk.request.invalid");
            return out;
        }
    }

    private static JsonObject envelope(boolean success) {
        JsonObject o = new JsonObject();
        o.addProperty("responseTime", now());
        o.addProperty("success", success);
        return o;
    }

    private void checkChallenge(String method, String token, JsonObject in) {
        String type = challenges.get(method);
        if (type == null) {
            return;
        }
        for (Map.Entry<String, String[]> e : pendingChallenges.entrySet()) {
            if (e.getValue()[0].equals(method) && e.getValue()[1] != null) {
                pendingChallenges.remove(e.getKey());
                challenges.remove(method);
                return;
            }
        }
        Session s = tokens.get(token);
        String mobile = s != null ? s.user.mobile : "";
        if (mobile.isEmpty()) {
            mobile = str(in, "mobileNum").isEmpty() ? "1" + (3000000000L + (long) (RND.nextDouble() * 6999999999L)) : str(in, "mobileNum");
        }
        String ct = type.equals("sms") ? mobile : random(24);
        String principal = type.equals("slider") || type.equals("sms") ? ct : s != null ? principal(s.user) : "";
        pendingChallenges.put(ct, new String[]{method, null, principal});
        throw new Fail(30060, "security verification required", "sdk.secure.challenge", obj("token", ct, "challengeType", type));
    }

    // ----------------------------------------------------------------------------------------------
    private JsonElement dispatch(String m, JsonObject in, String token, HttpExchange ex) throws Exception {
        switch (m) {
            case "sdk.core.config":
                return config();
            case "sdk.force.config":
                return forceUpdate ? obj("type", 1, "resUrl", base + "/apk/game.apk", "resMetaMd5Key", "X-File-MD5",
                        "versionCode", (long) num(in, "versionCode") + 1) : new JsonObject();
            case "sdk.center.customize.getip":
                return obj("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            case "sdk.user.register":
                return register(in);
            case "sdk.user.login":
                return login(in);
            case "sdk.user.info":
                return userData(auth(token, false).user, null);
            case "sdk.user.token.refresh": {
                Session s = tokens.remove(str(in, "refreshToken"));
                if (s == null || !s.refresh || s.expiry < System.currentTimeMillis()) {
                    throw new Fail(20004, "refresh token expired or invalid");
                }
                return obj("accessToken", issue(s.user, null, false), "refreshToken", issue(s.user, null, true));
            }
            case "sdk.user.token.revocation":
                tokens.remove(str(in, "token"));
                return null;
            case "sdk.subaccount.create":
                return createSub(auth(token, false).user, in);
            case "sdk.subaccount.modify": {
                Sub sub = sub(auth(token, false).user, str(in, "subAcctId"));
                sub.name = str(in, "subAcctName");
                return subJson(sub);
            }
            case "sdk.subaccount.remove": {
                User u = auth(token, false).user;
                u.subs.remove(sub(u, str(in, "subAcctId")));
                return obj("subAcctId", str(in, "subAcctId"));
            }
            case "sdk.subaccount.login": {
                User u = auth(token, false).user;
                Sub sub = sub(u, str(in, "subAcctId"));
                if (!u.idCard.isEmpty() && age(u.idCard) < 18) {
                    throw new Fail(30020, "minors may not log in now under the anti-addiction rules", "sdk.login.ageSmallerThan18", null);
                }
                return obj("accessToken", issue(u, sub, false));
            }
            case "sdk.account.inheritcode": {
                Session s = auth(token, true);
                String code = random(8).toUpperCase();
                inheritCodes.put(code, new Object[]{s.user, s.sub});
                return obj("inheritCode", code);
            }
            case "sdk.user.sms":
                return sms(in);
            case "sdk.auth.issue.ticket":
                return issueTicket(in, token);
            case "sdk.user.bind":
                return bind(auth(token, false).user, in);
            case "sdk.user.realname":
                return realName(auth(token, false).user, in);
            case "sdk.user.modifypwd": {
                User u = auth(token, false).user;
                if (!str(in, "originalPwd").equals(u.pwd)) {
                    throw new Fail(30003, "wrong password");
                }
                u.pwd = str(in, "newPwd");
                return null;
            }
            case "sdk.user.resetpwd": {
                String mobile = str(in, "mobileNum");
                useTicket(str(in, "ticket"), "auth", mobile);
                User u = findUser(mobile);
                if (u == null) {
                    throw new Fail(30002, "account does not exist");
                }
                u.pwd = str(in, "pwd");
                return null;
            }
            case "sdk.user.cancellation": {
                User u = auth(token, true).user;
                verifyOwner(u, in);
                users.remove(u.uid);
                tokens.values().removeIf(s -> s.user == u);
                return null;
            }
            case "sdk.user.identity.confirm": {
                User u = auth(token, false).user;
                if (u.idCard.isEmpty()) {
                    throw new Fail(30030, "no verified identity for this authorization");
                }
                return obj("uid", u.uid, "realName", u.realName, "idCard", u.idCard);
            }
            case "sdk.secure.request.builder": {
                User u = auth(token, false).user;
                if (num(in, "bizType") == 1) {
                    // The authInfo carries a random sign and app_id=stub, so the Alipay app cannot
                    // accept it; the real service signs this string with the merchant's key.
                    return obj("authInfo", "apiname=com.alipay.account.auth&app_id=stub&target_id=" + u.uid + "&sign=" + random(16));
                }
                JsonObject o = in.has("extDict") ? in.getAsJsonObject("extDict").deepCopy() : new JsonObject();
                o.addProperty("uploadUrl", base + "/upload");
                o.addProperty("expire", System.currentTimeMillis() / 1000 + 900);
                return o;
            }
            case "sdk.secure.verify.challenge": {
                String[] p = pendingChallenges.get(str(in, "Token"));
                if (p == null || !p[0].equals(str(in, "ApiName"))) {
                    throw new Fail(30061, "unknown security challenge");
                }
                useTicket(str(in, "Ticket"), null, p[2]);
                p[1] = "passed";
                return null;
            }
            case "sdk.slider.generate":
                return slider(in);
            case "sdk.slider.verify":
                return sliderVerify(in);
            case "sdk.env.confirm":
                // a partner channel's users pay through that channel, so the SDK offers them no way
                return partnerChannel(auth(token, true).user) ? obj("methodList", new JsonArray()) : obj("methodList", arr(
                        obj("name", "支付宝", "code", "alipay", "recommended", true, "disAmount", 0, "cornerMark", "", "disToken", ""),
                        obj("name", "微信支付", "code", "wechat", "recommended", false, "disAmount", 0, "cornerMark", "", "disToken", "")));
            case "sdk.pay.order.create":
                return createOrder(auth(token, true).user, in);
            case "sdk.pay.order.query": {
                User u = auth(token, true).user;
                JsonArray list = new JsonArray();
                for (JsonElement e : in.getAsJsonArray("orderNo")) {
                    JsonObject o = orders.get(e.getAsString());
                    if (o != null && o.get("uid").getAsLong() == u.uid) {
                        list.add(obj("orderNo", e.getAsString(), "status", o.get("status").getAsInt(),
                                "secondLevelCode", "", "paymentChannelId", o.get("route").getAsInt()));
                    }
                }
                return obj("orderList", list);
            }
            case "sdk.bill.list": {
                User u = auth(token, true).user;
                String cursor = str(in, "paymentTime");
                List<JsonObject> all = new ArrayList<>();
                u.bills.forEach(b -> all.add(b.getAsJsonObject()));
                all.sort((a, b) -> str(b, "paymentTime").compareTo(str(a, "paymentTime")));
                JsonArray page = new JsonArray();
                for (JsonObject b : all) {
                    if (page.size() < 10 && (cursor.isEmpty() || str(b, "paymentTime").compareTo(cursor) < 0)) {
                        page.add(b);
                    }
                }
                return page;
            }
            case "sdk.coupon.list": {
                User u = auth(token, true).user;
                JsonArray list = new JsonArray();
                String types = "," + str(in, "type") + ",";
                for (JsonElement e : u.coupons) {
                    JsonObject c = e.getAsJsonObject();
                    if (types.contains("," + c.get("type").getAsInt() + ",") && str(c, "status").equals(str(in, "status"))
                            && (!in.has("amount") || in.get("amount").getAsDouble() >= c.get("msa").getAsDouble())) {
                        list.add(c);
                    }
                }
                return list;
            }
            case "sdk.avatar.list":
                auth(token, false);
                return arr(obj("id", "1", "url", base + "/avatar/1.png"), obj("id", "2", "url", base + "/avatar/2.png"),
                        obj("id", "3", "url", base + "/avatar/3.png"));
            case "sdk.user.profile.modify": {
                User u = auth(token, false).user;
                if (!str(in, "avatarId").matches("[123]")) {
                    throw new Fail(30070, "unknown avatar");
                }
                u.picture = base + "/avatar/" + str(in, "avatarId") + ".png";
                return null;
            }
            case "sdk.activity.list": {
                auth(token, true);
                JsonArray list = new JsonArray();
                for (String[] a : new String[][]{{"A1", "新手礼包"}, {"A2", "每日签到"}}) {
                    list.add(obj("activityId", a[0], "title", a[1], "category", (int) num(in, "category"),
                            "url", base + "/web/activity?id=" + a[0] + "&title=" + URLEncoder.encode(a[1], "UTF-8")));
                }
                return obj("list", list, "total", list.size());
            }
            case "sdk.user.receives.code":
            case "sdk.user.activity.code": {
                User u = auth(token, true).user;
                String id = str(in, "activityId");
                if (!id.matches("A[12]")) {
                    throw new Fail(30080, "activity does not exist");
                }
                return obj("code", u.activityCodes.computeIfAbsent(id, k -> random(10).toUpperCase()));
            }
            case "sdk.user.form.submit": {
                Session s = auth(token, true);
                String id = "WO" + random(10);
                JsonObject f = obj("submissionId", id, "uid", s.user.uid, "formType", (int) num(in, "formType"),
                        "formVersion", str(in, "formVersion"), "formData", str(in, "formData"), "status", 0,
                        "upTime", now(), "unread", false);
                forms.put(id, f);
                return obj("submissionId", id);
            }
            case "sdk.user.forms.query": {
                User u = auth(token, true).user;
                JsonArray list = new JsonArray();
                forms.values().stream().filter(f -> f.get("uid").getAsLong() == u.uid).forEach(list::add);
                return obj("list", list, "total", list.size());
            }
            case "sdk.user.form.detail": {
                User u = auth(token, true).user;
                JsonObject f = forms.get(str(in, "submissionId"));
                if (f == null || f.get("uid").getAsLong() != u.uid) {
                    throw new Fail(30090, "ticket does not exist");
                }
                return obj("formData", f.toString());
            }
            case "sdk.user.online.inspect": {
                User u = auth(token, true).user;
                if (in.has("readWoIds")) {
                    for (JsonElement e : in.getAsJsonArray("readWoIds")) {
                        JsonObject f = forms.get(e.getAsString());
                        if (f != null) {
                            f.addProperty("unread", false);
                        }
                    }
                }
                if (forceOffline) {
                    return obj("action", 1);
                }
                JsonArray list = new JsonArray();
                for (JsonObject f : forms.values()) {
                    if (f.get("uid").getAsLong() == u.uid) {
                        list.add(obj("id", str(f, "submissionId"), "upTime", str(f, "upTime"), "unread", f.get("unread").getAsBoolean()));
                    }
                }
                return obj("action", 0, "workOrders", list);
            }
            case "sdk.contactcustomer.config":
                auth(token, true);
                return obj("module", "[1,2,3]", "onlineUrl", base + "/web/kf-online?module=1", "content", "客服热线 400-000-0000",
                        "homeUrl", base + "/web/kf");
            case "sdk.faq.config":
                auth(token, true);
                return obj("list", arr(obj("question", "忘记密码怎么办？", "answer", "在登录页点'忘记密码'，用短信验证码重置密码。"),
                        obj("question", "如何实名认证？", "answer", "在用户中心填写姓名和身份证号。")));
            case "sdk.ad.config":
                return adConfig(in);
            case "sdk.user.gamedata.report": {
                Session s = auth(token, true);
                if (s.sub != null) {
                    s.sub.role = str(in, "roleName");
                }
                return null;
            }
            case "sdk.event.report":
                auth(token, true);
                return null;
            case "sdk.log.report":
                return null;
            default:
                throw new Fail(40004, "unknown method " + m);
        }
    }

    private JsonObject config() {
        JsonObject c = new JsonObject();
        c.add("hup", new JsonObject());
        c.add("log", obj("level", 3, "isReport", true)); // error logs (level 3) and above are uploaded
        c.add("per", arr("accountRegistration", "createSubAccount", "modifySubAccount", "removeSubAccount",
                "accountCancellation", "customerService", "faq"));
        c.add("login", arr(obj("loginType", 1, "isOpen", true, "isDefault", false),
                obj("loginType", 2, "isOpen", true, "isDefault", true), obj("loginType", 3, "isOpen", true, "isDefault", false)));
        c.add("sw", arr(obj("type", 1, "isOpen", true), obj("type", 3, "isOpen", true), obj("type", 4, "isOpen", false),
                obj("type", 5, "isOpen", migrateSw), obj("type", 6, "isOpen", inheritSw)));
        c.add("ga", obj("rns", realNameSwitch, "mal", true, "mlt", "根据防沉迷规定，未成年人仅可在规定时段进入游戏。"));
        c.addProperty("oc", "");
        String w = base + "/web/";
        c.add("options", obj("news", w + "news", "cscid", "stub-client", "csbid", "stub-business",
                "announcement", announcement ? w + "announcement" : "", "faq", w + "faq", "wucp", w + "usercenter",
                "uaca", w + "agreement", "gcmdp", w + "children-privacy", "uapp", w + "privacy", "customerService", w + "kf",
                "customerService_module", "[1,2,3]", "customerService_onlineUrl", w + "kf-online?module=1",
                "customerService_content", "客服热线 400-000-0000"));
        c.addProperty("netType", 0);
        c.add("netScope", new JsonArray());
        c.addProperty("pdo", refusalKeepsApp ? 2 : 1);
        c.addProperty("launch", launchType);
        return c;
    }

    // ----------------------------------------------------------------------------------------------
    private static Session auth(String token, boolean sub) {
        Session s = tokens.get(token);
        if (s == null || s.refresh || s.expiry < System.currentTimeMillis() || !users.containsKey(s.user.uid)
                || (sub && s.sub == null)) {
            throw new Fail(20004, "login expired, please log in again");
        }
        return s;
    }

    private static String issue(User u, Sub sub, boolean refresh) {
        Session s = new Session();
        s.user = u;
        s.sub = sub;
        s.refresh = refresh;
        s.expiry = System.currentTimeMillis() + (refresh ? 30L * 86400000 : 2L * 3600000);
        String t = random(32);
        tokens.put(t, s);
        return t;
    }

    private static User newUser(String account) {
        User u = new User();
        u.uid = nextUid++;
        u.account = account;
        u.nickName = "玩家" + u.uid;
        String today = LocalDate.now() + " 00:00:00";
        for (int st : new int[]{1, 3}) {
            u.coupons.add(obj("title", "满10减2", "code", "C" + random(8), "type", 3, "msa", 10, "faceValue", 2, "status", st,
                    "scope", "全部商品", "startTime", today, "endTime", LocalDate.now().plusDays(st == 1 ? 30 : -1) + " 23:59:59",
                    "couponClaimTime", today));
            u.coupons.add(obj("title", "9折券", "code", "C" + random(8), "type", 2, "msa", 0, "faceValue", 9, "status", st,
                    "scope", "全部商品", "startTime", today, "endTime", LocalDate.now().plusDays(st == 1 ? 30 : -1) + " 23:59:59",
                    "couponClaimTime", today));
        }
        for (int i = 1; i <= 2; i++) {
            u.bills.add(obj("id", "B" + random(10), "status", i == 1 ? 1 : 3, "title", "月卡", "amount", "30.00",
                    "paymentTime", LocalDate.now().minusDays(i) + " 12:00:00"));
        }
        users.put(u.uid, u);
        return u;
    }

    private static User findUser(String accountOrMobile) {
        for (User u : users.values()) {
            if (accountOrMobile.equals(u.account) || accountOrMobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private static Sub sub(User u, String id) {
        for (Sub s : u.subs) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        throw new Fail(30010, "sub-account does not exist");
    }

    private static JsonObject subJson(Sub s) {
        return obj("subAcctId", s.id, "subAcctName", s.name, "bindRoleName", s.role);
    }

    private static JsonObject userData(User u, Boolean registered) {
        int age = u.idCard.isEmpty() ? -1 : age(u.idCard);
        JsonObject info = obj("uid", u.uid, "nickName", u.nickName, "picture", u.picture, "mobileNumber", u.mobile,
                "weChatName", u.weChat, "weChatAvatar", "", "realName", u.realName.isEmpty() ? "" : u.realName.charAt(0) + "*",
                "idCard", u.idCard.isEmpty() ? "" : u.idCard.substring(0, 4) + "**********" + u.idCard.substring(14),
                "isBindWeChat", !u.weChat.isEmpty(), "isVisitor", u.visitor, "isRealName", age >= 0,
                "ageRange", age < 0 ? 0 : age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 5);
        JsonArray subs = new JsonArray();
        u.subs.forEach(s -> subs.add(subJson(s)));
        JsonObject d = obj("userInfo", info, "subAccountList", subs, "extendData", new JsonObject());
        if (registered != null) {
            d.addProperty("accessToken", issue(u, null, false));
            d.addProperty("refreshToken", issue(u, null, true));
            d.addProperty("hasRegistAction", registered);
        }
        return d;
    }

    private static JsonObject register(JsonObject in) {
        if (num(in, "regType") == 1) {
            User u = newUser("yk" + (10000000 + RND.nextInt(90000000)));
            u.visitor = true;
            u.pwd = md5(random(16).getBytes(StandardCharsets.UTF_8));
            return obj("account", u.account, "pwd", u.pwd, "uid", u.uid);
        }
        JsonObject p = in.getAsJsonObject("payload");
        String account = str(p, "account");
        if (account.isEmpty() || str(p, "pwd").isEmpty()) {
            throw new Fail(30001, "account and password are required");
        }
        useTicket(str(p, "ticket"), "slider1", account);
        if (findUser(account) != null) {
            throw new Fail(30001, "account already exists");
        }
        User u = newUser(account);
        u.pwd = str(p, "pwd");
        return obj("uid", u.uid);
    }

    private static JsonObject login(JsonObject in) {
        int type = (int) num(in, "loginType");
        JsonObject p = in.getAsJsonObject("payload");
        if (type == 1) {
            User u = findUser(str(p, "account"));
            if (u == null) {
                throw new Fail(30002, "account does not exist");
            }
            if (!str(p, "pwd").equals(u.pwd)) {
                throw new Fail(30003, "wrong password");
            }
            return userData(u, false);
        }
        if (type == 2) {
            String mobile = str(p, "mobileNum");
            checkSms(mobile, str(p, "smsCode"));
            User u = findUser(mobile);
            boolean created = u == null;
            if (created) {
                u = newUser(mobile);
                u.mobile = mobile;
                u.pwd = md5(random(16).getBytes(StandardCharsets.UTF_8));
            }
            return userData(u, created);
        }
        // quick login (3) and third-party sign-in (4): the outside sign-in SDK vouched for the id
        String id = str(p, "identification");
        String key = id + ":" + (p.has("uid") ? str(p, "uid") : p.has("code") ? str(p, "code")
                : p.has("accessToken") ? str(p, "accessToken") : p.has("loginToken") ? str(p, "loginToken") : str(p, "token"));
        if (key.endsWith(":")) {
            throw new Fail(30004, "sign-in credential missing");
        }
        for (User u : users.values()) {
            if (key.equals(u.thirdKey)) {
                return userData(u, false);
            }
        }
        User u = newUser(id + "_" + random(8));
        u.thirdKey = key;
        u.pwd = md5(random(16).getBytes(StandardCharsets.UTF_8));
        return userData(u, true);
    }

    /** Signed in through a distribution channel's SDK (type 4 under the channel's name), not one of the SDK's own. */
    private static boolean partnerChannel(User u) {
        String id = u.thirdKey == null ? "" : u.thirdKey.substring(0, u.thirdKey.indexOf(':'));
        return !id.isEmpty() && !List.of("qqlogin", "wechat", "jiguangquick", "Jiyanphone").contains(id);
    }

    private static JsonObject createSub(User u, JsonObject in) {
        String code = str(in, "inheritCode");
        if (!code.isEmpty()) {
            Object[] from = inheritCodes.remove(code);
            if (from == null || ((User) from[0]).subs.isEmpty() || !((User) from[0]).subs.contains(from[1])) {
                throw new Fail(30011, "inherit code is invalid");
            }
            ((User) from[0]).subs.remove(from[1]);
            u.subs.add(0, (Sub) from[1]);
            return subJson((Sub) from[1]);
        }
        if (str(in, "subAcctName").isEmpty()) {
            throw new Fail(30012, "sub-account name is required");
        }
        Sub s = new Sub();
        s.id = String.valueOf(nextSub++);
        s.name = str(in, "subAcctName");
        u.subs.add(0, s);
        return subJson(s);
    }

    private static JsonObject sms(JsonObject in) {
        String mobile = str(in, "mobileNum");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(30005, "invalid mobile number");
        }
        String ticket = str(in, "ticket");
        if (!ticket.matches(java.util.regex.Pattern.quote(mobile) + "\\.\\d+\\.\\d+@signal")) {
            useTicket(ticket, "slider2", mobile);
        }
        // The code is only kept in memory for lastSmsCode to read; no text message reaches the
        // phone, as the real service would send one.
        smsCodes.put(mobile, String.format("%06d", RND.nextInt(1000000)));
        return null;
    }

    private static void checkSms(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new Fail(30004, "wrong SMS code");
        }
        smsCodes.remove(mobile);
    }

    private static JsonObject issueTicket(JsonObject in, String token) {
        JsonObject d = in.getAsJsonObject("authData");
        int model = (int) num(in, "authModel");
        String principal;
        if (model == 1) {
            principal = str(d, "mobileNum");
            checkSms(principal, str(d, "smsCode"));
        } else {
            User u = auth(token, false).user;
            principal = principal(u);
            // the client knows only the masked name that sdk.user.info gives
            String name = str(d, "realName");
            if (model == 3 ? !str(d, "loginPwd").equals(u.pwd)
                    : u.idCard.isEmpty() || !u.idCard.equalsIgnoreCase(str(d, "idCard"))
                    || !(u.realName.equals(name) || (u.realName.charAt(0) + "*").equals(name))) {
                throw new Fail(30003, model == 3 ? "wrong password" : "identity does not match");
            }
        }
        String t = random(32);
        tickets.put(t, new String[]{"auth", principal, String.valueOf(System.currentTimeMillis() + 600000), "1"});
        return obj("ticket", t, "princpal", principal);
    }

    private static String principal(User u) {
        return u.mobile.isEmpty() ? String.valueOf(u.uid) : u.mobile;
    }

    /** Consumes one use of a ticket of this kind (null: any kind) issued for this principal. */
    private static void useTicket(String ticket, String kind, String principal) {
        String[] t = tickets.get(ticket);
        if (t == null || (kind != null && !kind.equals(t[0])) || !t[1].equals(principal)
                || Long.parseLong(t[2]) < System.currentTimeMillis() || Integer.parseInt(t[3]) < 1) {
            throw new Fail(30006, "ticket is invalid or expired", "com.ticket.error", null);
        }
        t[3] = String.valueOf(Integer.parseInt(t[3]) - 1);
    }

    /** Checks the proof of ownership a cancellation carries: the bound mobile, else the real name, else the password. */
    private static void verifyOwner(User u, JsonObject in) {
        int method = (int) num(in, "verifyMethod");
        int needed = !u.mobile.isEmpty() ? 1 : !u.idCard.isEmpty() ? 2 : u.visitor || u.thirdKey != null ? 4 : 3;
        if (method != needed) {
            throw new Fail(30100, "this account must be verified by method " + needed);
        }
        if (method == 1) {
            JsonObject v = in.getAsJsonObject("moblieNumberVerify");
            checkSms(str(v, "mobileNum").equals(u.mobile) ? u.mobile : "", str(v, "smsCode"));
        } else if (method == 2) {
            JsonObject v = in.getAsJsonObject("realNameVerify");
            if (!u.idCard.equalsIgnoreCase(str(v, "idCard")) || !u.realName.equals(str(v, "realName"))) {
                throw new Fail(30003, "identity does not match");
            }
        } else if (method == 3 && !str(in.getAsJsonObject("loginPwdVerify"), "loginPwd").equals(u.pwd)) {
            throw new Fail(30003, "wrong password");
        }
    }

    private static JsonObject bind(User u, JsonObject in) {
        int type = (int) num(in, "bindType");
        if (type == 2) {
            // No WeChat authorization is asked for or checked: a random nickname is stored, where
            // the real service binds the WeChat account the user signed in with.
            u.weChat = "微信用户" + random(4);
            return null;
        }
        JsonObject m = in.getAsJsonObject("mobilePhone");
        String mobile = str(m, "mobileNum");
        if (type == 3) {
            useTicket(str(m, "ticket"), "auth", u.mobile);
        } else if (!u.mobile.isEmpty()) {
            throw new Fail(30007, "a mobile is already bound");
        }
        checkSms(mobile, str(m, "smsCode"));
        User other = findUser(mobile);
        if (other != null && other != u) {
            throw new Fail(30008, "this mobile is bound to another account");
        }
        u.mobile = mobile;
        u.visitor = false;
        return null;
    }

    private static JsonObject realName(User u, JsonObject in) {
        String name = str(in, "realName"), id = str(in, "idCard").toUpperCase();
        if (!u.idCard.isEmpty()) {
            throw new Fail(30031, "real name is already verified");
        }
        // Only the ID number's check digit and birth date are tested, and any name of two or more
        // characters passes; real-name verification matches the name and number against an
        // identity register.
        if (name.length() < 2 || age(id) < 0) {
            throw new Fail(30032, "name or ID number is invalid");
        }
        u.realName = name;
        u.idCard = id;
        return null;
    }

    /** Age from an 18-character ID number with a valid check digit, or -1 when it is invalid. */
    static int age(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private static JsonObject slider(JsonObject in) throws IOException {
        int w = 300, h = 150, piece = 50, gap = 80 + RND.nextInt(w - piece - 100);
        String id = random(16);
        sliders.put(id, new int[]{gap, w, (int) num(in, "bussinessType")});
        sliderPrincipal.put(id, str(in, "princpal"));
        String pre = "data:image/png;base64,";
        return obj("id", id, "backgroundImage", pre + Base64.getEncoder().encodeToString(png(w, h, new Color(90, 140, 90), new int[]{gap, piece})),
                "sliderImage", pre + Base64.getEncoder().encodeToString(png(piece, h, new Color(0, 0, 0, 0), new int[]{0, piece})),
                "sliderTime", 20);
    }

    private static JsonObject sliderVerify(JsonObject in) {
        String id = str(in, "id");
        int[] s = sliders.remove(id);
        String principal = sliderPrincipal.remove(id);
        JsonObject track = in.getAsJsonObject("slideTrack");
        JsonArray tracks = track == null ? null : track.getAsJsonArray("tracks");
        double bgWidth = track == null ? 0 : num(track, "backgroundImageWidth");
        if (s == null || tracks == null || tracks.size() == 0 || bgWidth <= 0 || !str(in, "princpal").equals(principal)
                || Math.abs(num(tracks.get(tracks.size() - 1).getAsJsonObject(), "x") * s[1] / bgWidth - s[0]) > s[1] * 0.05) {
            throw new Fail(30050, "slider check failed");
        }
        String t = random(32);
        boolean counted = s[2] != 1;
        tickets.put(t, new String[]{"slider" + s[2], principal, String.valueOf(System.currentTimeMillis() + 300000), counted ? "1" : "99"});
        return obj("ticket", t, "type", counted ? 3 : 1, "count", counted ? 1 : 0, "expires", 300);
    }

    private JsonObject createOrder(User u, JsonObject in) {
        if (u.idCard.isEmpty()) {
            throw new Fail(40002, "real-name verification is required before paying", "sdk.pay.order.create.100002", null);
        }
        double amount = in.has("amount") ? in.get("amount").getAsDouble() : 0;
        if (amount <= 0) {
            throw new Fail(40001, "amount must be positive");
        }
        double pay = amount;
        for (JsonElement e : u.coupons) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "code").equals(str(in, "couponId")) && str(c, "status").equals("1") && amount >= c.get("msa").getAsDouble()) {
                pay = c.get("type").getAsInt() == 3 ? amount - c.get("faceValue").getAsDouble() : amount * c.get("faceValue").getAsDouble() / 10;
            }
        }
        pay = Math.round(pay * 100) / 100.0;
        String no = "UX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + RND.nextInt(9000));
        int route = str(in, "methodCode").equals("wechat") ? 201 : 200;
        JsonObject goods = in.has("goodsList") && in.getAsJsonArray("goodsList").size() > 0
                ? in.getAsJsonArray("goodsList").get(0).getAsJsonObject() : new JsonObject();
        orders.put(no, obj("uid", u.uid, "status", 1, "route", route, "amount", amount, "paymentAmount", pay, "outOrderNo", str(in, "outOrderNo")));
        u.bills.add(obj("id", no, "status", 1, "title", str(in, "subject").isEmpty() ? str(goods, "goodsName") : str(in, "subject"),
                "amount", String.format("%.2f", pay), "paymentTime", now()));
        // paymentInfo is a plain page of this server rather than a payment channel's order data,
        // so no payment app can complete the order.
        return obj("orderNo", no, "paymentAmount", pay, "route", route, "openType", 1, "method", 0,
                "paymentInfo", base + "/web/pay?orderNo=" + no);
    }

    private static JsonObject adConfig(JsonObject in) {
        String id = str(in, "businessId");
        List<String> supported = new ArrayList<>();
        for (String n : str(in, "components").split(",")) {
            if (java.util.Arrays.asList(AD_NETWORKS).contains(n)) {
                supported.add(n);
            }
        }
        if (id.isEmpty() || supported.isEmpty()) {
            throw new Fail(50001, "no ad placement for this business id");
        }
        String provider = null;
        for (String n : supported) {
            if (id.contains(n)) {
                provider = n;
            }
        }
        if (provider == null) {
            provider = supported.get(adTurn++ % supported.size());
        }
        String lower = id.toLowerCase();
        int type = lower.contains("banner") ? 4 : lower.contains("inter") ? 3 : 7;
        return obj("adProvider", provider, "adId", provider + "-" + id, "adType", type);
    }

    // ----------------------------------------------------------------------------------------------
    private static byte[] aesKey(String tk) throws Exception {
        synchronized (LOCK) {
            if (privateKey == null) {
                String path = System.getProperty("gallerel.backend.key", "stubs/backend/private_key.txt");
                byte[] der = Base64.getDecoder().decode(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII).trim());
                privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            }
        }
        int dot = tk.lastIndexOf('.');
        if (dot < 0) {
            throw new Fail(40003, "tk is invalid");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String keys = new String(rsa.doFinal(Base64.getDecoder().decode(tk.substring(0, dot))), StandardCharsets.UTF_8);
        return Base64.getDecoder().decode(JsonParser.parseString(keys).getAsJsonObject().get("ak").getAsString());
    }

    /** AES-128-GCM; the wire form is nonce(12) + ciphertext + tag(16). */
    private static byte[] aes(int mode, byte[] key, byte[] input) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] nonce = new byte[12];
        if (mode == Cipher.DECRYPT_MODE) {
            System.arraycopy(input, 0, nonce, 0, 12);
            c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            return c.doFinal(input, 12, input.length - 12);
        }
        RND.nextBytes(nonce);
        c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        byte[] ct = c.doFinal(input);
        byte[] out = new byte[12 + ct.length];
        System.arraycopy(nonce, 0, out, 0, 12);
        System.arraycopy(ct, 0, out, 12, ct.length);
        return out;
    }

    private static String encrypt(byte[] key, String text) {
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid image; with hole = {x, width} a square is drawn there (the slider gap or piece). */
    private static byte[] png(int w, int h, Color fill, int[] hole) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        if (hole != null) {
            g.setColor(new Color(240, 240, 240));
            g.fillRect(hole[0], (h - hole[1]) / 2, hole[1], hole[1]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) {
            a.add(json(i));
        }
        return a;
    }

    private static JsonElement json(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        return v instanceof Number ? new JsonPrimitive((Number) v)
                : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v));
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull()
                ? (o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString()) : "";
    }

    private static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String random(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RND.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
