// Stand-in for the app's backend (not reachable here): games, sign-up orders, registration cards and check-ins.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;

import static backend.BackendServer.obj;

/**
 * The seed's activities, the orders users place for their levels, and each order's run through
 * the level's check points. Order statuses are those of the app's OrderStatus (-2 cancelled,
 * 0 placed, 1 paying, 2 paid); a free level is paid at once. Fees are in fen, times in ms.
 */
class Games {

    static final int CANCEL = -2;
    static final int ORDER = 0;
    static final int PAYING = 1;
    static final int PAID = 2;

    /** Activity status as the app shows it: 1 not open yet, 4 running, 5 ended. */
    static int actStatus(Seed.Act a) {
        long now = System.currentTimeMillis();
        return now < a.startTime ? 1 : now < a.endTime ? 4 : 5;
    }

    static class Order {
        String orderNo;
        long userId;
        Seed.Act act;
        Seed.Level level;
        int status;
        long orderTime;
        String payChannel;
        boolean deleted;
        /** The registration card as it was when the order was placed. */
        Map<String, Object> card;
        /** The user's run: 0 signed up, 1 started (start checked), 2 finished (final point), 3 given up. */
        int runStatus;
        long startTime;
        long finishTime;
        final List<Check> checks = new ArrayList<>();
    }

    static class Check {
        Seed.Point point;
        long time;
        double lat;
        double lng;
        int positionIndex;
        boolean offline;
    }

    private final BackendServer server;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> cards = new HashMap<>();
    private final Set<String> usedApplyCodes = new HashSet<>();
    private int nextOrder = 100001;

    Games(BackendServer server) {
        this.server = server;
    }

    Seed.Act act(String actId) {
        Seed.Act a = server.seed.act(actId);
        if (a == null) {
            throw new ApiError(2, "活动不存在");
        }
        return a;
    }

    private static Seed.Level level(Seed.Act a, String levelId) {
        Seed.Level l = a.level(levelId);
        if (l == null) {
            throw new ApiError(2, "组别不存在");
        }
        return l;
    }

    String detailUrl(Seed.Act a) {
        return server.getBaseUrl() + "/h5/html/act/detail.html?act_id=" + a.id;
    }

    String linkUrl(Seed.Point p) {
        return p.question == null ? null : server.getBaseUrl() + "/h5/html/question.html?point_id=" + p.id;
    }

    /** The user's order for the activity that is not cancelled, if any. */
    private Order activeOrder(long userId, Seed.Act a) {
        for (Order o : orders.values()) {
            if (o.userId == userId && o.act == a && o.status >= ORDER) {
                return o;
            }
        }
        return null;
    }

