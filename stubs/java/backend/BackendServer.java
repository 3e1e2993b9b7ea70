// Stand-in for the app's backend (not reachable here): the run_v2 API of net/Urls.java, the web pages
// and images the app opens, and the Qiniu form upload, all served on this machine.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working replacement of the app's backend, keeping its state in memory while it runs.
 * Start it with {@code main} (argument: port, default 8399) or, from a test in the same JVM, with
 * {@link #start(int)}; the app reaches it when the system property orienteering.server holds
 * {@link #getBaseUrl()}. API replies are {"code":0,"msg":..,"data":..}; a non-zero code says why
 * in msg.
 */
public class BackendServer {

    /** One API endpoint: returns the reply's data (null for none) or throws {@link ApiError}. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refused request: its code and msg (and, rarely, data) go into the reply. */
    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String msg) {
            this(code, msg, null);
        }

        ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** One API request: its parameters (query and form body) and the sessionKey header. */
    class Call {
        final Map<String, String> params;
        final String sessionKey;

        Call(Map<String, String> params, String sessionKey) {
            this.params = params;
            this.sessionKey = sessionKey;
        }

        /** The parameter, or null when it is missing, empty or "null". */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        String required(String name) {
            String v = p(name);
            if (v == null) {
                throw new ApiError(2, "缺少参数" + name);
            }
            return v;
        }

        int pInt(String name, int def) {
            String v = p(name);
            return v == null ? def : (int) pDouble(name);
        }

        double pDouble(String name) {
            try {
                return Double.parseDouble(required(name));
            } catch (NumberFormatException e) {
                throw new ApiError(2, "参数无效: " + name);
            }
        }

        Accounts.User userOrNull() {
            return accounts.userOf(sessionKey);
        }

        Accounts.User user() {
            Accounts.User u = userOrNull();
            if (u == null) {
                throw new ApiError(3004, "登录已失效，请重新登录");
            }
            return u;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();

    final long startTime = System.currentTimeMillis();
    final Seed seed;
    final Accounts accounts;
    final Games games;
    final Runs runs;
    final Web web;
    /** The secret behind the Qiniu upload tokens; the access key and bucket come from the seed. */
    final String qiniuSecret = UUID.randomUUID().toString();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, Handler> api = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8399);
        System.out.println("[backend] listening on " + s.getBaseUrl()
                + " (run the app with -Dorienteering.server=" + s.getBaseUrl() + ")");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        seed = Seed.load(baseUrl, startTime);
        accounts = new Accounts(this);
        games = new Games(this);
        runs = new Runs(this);
        web = new Web(this);

        api.put("/get_verify_code", accounts::verifyCode);
        api.put("/send_sms", accounts::sendSms);
        api.put("/resend_sms", accounts::resendSms);
        api.put("/check_sms", accounts::checkSms);
        api.put("/register", accounts::register);
        api.put("/login", accounts::login);
        api.put("/reset_pwd", accounts::resetPwd);
        api.put("/get_profile", accounts::getProfile);
        api.put("/modify_profile", accounts::modifyProfile);
        api.put("/wx_login", accounts::wxLogin);
        api.put("/is_bind", accounts::isBind);

        api.put("/get_act_list", games::actList);
        api.put("/get_top_act", games::topAct);
        api.put("/get_my_act_list", games::myActList);
        api.put("/apply_act", games::applyAct);
        api.put("/get_orders", games::orders);
        api.put("/get_order_detail", games::orderDetail);
        api.put("/cancel_order", games::cancelOrder);
        api.put("/del_order", games::delOrder);
        api.put("/re_pay_order", games::repayOrder);
        api.put("/get_apply_card", games::applyCard);
        api.put("/modify_apply_card", games::modifyApplyCard);
        api.put("/finish_act", games::finishAct);
        api.put("/get_act_status_info", games::actStatusInfo);
        api.put("/get_act_map", games::actMap);
        api.put("/reach_check_point", games::reachCheckPoint);
        api.put("/reach_check_point_offline", games::reachCheckPointOffline);

        api.put("/upload_route_info", runs::uploadRoute);
        api.put("/get_run_list", runs::runList);
        api.put("/get_route_info", runs::routeInfo);
        api.put("/get_home_run_info", runs::homeRunInfo);
        api.put("/get_share_data", runs::shareData);
        api.put("/get_share_route_point_info", runs::shareRoutePoints);

        api.put("/get_home_environment", this::weather);
        api.put("/check_update", this::checkUpdate);
        api.put("/feedback", this::feedback);
        api.put("/get_qiniu_token", this::qiniuToken);
        api.put("/get_app_news", this::news);
        api.put("/get_ad_info", this::ads);

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What the server "sent" so far (captcha and SMS codes, feedback), one line each. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[backend] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/run_v2/")) {
                Handler handler = api.get(path.substring("/run_v2".length()));
                if (handler == null) {
                    sendJson(ex, 404, obj("code", 404, "msg", "接口不存在"));
                    return;
                }
                Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
                }
                Map<String, Object> reply;
                synchronized (this) {
                    reply = answer(handler, new Call(params, ex.getRequestHeaders().getFirst("sessionKey")));
                }
                System.out.println("[backend] " + path + " -> " + reply.get("code"));
                sendJson(ex, 200, reply);
            } else {
                synchronized (this) {
                    web.serve(ex, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, obj("code", 500, "msg", "内部错误: " + e));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(Handler handler, Call call) throws Exception {
        try {
            Object data = handler.handle(call);
            Map<String, Object> reply = obj("code", 0, "msg", "成功");
            if (data != null) {
                reply.put("data", data);
            }
            return reply;
        } catch (ApiError e) {
            Map<String, Object> reply = obj("code", e.code, "msg", e.getMessage());
            if (e.data != null) {
                reply.put("data", e.data);
            }
            return reply;
        }
    }

    // ---- the endpoints that need no state of their own

    /** Weather of the seed station nearest to lat/lng. */
    private Object weather(Call c) {
        double lat = c.pDouble("lat");
        double lng = c.pDouble("lng");
        Seed.Station best = null;
        for (Seed.Station s : seed.weatherStations) {
            if (best == null || distance(lat, lng, s.lat, s.lng) < distance(lat, lng, best.lat, best.lng)) {
                best = s;
            }
        }
        return obj("province", best.province, "city", best.city, "adcode", best.adcode,
                "weather", best.weather, "temperature", best.temperature, "humidity", best.humidity,
                "winddirection", best.winddirection, "windpower", best.windpower,
                "reporttime", new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date()));
    }

    /** Offers the seed's version when appversion is older; forces it below minVersion. */
    private Object checkUpdate(Call c) {
        String current = c.required("appversion");
        Seed.AppVersion v = seed.appVersion;
        int need = compareVersions(current, v.version) < 0 ? 1 : 0;
        int force = compareVersions(current, v.minVersion) < 0 ? 1 : 0;
        return obj("needUpdate", need, "forceUpdate", force, "promptUpdate", need,
                "version", v.version, "tip", v.tip, "url", v.url);
    }

    private Object feedback(Call c) {
        Accounts.User u = c.user();
        String content = c.required("content").trim();
        feedback.add(u.id + ": " + content);
        log("feedback user=" + u.id + " content=" + content);
        return obj();
    }

    /** A Qiniu upload token for the seed's bucket, valid for an hour; Web checks it on upload. */
    private Object qiniuToken(Call c) {
        c.user();
        String policy = urlSafeBase64(GSON.toJson(obj("scope", seed.qiniu.bucket,
                "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
        return obj("token", seed.qiniu.accessKey + ":" + qiniuSign(policy) + ":" + policy);
    }

    /** News, newest first, paged by lastNewsId. */
    private Object news(Call c) {
        List<Seed.News> all = new ArrayList<>(seed.news);
        Collections.sort(all, new Comparator<Seed.News>() {
            @Override
            public int compare(Seed.News a, Seed.News b) {
                return Long.compare(b.time, a.time);
            }
        });
        String lastId = c.p("lastNewsId");
        int from = 0;
        for (int i = 0; lastId != null && i < all.size(); i++) {
            if (all.get(i).id.equals(lastId)) {
                from = i + 1;
            }
        }
        List<Object> list = new ArrayList<>();
        for (Seed.News n : all.subList(from, Math.min(all.size(), from + c.pInt("pageSize", 10)))) {
            list.add(obj("id", n.id, "title", n.title, "image", n.image, "url", n.url, "tags", n.tags, "time", n.time));
        }
        return obj("newsList", list);
    }

    /** The ads that have not ended; the app shows the one whose window covers now. */
    private Object ads(Call c) {
        List<Object> list = new ArrayList<>();
        for (Seed.Ad a : seed.ads) {
            long end = startTime + (long) (a.endOffsetHours * Seed.HOUR);
            if (end > System.currentTimeMillis()) {
                list.add(obj("imageUrl", a.imageUrl, "url", a.url,
                        "startTime", startTime + (long) (a.startOffsetHours * Seed.HOUR), "endTime", end));
            }
        }
        return obj("adInfo", list);
    }

    // ---- helpers

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                m.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Compares dotted version names numerically: "1.0.9" < "1.0.10". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String urlSafeBase64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    /** HMAC-SHA1 of data with the Qiniu secret, URL-safe Base64, as Qiniu signs upload tokens. */
    String qiniuSign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(qiniuSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return urlSafeBase64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Random text from the given characters. */
    static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt((int) (Math.random() * chars.length())));
        }
        return sb.toString();
    }
}
