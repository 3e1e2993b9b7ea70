// Stand-in for the app's backend (not reachable here): the web pages, images and files it serves, and the Qiniu form upload.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import static backend.BackendServer.obj;

/**
 * Everything outside /run_v2: POST / is the Qiniu form upload (multipart token, key, file); the
 * uploaded files come back under /files/KEY, seed pictures under /img/NAME.png and map tiles under
 * /tiles/Z/X/Y.png; /h5/html/... are the pages the app opens.
 */
class Web {

    /** Where a check-point question page goes once answered (the app's MainConstant.PROTOCOL_CHECK_POINT_OK). */
    static final String CHECK_POINT_OK = "xiaoyedx://act/check_point_ok";

    private final BackendServer server;
    private final Map<String, byte[]> files = new HashMap<>();

    Web(BackendServer server) {
        this.server = server;
    }

    void serve(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = BackendServer.parseQuery(ex.getRequestURI().getRawQuery());
        Matcher tile = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(path);
        if ("/".equals(path) && "POST".equals(ex.getRequestMethod())) {
            upload(ex);
        } else if (path.startsWith("/img/")) {
            BackendServer.send(ex, 200, "image/png", Images.placeholder(path.substring(5).replaceFirst("\\.png$", "")));
        } else if (tile.matches()) {
            BackendServer.send(ex, 200, "image/png", Images.tile(Integer.parseInt(tile.group(1)),
                    Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3))));
        } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            byte[] file = files.get(path.substring(7));
            String type = file.length > 3 && file[0] == (byte) 0x89 && file[1] == 'P' ? "image/png"
                    : file.length > 3 && file[0] == (byte) 0xFF && file[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream";
            BackendServer.send(ex, 200, type, file);
        } else if ("/h5/html/act/detail.html".equals(path) && server.seed.act(String.valueOf(q.get("act_id"))) != null) {
            html(ex, actPage(server.seed.act(q.get("act_id"))));
        } else if ("/h5/html/protocol.html".equals(path)) {
            html(ex, page("用户协议", paragraphs(server.seed.agreement)));
        } else if ("/h5/html/question.html".equals(path) && q.get("point_id") != null
                && server.seed.point(q.get("point_id")) != null && server.seed.point(q.get("point_id")).question != null) {
            question(ex, server.seed.point(q.get("point_id")), q.get("option"));
        } else if ("/h5/html/news.html".equals(path) && news(q.get("id")) != null) {
            Seed.News n = news(q.get("id"));
            html(ex, page(n.title, "<h2>" + esc(n.title) + "</h2><p class=gray>"
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(n.time)) + "</p><img src=\"" + n.image + "\">"
                    + paragraphs(n.content)));
        } else if ("/h5/html/share/route.html".equals(path) && server.runs.findShare(String.valueOf(q.get("shareNo"))) != null) {
            Runs.Route r = server.runs.findShare(q.get("shareNo"));
            html(ex, page("运动记录", "<h2>" + (r.order == null ? "户外跑" : esc(r.order.act.name + " " + r.order.level.name))
                    + "</h2><p>" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.runStartTime)) + "</p><p>"
                    + esc(server.runs.summaryText(r)) + "</p>"));
        } else if ("/h5/html/download.html".equals(path)) {
            Seed.AppVersion v = server.seed.appVersion;
            html(ex, page("版本更新", "<h2>定向越野 " + esc(v.version) + "</h2>" + paragraphs(v.tip)));
        } else {
            BackendServer.send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Seed.News news(String id) {
        for (Seed.News n : server.seed.news) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    // ---- pages

    private String actPage(Seed.Act a) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder levels = new StringBuilder("<table><tr><th>组别</th><th>报名费</th><th>打卡方式</th></tr>");
        for (Seed.Level l : a.levels) {
            levels.append("<tr><td>").append(esc(l.name)).append("</td><td>")
                    .append(l.fee == 0 ? "免费" : String.format("￥%.2f", l.fee / 100f)).append("</td><td>")
                    .append(l.pointCheckType == 1 ? "蓝牙" : "GPS").append("</td></tr>");
        }
        String[] status = {"", "未开始", "", "", "进行中", "已结束"};
        return page(a.name, "<img src=\"" + a.image + "\"><h2>" + esc(a.name) + "</h2>"
                + "<p class=gray>" + status[Games.actStatus(a)] + " · " + (a.actType == 1 ? "百米定向（按顺序打卡）" : "积分定向") + "</p>"
                + "<p>比赛时间：" + f.format(new Date(a.startTime)) + " 至 " + f.format(new Date(a.endTime)) + "</p>"
                + "<p>报名截止：" + f.format(new Date(a.applyTime)) + "</p>"
                + "<p>比赛地点：" + esc(a.location.desc) + "</p>" + paragraphs(a.intro) + levels + "</table>");
    }

    /**
     * The question of a check point as a form; a right answer redirects to the app's check-point
     * protocol URL, a wrong one shows the form again.
     */
    private void question(HttpExchange ex, Seed.Point p, String option) throws IOException {
        if (option != null && option.equals(String.valueOf(p.question.answer))) {
            ex.getResponseHeaders().set("Location", CHECK_POINT_OK);
            BackendServer.send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        StringBuilder form = new StringBuilder("<h2>检查点 " + esc(p.pointNumber) + "</h2>");
        if (option != null) {
            form.append("<p class=wrong>回答错误，请再试一次</p>");
        }
        form.append("<p>").append(esc(p.question.text)).append("</p><form method=get action=question.html>")
                .append("<input type=hidden name=point_id value=").append(p.id).append(">");
        for (int i = 0; i < p.question.options.size(); i++) {
            form.append("<p><label><input type=radio name=option value=").append(i).append("> ")
                    .append(esc(p.question.options.get(i))).append("</label></p>");
        }
        html(ex, page("答题打卡", form + "<button type=submit>提交答案</button></form>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}img{width:100%}.gray{color:#888}"
                + ".wrong{color:#d33}table{width:100%;border-collapse:collapse}td,th{border:1px solid #ddd;padding:6px}"
                + "button{background:#00756b;color:#fff;border:0;padding:10px 24px}</style></head><body>"
                + body + "</body></html>";
    }

    private static String paragraphs(String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            sb.append("<p>").append(esc(line)).append("</p>");
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        BackendServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Qiniu form upload

    /**
     * Checks the upload token (access key, HMAC-SHA1 signature, deadline, scope), stores the file
     * under its key (default: its hash) and answers {"key","hash"} as Qiniu does; errors are
     * {"error": ...} with Qiniu's status codes.
     */
    private void upload(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", BackendServer.random("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 16));
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = multipart(BackendServer.readAll(ex.getRequestBody()),
                type.replaceFirst(".*boundary=", "").replace("\"", ""));
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String[] t = token.split(":");
        if (t.length != 3 || !t[0].equals(server.seed.qiniu.accessKey) || !server.qiniuSign(t[2]).equals(t[1])) {
            BackendServer.sendJson(ex, 401, obj("error", "bad token"));
            return;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            BackendServer.sendJson(ex, 401, obj("error", "expired token"));
            return;
        }
        byte[] file = parts.get("file");
        if (file == null) {
            BackendServer.sendJson(ex, 400, obj("error", "file not specified"));
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(file);
        if (parts.containsKey("crc32") && !new String(parts.get("crc32"), StandardCharsets.UTF_8).equals(String.valueOf(crc.getValue()))) {
            BackendServer.sendJson(ex, 406, obj("error", "crc32 not match"));
            return;
        }
        String hash = etag(file);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        String scope = policy.get("scope").getAsString();
        // Only a scope that contains a colon is compared with bucket:key here. A scope of a bare
        // bucket name passes whatever bucket it names. Qiniu, by contrast, refuses a bucket that
        // does not belong to the token's account.
        if (scope.contains(":") && !scope.equals(server.seed.qiniu.bucket + ":" + key)) {
            BackendServer.sendJson(ex, 403, obj("error", "key doesn't match with scope"));
            return;
        }
        // The file always replaces whatever the key held before. Qiniu does this only for a
        // bucket:key scope. Under a bare bucket scope, Qiniu answers 614 when the key already
        // holds different content.
        files.put(key, file);
        // The answer is always just key and hash. Put-policy fields such as returnBody, which
        // Qiniu uses to shape the success answer, are not read here.
        BackendServer.sendJson(ex, 200, obj("key", key, "hash", hash));
    }

    /** The form fields of a multipart body, by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** Qiniu's etag: SHA-1 of the data (or of its 4 MB blocks' SHA-1s), prefixed and URL-safe Base64. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (data.length <= block) {
                out.write(0x16);
                out.write(MessageDigest.getInstance("SHA-1").digest(data));
            } else {
                ByteArrayOutputStream blocks = new ByteArrayOutputStream();
                for (int i = 0; i < data.length; i += block) {
                    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                    sha1.update(data, i, Math.min(block, data.length - i));
                    blocks.write(sha1.digest());
                }
                out.write(0x96);
                out.write(MessageDigest.getInstance("SHA-1").digest(blocks.toByteArray()));
            }
            return BackendServer.urlSafeBase64(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