    /** An order of this user, for the run endpoints (a deleted order still runs). */
    Order ownOrder(Accounts.User u, String orderNo) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o == null || o.userId != u.id) {
            throw new ApiError(4012, "订单不存在");
        }
        return o;
    }

    /** The order named by orderNo, for the order endpoints (a deleted order is gone). */
    private Order listedOrder(Call c) {
        Order o = ownOrder(c.user(), c.p("orderNo"));
        if (o.deleted) {
            throw new ApiError(4012, "订单不存在");
        }
        return o;
    }

    private List<Order> newestFirst() {
        List<Order> list = new ArrayList<>(orders.values());
        Collections.reverse(list);
        return list;
    }

    private Map<String, Object> actItem(Seed.Act a, Accounts.User u) {
        long now = System.currentTimeMillis();
        Order o = u == null ? null : activeOrder(u.id, a);
        boolean open = now < a.applyTime && now < a.endTime;
        List<Object> levels = new ArrayList<>();
        for (Seed.Level l : a.levels) {
            levels.add(obj("id", l.id, "name", l.name, "startType", l.startType, "fee", l.fee,
                    "needApplyCode", l.needApplyCode, "pointCheckType", l.pointCheckType));
        }
        String applyDesc = o != null ? (o.status == PAID ? "已报名" : "待支付") : open ? "立即报名" : "报名已截止";
        return obj("id", a.id, "name", a.name, "publishTime", a.publishTime, "status", actStatus(a),
                "image", a.image, "location", a.location, "articleUrl", detailUrl(a), "levelList", levels,
                "startTime", a.startTime, "canApply", open && o == null ? 1 : 0, "applyDesc", applyDesc,
                "needApplyCard", a.needApplyCard, "applyTime", a.applyTime, "actOrderNo", o == null ? null : o.orderNo);
    }

    private static boolean matches(String value, String filter) {
        return filter == null || "全国".equals(filter) || value.startsWith(filter.length() > 2 ? filter.substring(0, 2) : filter);
    }

    // ---- games

    /** Published activities, newest first, by province ("" or 全国 = all) and city, paged by lastActId. */
    Object actList(Call c) {
        Accounts.User u = c.userOrNull();
        List<Seed.Act> list = new ArrayList<>();
        for (Seed.Act a : server.seed.activities) {
            if (a.publishTime <= System.currentTimeMillis() && matches(a.province, c.p("province")) && matches(a.city, c.p("city"))) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Seed.Act>() {
            @Override
            public int compare(Seed.Act a, Seed.Act b) {
                return Long.compare(b.publishTime, a.publishTime);
            }
        });
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(c.p("lastActId"))) {
                from = i + 1;
            }
        }
        List<Object> items = new ArrayList<>();
        for (Seed.Act a : list.subList(from, Math.min(list.size(), from + c.pInt("pageSize", 20)))) {
            items.add(actItem(a, u));
        }
        return obj("actList", items);
    }

    Object topAct(Call c) {
        return actItem(act(server.seed.topActId), c.userOrNull());
    }

    /** The user's paid sign-ups whose run status is in the status array, e.g. [0,1]. */
    Object myActList(Call c) {
        Accounts.User u = c.user();
        Set<Integer> statuses = null;
        if (c.p("status") != null) {
            statuses = new HashSet<>();
            for (String s : c.p("status").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!s.isEmpty()) {
                    statuses.add(Integer.parseInt(s));
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Order o : newestFirst()) {
            if (o.userId == u.id && o.status == PAID && (statuses == null || statuses.contains(o.runStatus))) {
                Seed.Act a = o.act;
                Seed.Level l = o.level;
                list.add(obj("id", a.id, "actOrderNo", o.orderNo, "status", actStatus(a), "name", a.name,
                        "articleUrl", detailUrl(a), "image", a.image,
                        "levelInfo", obj("id", l.id, "name", l.name, "startType", l.startType,
                                "needApplyCode", l.needApplyCode, "pointCheckType", l.pointCheckType, "fee", String.valueOf(l.fee)),
                        "needApplyCard", String.valueOf(a.needApplyCard), "startTime", a.startTime,
                        "orderTime", o.orderTime, "location", a.location, "applyDesc", "已报名", "canApply", "0",
                        "publishTime", a.publishTime, "applyTime", a.applyTime));
            }
        }
        return obj("actList", list);
    }

    /** Signs up for a level: a free level is paid at once, a paid one gets a Ping++ charge. */
    Object applyAct(Call c) {
        Accounts.User u = c.user();
        Seed.Act a = act(c.required("actId"));
        Seed.Level l = level(a, c.required("actLevelId"));
        long now = System.currentTimeMillis();
        if (now < a.publishTime) {
            throw new ApiError(4001, "活动未开启");
        }
        if (now >= a.applyTime || now >= a.endTime) {
            throw new ApiError(4002, "活动报名已截止");
        }
        Order old = activeOrder(u.id, a);
        if (old != null) {
            throw old.status == PAID ? new ApiError(4005, "已报名该活动") : new ApiError(4004, "存在待付款订单，请先支付或取消");
        }
        Map<String, Object> card = cards.get(u.id);
        if (a.needApplyCard == 1 && card == null) {
            throw new ApiError(4003, "请先填写报名卡");
        }
        if (l.needApplyCode == 1) {
            String code = c.p("applyCode");
            if (code == null || l.applyCodes == null || !l.applyCodes.contains(code) || usedApplyCodes.contains(code)) {
                throw new ApiError(2, "报名码无效");
            }
            usedApplyCodes.add(code);
        }
        Order o = new Order();
        o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + nextOrder++;
        o.userId = u.id;
        o.act = a;
        o.level = l;
        o.orderTime = now;
        o.card = card == null ? null : new LinkedHashMap<>(card);
        o.status = l.fee > 0 ? ORDER : PAID;
        o.payChannel = l.fee > 0 ? "wx" : "free";
        orders.put(o.orderNo, o);
        return payReply(o);
    }

    /** The reply of apply_act and re_pay_order; data.charge is the Ping++ charge as JSON text. */
    private Map<String, Object> payReply(Order o) {
        Map<String, Object> data = obj("actOrderNo", o.orderNo, "needPay", o.status == PAID ? 0 : 1);
        if (o.status != PAID) {
            long now = System.currentTimeMillis() / 1000;
            String hex = "0123456789abcdef";
            // Ping++ does not issue this charge: its id, prepayId and nonceStr are random and
            // appId is fixed text. A real Ping++ charge carries a WeChat credential issued through
            // WeChat Pay, so this one cannot complete a payment through the WeChat Pay SDK.
            data.put("charge", BackendServer.GSON.toJson(obj("id", "ch_" + BackendServer.random(hex, 24),
                    "object", "charge", "created", now, "livemode", false, "paid", false, "app", "app_orienteering",
                    "channel", o.payChannel, "order_no", o.orderNo, "client_ip", "127.0.0.1", "amount", o.level.fee,
                    "currency", "cny", "subject", o.act.name, "body", o.level.name, "time_expire", now + 1800,
                    "credential", obj("object", "credential", o.payChannel, obj("appId", "YOUR_WX_APP_ID",
                            "prepayId", "wx" + BackendServer.random(hex, 28), "nonceStr", BackendServer.random(hex, 32),
                            "timeStamp", String.valueOf(now), "packageValue", "Sign=WXPay")))));
        }
        return data;
    }

    // ---- orders

    Object orders(Call c) {
        Accounts.User u = c.user();
        List<Object> list = new ArrayList<>();
        for (Order o : newestFirst()) {
            if (o.userId == u.id && !o.deleted) {
                list.add(obj("orderNo", o.orderNo, "actName", o.act.name, "actImage", o.act.image,
                        "actLevelName", o.level.name, "orderTime", o.orderTime, "actLevelFee", o.level.fee,
                        "orderStatus", o.status));
            }
        }
        return obj("orders", list);
    }

    Object orderDetail(Call c) {
        Order o = listedOrder(c);
        Map<String, Object> card = o.card != null ? o.card : obj();
        String address = (card.get("city") != null ? card.get("city") + " " : "") + (card.get("address") != null ? card.get("address") : "");
        return obj("orderNo", o.orderNo, "actName", o.act.name, "actImage", o.act.image, "actLevelName", o.level.name,
                "orderTime", o.orderTime, "actLevelFee", o.level.fee, "orderStatus", o.status, "payChannel", o.payChannel,
                "applyCardName", card.get("name"), "applyCardMobile", card.get("mobile"), "applyCardAddress", address.trim(),
                "applyCardSex", card.get("sex") != null ? card.get("sex") : 0);
    }

    Object cancelOrder(Call c) {
        Order o = listedOrder(c);
        if (o.status != ORDER && o.status != PAYING) {
            throw new ApiError(4, "该订单不能取消");
        }
        o.status = CANCEL;
        return obj();
    }

    Object delOrder(Call c) {
        Order o = listedOrder(c);
        if (o.status == ORDER || o.status == PAYING) {
            throw new ApiError(4, "请先取消订单");
        }
        o.deleted = true;
        return obj();
    }

    Object repayOrder(Call c) {
        Order o = listedOrder(c);
        if (o.status == PAID) {
            throw new ApiError(4, "订单已支付");
        }
        if (o.status == CANCEL) {
            throw new ApiError(4, "订单已取消");
        }
        o.status = PAYING;
        return payReply(o);
    }

    // ---- registration card

    /** The user's card, or no data when there is none yet. */
    Object applyCard(Call c) {
        return cards.get(c.user().id);
    }

    Object modifyApplyCard(Call c) {
        Accounts.User u = c.user();
        String name = c.required("name").trim();
        String mobile = c.required("mobile").replaceAll("\\s", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(2, "手机号格式不正确");
        }
        cards.put(u.id, obj("id", u.id, "name", name, "mobile", mobile,
                "nationCode", c.p("nationCode") != null ? c.p("nationCode") : "86", "idNum", c.p("idNum"),
                "sex", c.pInt("sex", 0) == 1 ? 1 : 0, "mail", c.p("mail"), "bloodType", c.p("bloodType"),
                "dressSize", c.p("dressSize"), "address", c.p("address"), "contactName", c.p("contactName"),
                "contactMobile", c.p("contactMobile"), "contactNationCode", c.p("contactNationCode"), "city", c.p("city")));
        return obj();
    }

    // ---- the run of a game

    /** Gives up (or closes) the run of an order; a finished run stays finished. */
    Object finishAct(Call c) {
        Order o = ownOrder(c.user(), c.p("actOrderNo"));
        if (o.runStatus < 2) {
            o.runStatus = 3;
            o.finishTime = System.currentTimeMillis();
        }
        return null;
    }

    Object actStatusInfo(Call c) {
        Order o = ownOrder(c.user(), c.p("actOrderNo"));
        return obj("actStatus", actStatus(o.act), "customerActStatus", o.runStatus);
    }

    /** The level's check points in order (first = start, last = finish), all of the activity's, and the tiles. */
    Object actMap(Call c) {
        Seed.Act a = act(c.required("actId"));
        Seed.Level l = level(a, c.required("actLevelId"));
        List<Object> all = new ArrayList<>();
        for (Seed.Point p : a.checkPoints) {
            all.add(pointJson(p));
        }
        List<Object> levelPoints = new ArrayList<>();
        double lat = 0;
        double lng = 0;
        List<Seed.Point> points = a.points(l);
        for (Seed.Point p : points) {
            levelPoints.add(pointJson(p));
            lat += p.lat() / points.size();
            lng += p.lng() / points.size();
        }
        return obj("actCheckPointList", all, "levelCheckPointList", levelPoints, "actType", a.actType,
                "equidistance", a.equidistance, "mapTileUrl", server.seed.mapTileUrl, "httpsMapTileUrl", server.seed.mapTileUrl,
                "mapper", a.mapper, "showSatelliteTile", a.showSatelliteTile, "showPosition", a.showPosition,
                "mapCenter", obj("lat", String.format("%.6f", lat), "lng", String.format("%.6f", lng)));
    }

    private Map<String, Object> pointJson(Seed.Point p) {
        return obj("id", p.id, "pointNumber", p.pointNumber, "bluetoothKey", p.bluetoothKey, "score", p.score,
                "location", p.location, "description", p.description, "linkUrl", linkUrl(p));
    }

    private Map<String, Object> reachedPoint(Seed.Point p) {
        return obj("id", p.id, "linkUrl", linkUrl(p), "pointNumber", p.pointNumber, "score", p.score);
    }

    Object reachCheckPoint(Call c) {
        Order o = ownOrder(c.user(), c.required("actOrderNo"));
        Seed.Point p = reach(o, c.p("pointId"), c.pDouble("lat"), c.pDouble("lng"),
                c.p("timestamp") != null ? (long) c.pDouble("timestamp") : System.currentTimeMillis(),
                c.pInt("positionIndex", 0), c.pInt("answered", 0) == 1, false);
        return obj("point", reachedPoint(p), "serverTimestamp", System.currentTimeMillis());
    }

    /** The check-ins made offline, as a JSON array, applied in time order without the order rule. */
    Object reachCheckPointOffline(Call c) {
        Accounts.User u = c.user();
        List<JsonObject> list = new ArrayList<>();
        String text = c.p("reachCheckPointReqList");
        try {
            for (JsonElement e : JsonParser.parseString(text == null ? "[]" : text).getAsJsonArray()) {
                list.add(e.getAsJsonObject());
            }
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiError(2, "参数无效: reachCheckPointReqList");
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("timestamp").getAsLong(), b.get("timestamp").getAsLong());
            }
        });
        for (JsonObject e : list) {
            reach(ownOrder(u, e.get("actOrderNo").getAsString()), e.get("pointId").getAsString(),
                    e.get("lat").getAsDouble(), e.get("lng").getAsDouble(), e.get("timestamp").getAsLong(),
                    e.has("positionIndex") ? e.get("positionIndex").getAsInt() : 0,
                    e.has("answered") && e.get("answered").getAsInt() == 1, true);
        }
        return obj("serverTimestamp", System.currentTimeMillis());
    }

    /**
     * Checks one point in: the point named (or, with no id, the nearest within 30 m) must belong to
     * the level, lie within 30 m unless the level checks by Bluetooth key (the app matched the
     * key), come after the start, and in a race (actType 1, fixed start) be the next one in order;
     * the final point may always be reached. A point with a question needs answered. Checking a
     * point again changes nothing; the final point finishes the run.
     */
    private Seed.Point reach(Order o, String pointId, double lat, double lng, long time, int positionIndex,
            boolean answered, boolean offline) {
        if (o.status != PAID) {
            throw new ApiError(4007, "还没参与活动（订单未支付）");
        }
        if (actStatus(o.act) == 1) {
            throw new ApiError(4008, "活动还没开始");
        }
        if (actStatus(o.act) == 5) {
            throw new ApiError(4010, "活动已结束");
        }
        List<Seed.Point> points = o.act.points(o.level);
        Seed.Point p = null;
        if (pointId == null) {
            // The nearest point within 30 m that is not checked yet, else the nearest checked one.
            for (Seed.Point q : points) {
                double d = BackendServer.distance(lat, lng, q.lat(), q.lng());
                if (d <= 30 && (p == null || checked(o, p) && !checked(o, q) || checked(o, p) == checked(o, q)
                        && d < BackendServer.distance(lat, lng, p.lat(), p.lng()))) {
                    p = q;
                }
            }
            if (p == null) {
                throw new ApiError(4, "附近30米内没有检查点");
            }
        } else {
            for (Seed.Point q : points) {
                if (q.id.equals(pointId)) {
                    p = q;
                }
            }
            if (p == null) {
                throw new ApiError(2, "该检查点不属于本组别");
            }
            double d = BackendServer.distance(lat, lng, p.lat(), p.lng());
            if (o.level.pointCheckType != 1 && d > 30) {
                throw new ApiError(4, "距离检查点" + p.pointNumber + "还有" + (int) d + "米");
            }
        }
        if (checked(o, p)) {
            return p;
        }
        if (o.runStatus >= 2) {
            throw new ApiError(4011, "已完赛或已放弃，不能再打卡");
        }
        boolean start = p == points.get(0);
        boolean last = p == points.get(points.size() - 1);
        if (o.checks.isEmpty() && !start) {
            throw new ApiError(4, "请先在起点打卡");
        }
        if (!offline && o.act.actType == 1 && o.level.startType != 2 && !last) {
            for (Seed.Point q : points) {
                if (!checked(o, q)) {
                    if (q != p) {
                        throw new ApiError(4, "请按顺序打卡，下一个检查点是" + q.pointNumber);
                    }
                    break;
                }
            }
        }
        if (p.question != null && !answered) {
            throw new ApiError(4013, "请先回答检查点的问题",
                    obj("point", reachedPoint(p), "serverTimestamp", System.currentTimeMillis()));
        }
        Check check = new Check();
        check.point = p;
        check.time = time;
        check.lat = lat;
        check.lng = lng;
        check.positionIndex = positionIndex;
        check.offline = offline;
        o.checks.add(check);
        if (start) {
            o.runStatus = 1;
            o.startTime = time;
        }
        if (last) {
            o.runStatus = 2;
            o.finishTime = time;
        }
        return p;
    }

    private static boolean checked(Order o, Seed.Point p) {
        for (Check c : o.checks) {
            if (c.point == p) {
                return true;
            }
        }
        return false;
    }

    // ---- results, used by the records

    int score(Order o) {
        int score = 0;
        for (Check c : o.checks) {
            score += c.point.score;
        }
        return score;
    }

    /** A finished score game counts; a finished race counts only when every point was reached. */
    int scoreValid(Order o) {
        if (o.runStatus != 2) {
            return 0;
        }
        return o.act.actType != 1 || o.checks.size() == o.level.points.size() ? 1 : 0;
    }

    long takeTime(Order o) {
        return o.runStatus == 2 ? (o.finishTime - o.startTime) / 1000 : 0;
    }

    /** Place among the finished runs of the same level (0 while not finished). */
    int rank(Order o) {
        if (o.runStatus != 2) {
            return 0;
        }
        int rank = 1;
        for (Order x : orders.values()) {
            if (x != o && x.level == o.level && x.act == o.act && x.runStatus == 2 && better(x, o)) {
                rank++;
            }
        }
        return rank;
    }

    private boolean better(Order x, Order o) {
        int a = o.act.actType == 1 ? scoreValid(x) : score(x);
        int b = o.act.actType == 1 ? scoreValid(o) : score(o);
        return a != b ? a > b : takeTime(x) < takeTime(o);
    }
}
