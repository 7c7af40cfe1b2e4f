/*
 * Stand-in for the app's own server, which can't be had: MyApi.BASE_URL http://wxapp.example/api/
 * (retrofitService.ApiManage, base.RetrofitManager, request.MyInterceptor), the other hosts the code
 * names (pdfapi.example, api.example of utils.MyOkhttp, ad.oceanengine.com), and the files its
 * answers link to (documents, the update APK).
 *
 * A small in-memory HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver). start() points the JVM's
 * http.proxyHost/http.proxyPort at it, so OkHttp and HttpURLConnection send the app's plain-http
 * requests here with the code's URLs unchanged; requests arrive with absolute targets and are routed
 * by path. Real state: users, SMS codes, WeChat codes, tokens, documents, orders.
 *
 * Envelope {code, msg, data}: code 1 = success (every caller checks code == 1); code 0 = refused,
 * msg says why; code 401 with HTTP status 401 = no or bad token (the callers read either the body's
 * 401 or "401" in Retrofit's HttpException; MyInterceptor clears the token on it).
 * Billing answers unpaid: an order stays 待支付 until a test calls markPaid(orderId).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class AppServer {
    /**
     * Within this class only createOrder reads it, as the appid of the WeChat payment answer.
     */
    public static final String WX_APPID = "YOUR_WX_APP_ID"; // the app's App.wxId
    /**
     * Base of the download links that docMap and version() build; handle strips the /uploads/ path
     * prefix before file() looks up the key or APK name, so both sides must keep the same path.
     */
    private static final String FILES = "http://wxapp.example/uploads/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * One source for SMS codes, tokens, document keys, WeChat codes and payment nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Written once by start's helper thread after the server is running; null means start has not
     * yet succeeded.
     */
    private static HttpServer server;
    /**
     * One counter for user ids, document ids and the tail of order numbers, so none of them share
     * a value: the first user gets 1000, and a document made next gets 1001.
     */
    private static int nextId = 1000;
    /**
     * Keyed by user id; the linked map keeps creation order, so the scans in byMobile, third and
     * allDocs go oldest user first.
     */
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Token to user id. Each login adds a token and never removes older ones, so a user may hold
     * several at once; only logoff deletes them.
     */
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();   // mobile -> code
    private static final Map<String, String> wechatCodes = new HashMap<>(); // code -> openid
    /**
     * Documents made without sign-in, per device uuid; sync moves a whole list to the signed-in
     * user and drops the entry.
     */
    private static final Map<String, List<Doc>> deviceDocs = new HashMap<>(); // uuid -> not yet synced
    /**
     * Every order in creation order, so the last element is the newest; each order also sits in
     * its user's own list.
     */
    private static final List<Order> orders = new ArrayList<>();
    /**
     * The packages packageList offers, in this order; single is kept out and can be reached only
     * through package_single and createOrder.
     */
    private static final List<Pack> packs = new ArrayList<>();
    private static final Pack single;
    /**
     * Current version answer. apk stays null until setVersion gives bytes; while it is null, the
     * version answer has an empty download link and the APK path answers 404.
     */
    private static int versionCode = 1;
    private static String versionName = "1.0", versionContent = "", apkMd5 = "";
    private static byte[] apk;

    static {
        //         id    name      money   market   term  days file_maxsize limit watermark merge batch recommend
        packs.add(new Pack("13", "超级会员", "99.00", "298.00", "两年", 730, "200", "0", "1", "1", "1", "1"));
        packs.add(new Pack("12", "年度会员", "59.00", "128.00", "1年", 365, "100", "0", "1", "1", "1", "0"));
        packs.add(new Pack("11", "周会员", "9.90", "19.90", "7天", 7, "15", "5", "0", "0", "0", "0"));
        // A paid, unexpired single-day order also counts in vip(), so it makes the user VIP with
        // this pack's rights, besides raising have_singleday_package in my().
        single = new Pack("14", "单日包", "1.00", "1.00", "1天", 1, "15", "3", "0", "0", "0", "0");
    }

    private AppServer() {
    }

    /** Starts the server once (per class loader) on a free port and points http.proxyHost/Port at it. */
    public static synchronized int start() {
        if (server == null) {
            Thread t = new Thread(() -> { // a daemon thread, so the server's dispatcher is a daemon too
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                    // Worker threads are daemons too, so a running server never keeps the test JVM
                    // alive once the tests end.
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread w = new Thread(r, "standin-server");
                        w.setDaemon(true);
                        return w;
                    }));
                    // One context on / takes every request whatever host its absolute URL names,
                    // because handle never looks at the host.
                    s.createContext("/", AppServer::handle);
                    s.start();
                    // Set only after start() succeeds. If creation fails, the thread dies with the
                    // exception, server stays null, and the check after join reports it.
                    server = s;
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                // Joining makes start return only after the helper thread has finished, and the
                // join also makes its write of server visible here.
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (server == null) throw new IllegalStateException("server did not start");
        }
        // Port 0 asked the system for any free port; the real one is read back here.
        int port = server.getAddress().getPort();
        // The proxy properties are set on every call, not only the first, so calling start again
        // restores them if something changed them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    // ---- for tests ----

    /** The SMS code last sent to this mobile (a test plays the user who received it), or null. */
    public static synchronized String codeFor(String mobile) {
        // Null until sendsms has run for the number, and null again once a login or bind has used
        // the code, because checkCode removes it.
        return smsCodes.get(mobile);
    }

    /** A one-time WeChat authorisation code for this WeChat account, as WeChat would hand the app. */
    public static synchronized String wechatCode(String openid) {
        // 32 hex characters from 16 random bytes; third removes the code when it is used, so it
        // signs in only once.
        String code = hex(16);
        wechatCodes.put(code, openid);
        return code;
    }

    /** Adds a converted document for the signed-in user of this token; returns its file_key. */
    public static synchronized String addUserDocument(String token, String name, String handleType, byte[] content) {
        // An unknown token maps to a null id and so to no user. The document gets status 1 and
        // keeps its bytes, so the download link of the returned key serves them.
        User u = users.get(tokens.get(token));
        if (u == null) throw new IllegalArgumentException("no user for token " + token);
        return add(u.docs, name, handleType, content, "1").key;
    }

    /** Adds a converted document for a device not signed in (uuid = the app's imei); returns its file_key. */
    public static synchronized String addDeviceDocument(String uuid, String name, String handleType, byte[] content) {
        // The device's list is made with its first document and lasts until a signed-in sync takes
        // it.
        return add(deviceDocs.computeIfAbsent(uuid, k -> new ArrayList<>()), name, handleType, content, "1").key;
    }

    /** The newest order's order_id, or null. */
    public static synchronized String lastOrderId() {
        // The list is appended in creation order, so its tail is the newest; a logoff removes that
        // user's orders from it.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).id;
    }

    /** Marks an order paid, as the pay platform's notice would; only tests call this. */
    public static synchronized void markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId)) {
                o.paid = true;
                // The expiry counts from the moment of payment, not from creation: a 7-day pack
                // bought with num 2 and paid at second T expires at T + 86400 × 7 × 2 = T +
                // 1,209,600.
                o.exptime = now() + 86400L * o.pack.days * o.num;
                return;
            }
        }
        // Also thrown for the orders of a user who has logged off, since logoff removes them from
        // the list.
        throw new IllegalArgumentException("no order " + orderId);
    }

    /** Sets the current version and its APK (served from wxapp.example with its md5). */
    public static synchronized void setVersion(int code, String name, String content, byte[] apkBytes) {
        versionCode = code;
        versionName = name;
        versionContent = content;
        apk = apkBytes;
        // The md5 is lower-case hex of the APK bytes; with null bytes it is empty and the download
        // path answers 404.
        apkMd5 = apkBytes == null ? "" : md5(apkBytes);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        // Refusals become JSON envelopes inside. Any other RuntimeException ends as HTTP 500 with
        // the exception's text, and an IOException goes on to the HttpServer after the exchange is
        // closed.
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> p = new HashMap<>();
            // getRawQuery keeps the percent escapes, so parse splits on & first and only then
            // decodes; a query decoded beforehand would split a value at an escaped &.
            parse(uri.getRawQuery(), p);
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // The whole body is read for every method before routing; a read returning 0 or -1
            // ends the loop.
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
            byte[] body = buf.toByteArray();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Only URL-encoded form bodies are parsed; fields sent with any other content type,
            // such as multipart or JSON, never reach route.
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), p); // form fields over the query's
            }
            // A token field that is empty or the literal text null falls back to the token header.
            // With neither, the token is an empty string that matches no user, so user() refuses
            // with 401.
            String token = p.getOrDefault("token", "");
            if (token.isEmpty() || "null".equals(token)) token = ex.getRequestHeaders().getFirst("token");
            p.put("token", token == null ? "" : token);
            // Downloads skip the JSON envelope and need no token; file() takes the class lock
            // itself.
            if (path.startsWith("/uploads/")) {
                file(ex, path.substring("/uploads/".length()));
                return;
            }
            int status = 200;
            Map<String, Object> answer;
            try {
                // This is the same lock the synchronized test helpers hold, so the pool's threads
                // and a test change the maps one at a time; only routing and state changes run
                // inside it, not the socket I/O.
                synchronized (AppServer.class) {
                    answer = route(path, p);
                }
                // route returns null only for a path it does not know; the answer is then HTTP 404
                // with code 0.
                if (answer == null) {
                    status = 404;
                    answer = envelope(0, "接口不存在", null);
                }
            } catch (Refusal r) {
                // Only a 401 refusal changes the HTTP status; every other code, such as 0, goes
                // out with status 200 and the code in the body.
                status = r.code == 401 ? 401 : 200;
                answer = envelope(r.code, r.getMessage(), null);
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally ends the exchange on every path, including the 404 and 500
            // answers.
            ex.close();
        }
    }

    /**
     * Paths match exactly, slash included: only the activation path ends with a slash.
     * package_single names its price field price, where the package list uses money. The last two
     * paths always succeed and store nothing.
     */
    private static Map<String, Object> route(String path, Map<String, String> p) {
        switch (path) {
            case "/api/wxapp/index/sendsms": return sendSms(p);
            case "/api/user/mobilelogin": return mobileLogin(p);
            case "/api/user/third": return third(p);
            case "/api/wxapp/user/bind": return bind(p);
            case "/api/wxapp/user/logoff": return logoff(p);
            case "/api/wxapp/my": return my(p);
            case "/api/wxapp/index/config": return config();
            case "/api/wxapp/index/version": return version();
            case "/api/wxapp/index/package": return packageList();
            case "/api/wxapp/index/package_single": return ok("", packMap(single, "price"));
            case "/api/wxapp/order/create": return createOrder(p);
            case "/api/wxapp/order": return orderList(p);
            case "/api/wxapp/document": return documentList(p);
            case "/api/wxapp/document/rename": return rename(p);
            case "/api/wxapp/document/setread": return setRead(p);
            case "/api/wxapp/document/delete": return delete(p);
            case "/api/wxapp/document/getcount": return count(p);
            case "/api/wxapp/document/syncunlogin": return sync(p);
            case "/api/wxapp/document/create": return createDocument(p);
            case "/api/wxapp/document/update": return updateDocument(p);
            case "/api/ac/tackpart": return ok("", null);
            case "/track/activate/": return ok("success", null);
            default: return null;
        }
    }

    // ---- users ----

    private static Map<String, Object> sendSms(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        // Accepts exactly 11 digits beginning with 1; anything else, including an absent mobile,
        // is refused before a code is stored.
        if (!mobile.matches("^1\\d{10}$")) throw new Refusal(0, "手机号格式不正确");
        // Only a bind request checks that the number is free; a login request may get a code for a
        // number already in use.
        if ("bind".equals(p.get("type")) && byMobile(mobile) != null) throw new Refusal(0, "该手机号已被绑定");
        // A new request replaces any stored code. nextInt(1000000) gives 0 to 999999, padded to
        // six digits, so 42 becomes 000042.
        smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok("发送成功", null);
    }

    private static void checkCode(String mobile, String code) {
        // Null or empty is refused before comparing, and a number with no stored code never
        // matches. The code is removed only on success, so a wrong guess leaves it usable.
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(mobile))) throw new Refusal(0, "验证码不正确");
        smsCodes.remove(mobile);
    }

    private static Map<String, Object> mobileLogin(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        checkCode(mobile, p.get("captcha"));
        User u = byMobile(mobile);
        if (u == null) {
            u = newUser();
            u.mobile = mobile;
            // mobile always has 11 characters here, since a code is stored only for a number that
            // passed sendSms's check, so the substrings cannot throw: 12345678901 gives
            // 123****8901.
            u.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        return login(u);
    }

    private static Map<String, Object> third(Map<String, String> p) {
        // The code is removed before the platform check, so even a refused request uses it up.
        String openid = wechatCodes.remove(p.getOrDefault("code", ""));
        if (openid == null || !"wechat".equals(p.get("platform"))) throw new Refusal(0, "授权失败");
        User u = null;
        // The loop has no break, so if several users share the openid the last one wins. A new
        // user is made only when none matches, and is named with a fixed prefix and its id.
        for (User x : users.values()) if (openid.equals(x.openid)) u = x;
        if (u == null) {
            u = newUser();
            u.openid = openid;
            u.nickname = "微信用户" + u.id;
        }
        return login(u);
    }

    private static Map<String, Object> login(User u) {
        // Each login issues a fresh token and leaves the older ones valid.
        String token = hex(16);
        tokens.put(token, u.id);
        Map<String, Object> info = new LinkedHashMap<>();
        // user_id goes out as a string, as do the ids in my() and in the document answers.
        info.put("user_id", String.valueOf(u.id));
        info.put("nickname", u.nickname);
        info.put("mobile", u.mobile);
        info.put("avatar", u.avatar);
        info.put("token", token);
        return ok("登录成功", map("userInfo", info));
    }

    private static Map<String, Object> bind(Map<String, String> p) {
        User u = user(p);
        String mobile = p.getOrDefault("mobile", "");
        User other = byMobile(mobile);
        // The number may already belong to this same user. The ownership check runs before
        // checkCode, so a refused bind leaves the SMS code unused.
        if (other != null && other != u) throw new Refusal(0, "该手机号已被绑定");
        checkCode(mobile, p.get("code"));
        u.mobile = mobile;
        return ok("绑定成功", null);
    }

    private static Map<String, Object> logoff(Map<String, String> p) {
        User u = user(p);
        // Removing the user takes its documents and its own order list with it; the lists in
        // deviceDocs are untouched.
        users.remove(u.id);
        // removeIf on the values view deletes every token entry of this user, so none of its old
        // tokens signs in again.
        tokens.values().removeIf(id -> id == u.id);
        // Orders leave the shared list too, so lastOrderId and markPaid no longer find them.
        orders.removeIf(o -> o.user == u);
        return ok("注销成功", null);
    }

    private static Map<String, Object> my(Map<String, String> p) {
        User u = user(p);
        Order vip = vip(u);
        int singles = 0, free = 0;
        // Counts the live paid single-day orders. A free document is one created while not VIP,
        // and documents with status 5 are not counted.
        for (Order o : u.orders) if (o.paid && o.exptime > now() && o.pack == single) singles++;
        for (Doc d : u.docs) if (d.free && !"5".equals(d.status)) free++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", String.valueOf(u.id));
        data.put("nickname", u.nickname);
        data.put("avatar", u.avatar);
        data.put("mobile", u.mobile);
        data.put("isvip", vip == null ? "0" : "1");
        data.put("vip_type", vip == null ? "0" : "1"); // 1: a package with an expiry date
        // vip_times is always 0 here.
        data.put("vip_times", "0");
        data.put("free_times", String.valueOf(free));
        data.put("have_singleday_package", String.valueOf(singles));
        // The vip block appears only for a VIP user; its rights come from the pack of the
        // longest-lasting live order.
        if (vip != null) {
            Pack k = vip.pack;
            Map<String, Object> auth = new LinkedHashMap<>();
            auth.put("file_maxsize", k.maxsize);
            auth.put("file_limit_num", k.limit);
            auth.put("have_watermark", k.watermark);
            auth.put("table_merge", k.merge);
            auth.put("batch_process", k.batch);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("name", k.name);
            v.put("exptime", String.valueOf(vip.exptime));
            v.put("package_id", k.id);
            v.put("package_auth", auth);
            data.put("vip", v);
        }
        return ok("", data);
    }

    /** The paid, unexpired order that lasts longest, or null: the user is not VIP. */
    private static Order vip(User u) {
        Order vip = null;
        // The comparison is strict, so of two orders with the same expiry the one earlier in the
        // list stays.
        for (Order o : u.orders) if (o.paid && o.exptime > now() && (vip == null || o.exptime > vip.exptime)) vip = o;
        return vip;
    }

    // ---- settings ----

    private static Map<String, Object> config() {
        Map<String, Object> data = new LinkedHashMap<>();
        Object[][] settings = {{"upload_limit_guest", 10}, {"upload_limit_free", 20}, {"upload_limit_vip", 200},
                {"free_exchange_limit_guest", 1}, {"free_exchange_limit", 3}, {"other_free_limit", 3}, {"other_free_page", 3}};
        // Each setting goes out under its own name as a key/value pair: upload_limit_guest becomes
        // {key: upload_limit_guest, value: 10}. The values are fixed.
        for (Object[] s : settings) data.put((String) s[0], map("key", s[0], "value", s[1]));
        return ok("", data);
    }

    private static Map<String, Object> version() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version_code", versionCode);
        data.put("version_name", versionName);
        data.put("content", versionContent);
        data.put("md5", apkMd5);
        // The link carries the version code, and file() serves only the current code's name, so
        // after setVersion(2, ...) a link ending zzds1.apk answers 404.
        data.put("downloadurl", apk == null ? "" : FILES + "apk/zzds" + versionCode + ".apk");
        return ok("", data);
    }

    // ---- packages and orders ----

    private static Map<String, Object> packageList() {
        List<Object> list = new ArrayList<>();
        // Only the three packs in the list, each with its price under money.
        for (Pack k : packs) list.add(packMap(k, "money"));
        return ok("", list);
    }

    /**
     * priceKey chooses the name of the price field: money in the list, price for the single-day
     * pack.
     */
    private static Map<String, Object> packMap(Pack k, String priceKey) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", k.id);
        m.put("name", k.name);
        m.put(priceKey, k.money);
        m.put("market_price", k.market);
        m.put("exptime_text", k.term);
        m.put("file_maxsize", k.maxsize);
        m.put("file_limit_num", k.limit);
        m.put("recommend", k.recommend);
        return m;
    }

    private static Map<String, Object> createOrder(Map<String, String> p) {
        User u = user(p);
        // The single-day pack is tried first and the list may replace it; the ids are distinct, so
        // at most one matches. A missing package_id matches none and is refused.
        Pack k = single.id.equals(p.get("package_id")) ? single : null;
        for (Pack x : packs) if (x.id.equals(p.get("package_id"))) k = x;
        if (k == null) throw new Refusal(0, "套餐不存在");
        String paytype = p.getOrDefault("paytype", "");
        if (!paytype.equals("wechat") && !paytype.equals("alipay")) throw new Refusal(0, "支付方式不正确");
        int num;
        try {
            // num defaults to 1; text that is not an integer becomes 0 and is then refused along
            // with any value below 1.
            num = Integer.parseInt(p.getOrDefault("num", "1"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num < 1) throw new Refusal(0, "购买数量不正确");
        Order o = new Order();
        // The id is ZZ, then the epoch seconds, then the shared counter, with no separator, so two
        // orders made in the same second still differ.
        o.id = String.format(Locale.ROOT, "ZZ%d%d", now(), nextId++);
        o.user = u;
        o.pack = k;
        o.num = num;
        o.paytype = paytype;
        // BigDecimal keeps the price exact: 9.90 × 3 gives 29.70, where double arithmetic would
        // give 29.700000000000003.
        o.money = new java.math.BigDecimal(k.money).multiply(java.math.BigDecimal.valueOf(num)).toPlainString();
        o.createtime = now();
        // This expiry counted from creation is never used while the order is unpaid, since vip(),
        // my() and the order list check paid first; markPaid recounts it from the payment.
        o.exptime = o.createtime + 86400L * k.days * num;
        orders.add(o);
        u.orders.add(o);
        String data;
        if (paytype.equals("wechat")) {
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("appid", WX_APPID);
            w.put("partnerid", "1900000000");
            w.put("prepayid", "wx" + o.id);
            w.put("package", "Sign=WXPay");
            w.put("noncestr", hex(16));
            w.put("timestamp", String.valueOf(now()));
            // sign is the upper-case MD5 hex of the map's toString, taken before sign is added, so
            // only the fields above decide it.
            w.put("sign", md5(w.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT));
            // data is JSON text inside the envelope, not a nested object, so the app must parse it
            // a second time.
            data = GSON.toJson(w);
        } else {
            String biz = GSON.toJson(map("out_trade_no", o.id, "total_amount", o.money, "subject", k.name));
            // The Alipay answer is a query-style string. biz_content is URL-encoded with %20 for
            // spaces, and sign is the MD5 of the unencoded JSON.
            data = "app_id=standin&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + enc(biz)
                    + "&sign=" + md5(biz.getBytes(StandardCharsets.UTF_8));
        }
        return ok("", data);
    }

    private static Map<String, Object> orderList(Map<String, String> p) {
        User u = user(p);
        List<Order> mine = new ArrayList<>(u.orders);
        // Newest first. List.sort is stable, so orders created in the same second keep their list
        // order.
        mine.sort(Comparator.comparingLong((Order o) -> o.createtime).reversed());
        List<Object> page = new ArrayList<>();
        for (Order o : page(mine, p)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_id", o.id);
            m.put("name", o.pack.name);
            m.put("money", o.money);
            // An unpaid order shows the pending state whatever its exptime; a paid one is in use
            // until exptime passes and expired after that.
            m.put("status", !o.paid ? "待支付" : o.exptime > now() ? "使用中" : "已过期");
            m.put("paytype", o.paytype.equals("wechat") ? "微信支付" : "支付宝");
            m.put("createtime", o.createtime);
            m.put("exptime", o.exptime);
            page.add(m);
        }
        // total counts every order of the user; data holds only the requested page.
        return ok("", map("total", mine.size(), "data", page));
    }

    // ---- documents ----

    private static Map<String, Object> documentList(Map<String, String> p) {
        User u = user(p);
        String keyword = p.getOrDefault("keyword", "");
        String fileType = p.getOrDefault("file_type", "");
        // isread defaults to -1, and -1 or empty means no read filter; otherwise it must equal the
        // document's 0 or 1 as text.
        String isread = p.getOrDefault("isread", "-1");
        List<Doc> list = new ArrayList<>();
        for (Doc d : u.docs) {
            // The keyword is matched as a case-sensitive substring of the name.
            if (!keyword.isEmpty() && !d.name.contains(keyword)) continue;
            if (!fileType.isEmpty() && !ofType(d.name, fileType)) continue;
            if (!"-1".equals(isread) && !isread.isEmpty() && !isread.equals(String.valueOf(d.isread))) continue;
            list.add(d);
        }
        String by = p.getOrDefault("orderby", "");
        // Sorts by size, by name, or by default by creation second with the id breaking ties, so
        // documents made in the same second still come in creation order.
        Comparator<Doc> c = "new_file_size".equals(by) ? Comparator.comparingLong((Doc d) -> d.size)
                : "new_file_name".equals(by) ? Comparator.comparing((Doc d) -> d.name)
                : Comparator.comparingLong((Doc d) -> d.createtime).thenComparingInt(d -> d.id);
        // Descending unless orderway is asc, so the default list is newest first.
        list.sort("asc".equals(p.get("orderway")) ? c : c.reversed());
        List<Object> page = new ArrayList<>();
        for (Doc d : page(list, p)) page.add(docMap(d));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", list.size());
        data.put("data", page);
        return ok("", data);
    }

    private static boolean ofType(String name, String type) {
        // The extension is everything after the last dot, lower-cased; a name without a dot is
        // taken whole.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> types = new HashMap<>();
        types.put("pdf", "pdf");
        types.put("word", "doc docx wps");
        types.put("ppt", "ppt pptx");
        types.put("excel", "xls xlsx csv");
        types.put("txt", "txt");
        types.put("cad", "dwg dxf");
        types.put("image", "jpg jpeg png bmp gif tif tiff webp");
        types.put("eb", "epub mobi");
        // Padding both sides with spaces matches whole words only: extension doc is found in the
        // word list, but do is not, though doc contains it.
        return (" " + types.getOrDefault(type, "") + " ").contains(" " + ext + " ");
    }

    private static Map<String, Object> docMap(Doc d) {
        Map<String, Object> m = new LinkedHashMap<>();
        // The name is URL-encoded into the path, but file() reads only the key before the first
        // slash, so a link with an old name still works after a rename.
        String url = FILES + d.key + "/" + enc(d.name);
        m.put("id", String.valueOf(d.id));
        m.put("file_key", d.key);
        m.put("new_file_name", d.name);
        m.put("handle_type", d.handleType);
        m.put("status", d.status);
        m.put("new_file_size", d.size);
        m.put("createtime", d.createtime);
        m.put("isread", d.isread);
        m.put("remark", "");
        m.put("downloadurl", url);
        m.put("fileurl", url);
        return m;
    }

    private static Doc own(User u, String key, String id) {
        // A document matches by key or by id. rename and setRead pass a null id, and
        // String.valueOf(id).equals(null) is false, so they match by key only.
        for (Doc d : u.docs) if (d.key.equals(key) || String.valueOf(d.id).equals(id)) return d;
        throw new Refusal(0, "文件不存在");
    }

    private static Map<String, Object> rename(Map<String, String> p) {
        Doc d = own(user(p), p.getOrDefault("file_key", ""), null);
        String name = p.getOrDefault("file_name", "").trim();
        if (name.isEmpty()) throw new Refusal(0, "文件名不能为空");
        int dot = d.name.lastIndexOf('.');
        // The old extension is kept: report.pdf renamed to final becomes final.pdf, and renamed to
        // final.pdf becomes final.pdf.pdf. A name without a dot is replaced by the new name as
        // given.
        d.name = dot < 0 ? name : name + d.name.substring(dot);
        Map<String, Object> m = docMap(d);
        // Only the changed fields go back; the links change with the name.
        return ok("修改成功", map("new_file_name", d.name, "downloadurl", m.get("downloadurl"), "fileurl", m.get("fileurl")));
    }

    private static Map<String, Object> setRead(Map<String, String> p) {
        // Nothing here sets it back to 0.
        own(user(p), p.getOrDefault("file_key", ""), null).isread = 1;
        return ok("", null);
    }

    private static Map<String, Object> delete(Map<String, String> p) {
        User u = user(p);
        // Each id is looked up and removed in turn, so an unknown one throws after the earlier
        // ones are already gone. With no id, the split gives one empty string and only file_key
        // decides.
        for (String id : p.getOrDefault("id", "").split(",")) u.docs.remove(own(u, p.getOrDefault("file_key", ""), id)); // ids: "1,2" from the batch delete
        return ok("删除成功", null);
    }

    /** Documents of the signed-in user (or of the device uuid); only_unsync: the device's not yet synced;
     *  only_free: made without VIP; time_quick_select=1: today; only_effective: not failed (status 5). */
    private static Map<String, Object> count(Map<String, String> p) {
        // token is never null here, since handle filled it in, and an unknown one maps to no user.
        User u = users.get(tokens.get(p.get("token")));
        String uuid = p.getOrDefault("uuid", "");
        // A signed-in user's own documents are counted unless only_unsync is 1. Otherwise, and for
        // guests, the device's list is counted, and an unknown uuid counts 0.
        List<Doc> docs = u != null && !"1".equals(p.get("only_unsync")) ? u.docs
                : deviceDocs.getOrDefault(uuid, new ArrayList<>());
        // Today is taken in the JVM's default time zone, as is each document's creation day.
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        int n = 0;
        for (Doc d : docs) {
            if ("1".equals(p.get("only_free")) && !d.free) continue;
            if ("1".equals(p.get("only_effective")) && "5".equals(d.status)) continue;
            if ("1".equals(p.get("time_quick_select"))
                    && !Instant.ofEpochSecond(d.createtime).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) continue;
            n++;
        }
        // data is a bare number, not an object.
        return ok("", n);
    }

    private static Map<String, Object> sync(Map<String, String> p) {
        User u = user(p);
        // remove hands the device's documents over once; a second sync finds nothing and still
        // succeeds.
        List<Doc> docs = deviceDocs.remove(p.getOrDefault("uuid", ""));
        if (docs != null) u.docs.addAll(docs);
        return ok("同步成功", null);
    }

    private static Map<String, Object> createDocument(Map<String, String> p) {
        String key = p.getOrDefault("file_key", "");
        String name = p.getOrDefault("file_name", "");
        if (key.isEmpty() || name.isEmpty()) throw new Refusal(0, "参数错误");
        User u = users.get(tokens.get(p.get("token")));
        String uuid = p.getOrDefault("uuid", "");
        // With no user and no uuid, the request is refused with 401.
        if (u == null && uuid.isEmpty()) throw new Refusal(401, "请先登录");
        // The document is made with no bytes and status 0, then takes the client's file_key in
        // place of the random one, so its download answers 404.
        Doc d = add(u != null ? u.docs : deviceDocs.computeIfAbsent(uuid, k -> new ArrayList<>()),
                name, p.getOrDefault("handle_type", ""), null, "0");
        d.key = key;
        // A missing or non-numeric file_size gives 0.
        d.size = intOf(p.get("file_size"), 0);
        // Guests, and users without a live paid order, make free documents.
        d.free = u == null || vip(u) == null;
        return ok("创建成功", null);
    }

    private static Map<String, Object> updateDocument(Map<String, String> p) {
        String key = p.getOrDefault("file_key", "");
        // Searches every user's and every device's documents without needing a token, and changes
        // the first document with that key.
        for (Doc d : allDocs()) {
            if (d.key.equals(key)) {
                // Without a status field, the status stays as it was.
                d.status = p.getOrDefault("status", d.status);
                return ok("更新成功", null);
            }
        }
        throw new Refusal(0, "文件不存在");
    }

    // ---- files: documents and the APK ----

    private static void file(HttpExchange ex, String rest) throws IOException {
        byte[] bytes = null;
        String type = "application/octet-stream";
        synchronized (AppServer.class) {
            // Only the current version's APK name is served; for any other path, the first segment
            // is taken as a document key.
            if (rest.equals("apk/zzds" + versionCode + ".apk")) {
                bytes = apk;
                type = "application/vnd.android.package-archive";
            } else {
                String key = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
                // The loop keeps the last document with the key; keys are random except those
                // createDocument took from the client.
                for (Doc d : allDocs()) if (d.key.equals(key)) bytes = d.content;
            }
        }
        // No bytes means an unknown key, a document created without content, or no APK set.
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = bytes.length - 1;
        // bytes=100- serves from 100 to the end, bytes=-100 serves the last 100 bytes, and
        // bytes=10-19 serves those ten bytes, with the end cut to the file. For a 1000-byte file,
        // bytes=-100 gives from 900, to 999 and Content-Range bytes 900-999/1000.
        if (range != null && range.startsWith("bytes=") && bytes.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? Math.max(0, bytes.length - intOf(r[1], 0)) : intOf(r[0], 0);
            if (!r[0].isEmpty() && !r[1].isEmpty()) to = Math.min(to, intOf(r[1], to));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = java.util.Arrays.copyOfRange(bytes, Math.min(from, bytes.length), Math.max(from, to + 1));
        // 206 goes out whenever a Range header comes with a non-empty file, 200 otherwise.
        send(ex, range != null && bytes.length > 0 ? 206 : 200, type, part);
    }

    // ---- helpers ----

    private static User user(Map<String, String> p) {
        // Each route that needs a user calls this before changing anything, so a missing or
        // unknown token ends the request with 401 and no change.
        User u = users.get(tokens.get(p.get("token")));
        if (u == null) throw new Refusal(401, "请先登录");
        return u;
    }

    private static User newUser() {
        User u = new User();
        // The id comes from the shared counter, and the user is registered at once.
        u.id = nextId++;
        users.put(u.id, u);
        return u;
    }

    private static User byMobile(String mobile) {
        // The first user in creation order with that mobile, or null.
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private static Doc add(List<Doc> to, String name, String handleType, byte[] content, String status) {
        Doc d = new Doc();
        d.id = nextId++;
        // A random key of 32 hex characters; createDocument overwrites it with the client's key.
        d.key = hex(16);
        d.name = name;
        d.handleType = handleType;
        d.content = content;
        // size is the byte length, or 0 when there is no content, until a caller sets it.
        d.size = content == null ? 0 : content.length;
        d.status = status;
        d.createtime = now();
        to.add(d);
        return d;
    }

    private static List<Doc> allDocs() {
        List<Doc> all = new ArrayList<>();
        for (User u : users.values()) all.addAll(u.docs);
        // A fresh list on each call: the users' documents first, then the devices'.
        for (List<Doc> l : deviceDocs.values()) all.addAll(l);
        return all;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        // pagesize is at least 1 and defaults to 10, and page counts from 1. Page 3 with pagesize
        // 10 starts at index 20 and gives items 20 to 29, and a page past the end gives an empty
        // list.
        int size = Math.max(1, intOf(p.get("pagesize"), 10));
        int from = (Math.max(1, intOf(p.get("page"), 1)) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return envelope(1, msg, data);
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        // The linked map keeps code, msg and data in that order in the JSON.
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments come in key, value pairs, keys must be Strings, and insertion order is kept.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            // A pair without = gets an empty value, an empty key is skipped, and a later pair with
            // the same key overwrites an earlier one.
            if (!k.isEmpty()) into.put(dec(k), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // A HEAD answer gets its Content-Length header but no body: -1 tells HttpServer there is
        // none. An empty non-HEAD body also uses -1, since 0 would mean a chunked body of unknown
        // length.
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static int intOf(String s, int dflt) {
        try {
            // A null string fails on trim and, like a non-number, gives the default; spaces around
            // a number are allowed.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static long now() {
        // Epoch seconds, used for every createtime and exptime.
        return System.currentTimeMillis() / 1000;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        // %02x prints a byte's unsigned value, so -1 becomes ff and each byte gives exactly two
        // characters: 16 bytes make 32.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            // Lower-case hex, 32 characters.
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            // URLEncoder writes a space as +, which a path does not read as a space, so it becomes
            // %20: my file.pdf gives my%20file.pdf.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            // + decodes to a space. A malformed % escape makes decode throw, and the raw text is
            // kept instead.
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static final class Refusal extends RuntimeException {
        /**
         * Becomes the envelope's code; handle also makes 401 the HTTP status.
         */
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class User {
        int id;
        /**
         * mobile is empty until an SMS login or a bind; openid stays null for users who never
         * signed in through WeChat.
         */
        String mobile = "", openid, nickname = "", avatar = "";
        final List<Doc> docs = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
    }

    private static final class Doc {
        /**
         * isread is 0 until setRead. status is text, and my() and count treat 5 as failed.
         */
        int id, isread;
        String key, name, handleType, status;
        long size, createtime;
        /**
         * Set only by createDocument; documents added by the test helpers stay false.
         */
        boolean free;
        byte[] content;
    }

    private static final class Order {
        /**
         * money is the total for num packs as plain decimal text; createtime and exptime are epoch
         * seconds.
         */
        String id, paytype, money;
        User user;
        Pack pack;
        int num;
        boolean paid;
        long createtime, exptime;
    }

    private static final class Pack {
        /**
         * Every value but days is kept as the text the JSON answers send.
         */
        final String id, name, money, market, term, maxsize, limit, watermark, merge, batch, recommend;
        final int days;

        Pack(String id, String name, String money, String market, String term, int days, String maxsize,
             String limit, String watermark, String merge, String batch, String recommend) {
            this.id = id;
            this.name = name;
            this.money = money;
            this.market = market;
            this.term = term;
            this.days = days;
            this.maxsize = maxsize;
            this.limit = limit;
            this.watermark = watermark;
            this.merge = merge;
            this.batch = batch;
            this.recommend = recommend;
        }
    }
}
