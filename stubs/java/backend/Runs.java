// Stand-in for the app's backend (not reachable here): uploaded tracks, records, totals and shares.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;

import static backend.BackendServer.obj;

/**
 * The tracks users upload (runType 1 outdoor run, 2 orienteering with its order), read as the
 * app's EntitiesAdapter writes them: runStartTime/runStopTime in ms, positionList with timestamp,
 * coords (latitude, longitude, altitude, speed m/s, accuracy) and pausePoint, kilometerInfo,
 * checkPointIndex. Distances are in metres, durations in seconds, paces in seconds per km.
 */
class Runs {

    static class Route {
        String routeId;
        String shareNo;
        String runType;
        long userId;
        Games.Order order;
        JsonObject json;
        List<JsonObject> positions;
        /** Distance covered up to each position. */
        double[] cum;
        double distance;
        double seconds;
        double climbing;
        int minPace;
        int maxPace;
        long runStartTime;
        long runStopTime;

        /** Sums the track as the app's recorder does: no distance or time across a pause point. */
        void compute(JsonObject route) {
            json = route;
            runStartTime = (long) num(route, "runStartTime");
            runStopTime = (long) num(route, "runStopTime");
            positions = new ArrayList<>();
            if (route.has("positionList")) {
                for (JsonElement e : route.getAsJsonArray("positionList")) {
                    positions.add(e.getAsJsonObject());
                }
            }
            cum = new double[positions.size()];
            distance = seconds = climbing = 0;
            minPace = maxPace = 0;
            for (int i = 0; i < positions.size(); i++) {
                JsonObject c = positions.get(i).getAsJsonObject("coords");
                if (i > 0 && num(positions.get(i - 1), "pausePoint") != 1) {
                    JsonObject prev = positions.get(i - 1).getAsJsonObject("coords");
                    distance += BackendServer.distance(num(prev, "latitude"), num(prev, "longitude"),
                            num(c, "latitude"), num(c, "longitude"));
                    seconds += (num(positions.get(i), "timestamp") - num(positions.get(i - 1), "timestamp")) / 1000;
                    double climb = num(c, "altitude") - num(prev, "altitude");
                    if (climb > 0) {
                        climbing += climb;
                    }
                }
                cum[i] = distance;
                if (num(c, "speed") > 0) {
                    int pace = (int) (1000 / num(c, "speed"));
                    minPace = minPace == 0 ? pace : Math.min(minPace, pace);
                    maxPace = Math.max(maxPace, pace);
                }
            }
            if (positions.isEmpty()) {
                distance = num(route, "runDistance");
                seconds = Math.max(0, (runStopTime - runStartTime) / 1000 - num(route, "totalPauseTime"));
            }
        }
    }

    static double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private final BackendServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private long nextRouteId = 60001;

    Runs(BackendServer server) {
        this.server = server;
    }

    private Route ownRoute(Accounts.User u, String routeId) {
        Route r = routes.get(routeId);
        if (r == null) {
            throw new ApiError(2, "轨迹不存在");
        }
        if (r.userId != u.id) {
            throw new ApiError(4, "无权查看该轨迹");
        }
        return r;
    }

    /** The record shared as shareNo, or null. */
    Route findShare(String shareNo) {
        for (Route r : routes.values()) {
            if (r.shareNo.equals(shareNo)) {
                return r;
            }
        }
        return null;
    }

    private Route byShareNo(String shareNo) {
        Route r = findShare(shareNo);
        if (r == null) {
            throw new ApiError(2, "分享不存在");
        }
        return r;
    }

    /**
     * Stores a track and answers with its record (routeId, shareNo, rank, score...). The same run
     * uploaded again (the same order, or the same start time of a free run) replaces the earlier
     * upload and keeps its ids.
     */
    Object uploadRoute(Call c) {
        Accounts.User u = c.user();
        String runType = c.required("runType");
        if (!"1".equals(runType) && !"2".equals(runType)) {
            throw new ApiError(2, "参数无效: runType");
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(c.required("route")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiError(2, "轨迹数据无效");
        }
        Games.Order order = "2".equals(runType) ? server.games.ownOrder(u, c.required("actOrderNo")) : null;
        Route r = null;
        for (Route x : routes.values()) {
            if (x.userId == u.id && x.runType.equals(runType)
                    && (order != null ? x.order == order : x.runStartTime == (long) num(json, "runStartTime"))) {
                r = x;
            }
        }
        if (r == null) {
            r = new Route();
            r.routeId = String.valueOf(nextRouteId++);
            r.shareNo = BackendServer.random("abcdefghijkmnpqrstuvwxyz23456789", 10);
            r.runType = runType;
            r.userId = u.id;
            r.order = order;
            routes.put(r.routeId, r);
        }
        r.compute(json);
        return record(r);
    }

    /** One record of the run list, also the reply of an upload. */
    private Map<String, Object> record(Route r) {
        Games g = server.games;
        Games.Order o = r.order;
        Map<String, Object> m = obj("routeId", r.routeId, "shareNo", r.shareNo, "distance", (int) r.distance,
                "takeTime", (int) r.seconds, "startTime", r.runStartTime, "finishTime", r.runStopTime,
                "haveUploadRoute", "1", "checkPointNum", o == null ? 0 : o.checks.size(),
                "score", o == null ? 0 : g.score(o), "isScoreValid", o == null ? 0 : g.scoreValid(o),
                "rank", o == null ? "" : String.valueOf(g.rank(o)));
        if (o != null) {
            m.putAll(obj("actId", o.act.id, "actLevelId", o.level.id, "actLevelName", o.level.name,
                    "actLocationDesc", o.act.location.desc, "actName", o.act.name, "actOrderNo", o.orderNo,
                    "actType", String.valueOf(o.act.actType)));
        }
        return m;
    }

    private List<Route> userRoutes(Accounts.User u, String runType) {
        List<Route> list = new ArrayList<>();
        for (Route r : routes.values()) {
            if (r.userId == u.id && (runType == null || runType.equals(r.runType))) {
                list.add(r);
            }
        }
        return list;
    }

    /** The user's records of a runType, newest first; month ("yyyy-MM" or "yyyyMM", "" = all) filters by start. */
    Object runList(Call c) {
        String month = c.p("month");
        List<Route> list = userRoutes(c.user(), c.p("runType"));
        Collections.sort(list, new Comparator<Route>() {
            @Override
            public int compare(Route a, Route b) {
                return Long.compare(b.runStartTime, a.runStartTime);
            }
        });
        List<Object> records = new ArrayList<>();
        for (Route r : list) {
            if (month == null || month.replace("-", "").equals(new SimpleDateFormat("yyyyMM").format(new Date(r.runStartTime)))) {
                records.add(record(r));
            }
        }
        return obj("runList", records);
    }

    /** A stored track with its summary, in the shape of the app's TrackInfoResponse. */
    Object routeInfo(Call c) {
        Route r = ownRoute(c.user(), c.required("routeId"));
        Games g = server.games;
        Games.Order o = r.order;
        Map<String, Object> summary = obj("totalDistance", (int) r.distance, "totalTakeTime", (long) r.seconds,
                "maxPace", r.maxPace, "minPace", r.minPace,
                "averagePace", r.distance > 0 ? (float) (r.seconds / (r.distance / 1000)) : 0f,
                "speedPerHour", r.seconds > 0 ? (float) (r.distance / 1000 / (r.seconds / 3600)) : 0f,
                "rank", o == null ? 0 : g.rank(o), "checkPointNum", o == null ? 0 : o.checks.size(),
                "score", o == null ? 0 : g.score(o), "isScoreValid", o == null ? 0 : g.scoreValid(o),
                "stepNum", 0, "stepFrequency", 0f, "calorie", (int) (r.distance / 1000 * 62.16f),
                "climbing", (float) r.climbing);

        List<Object> positions = new ArrayList<>();
        for (JsonObject p : r.positions) {
            JsonObject co = p.getAsJsonObject("coords");
            positions.add(obj("timestamp", (long) num(p, "timestamp"), "pausePoint", (int) num(p, "pausePoint"),
                    "coords", obj("latitude", co.get("latitude").getAsString(), "longitude", co.get("longitude").getAsString(),
                            "altitude", num(co, "altitude"), "speed", (float) num(co, "speed"),
                            "accuracy", (float) num(co, "accuracy"), "heading", 0f)));
        }
        List<Object> kms = new ArrayList<>();
        int prevIndex = 0;
        if (r.json.has("kilometerInfo")) {
            for (JsonElement e : r.json.getAsJsonArray("kilometerInfo")) {
                JsonObject k = e.getAsJsonObject();
                int index = (int) num(k, "positionIndex");
                double metres = index < r.cum.length ? r.cum[index] - r.cum[Math.min(prevIndex, index)] : 1000;
                kms.add(obj("kilometerNum", (int) num(k, "kilometerNum"), "duration", (long) num(k, "duration"),
                        "kilometerDiff", (int) num(k, "kilometerDiff"), "positionIndex", index,
                        "pace", metres > 0 ? (float) (num(k, "duration") / (metres / 1000)) : 0f));
                prevIndex = index;
            }
        }
        List<Object> checkPointIndex = new ArrayList<>();
        if (r.json.has("checkPointIndex")) {
            for (JsonElement e : r.json.getAsJsonArray("checkPointIndex")) {
                checkPointIndex.add(e.getAsInt());
            }
        }
        Map<String, Object> route = obj("runDistance", r.json.has("runDistance") ? (int) num(r.json, "runDistance") : (int) r.distance,
                "runStartTime", r.runStartTime, "runStopTime", r.runStopTime, "kilometerInfo", kms,
                "checkPointIndex", checkPointIndex, "positionList", positions);
        return obj("summary", summary, "route", route);
    }

    /** Totals of the user's stored records, outdoor runs and orienteering apart. */
    Object homeRunInfo(Call c) {
        Accounts.User u = c.user();
        return obj("orienteerRunInfo", totals(userRoutes(u, "2")), "outdoorRunInfo", totals(userRoutes(u, "1")));
    }

    private Map<String, Object> totals(List<Route> list) {
        long time = 0;
        int distance = 0;
        int checkPoints = 0;
        int score = 0;
        for (Route r : list) {
            time += (long) r.seconds;
            distance += (int) r.distance;
            if (r.order != null) {
                checkPoints += r.order.checks.size();
                score += server.games.score(r.order);
            }
        }
        return obj("totalTakeTime", time, "totalDistance", distance, "totalNum", list.size(),
                "totalCheckPointNum", checkPoints, "totalScore", score);
    }

    /** A WeChat share card: type 1 an activity (actId), type 2 a record (shareNo). */
    Object shareData(Call c) {
        String type = c.required("type");
        if ("1".equals(type)) {
            Seed.Act a = server.games.act(c.required("actId"));
            return obj("title", a.name, "content", a.location.desc + " " + new SimpleDateFormat("M月d日").format(new Date(a.startTime)),
                    "link", server.games.detailUrl(a), "image", a.image, "desc", a.intro);
        }
        if ("2".equals(type)) {
            Route r = byShareNo(c.required("shareNo"));
            String content = summaryText(r);
            return obj("title", r.order == null ? "我完成了一次户外跑" : "我完成了" + r.order.act.name, "content", content,
                    "link", server.getBaseUrl() + "/h5/html/share/route.html?shareNo=" + r.shareNo,
                    "image", server.getBaseUrl() + "/img/share_route_" + r.runType + ".png", "desc", content);
        }
        throw new ApiError(2, "参数无效: type");
    }

    String summaryText(Route r) {
        long s = (long) r.seconds;
        String text = String.format("距离%.2f公里，用时%d:%02d:%02d", r.distance / 1000, s / 3600, s / 60 % 60, s % 60);
        if (r.order != null) {
            text += "，打卡" + r.order.checks.size() + "个，得分" + server.games.score(r.order);
        }
        return text;
    }

    /** For each check point after the start, in the order reached: distance (m) and time (s) from the one before. */
    Object shareRoutePoints(Call c) {
        Route r = byShareNo(c.required("shareNo"));
        List<Object> points = new ArrayList<>();
        if (r.order != null) {
            List<Games.Check> checks = new ArrayList<>(r.order.checks);
            Collections.sort(checks, new Comparator<Games.Check>() {
                @Override
                public int compare(Games.Check a, Games.Check b) {
                    return Long.compare(a.time, b.time);
                }
            });
            for (int i = 1; i < checks.size(); i++) {
                Games.Check a = checks.get(i - 1);
                Games.Check b = checks.get(i);
                double metres = 0 <= a.positionIndex && a.positionIndex <= b.positionIndex && b.positionIndex < r.cum.length
                        ? r.cum[b.positionIndex] - r.cum[a.positionIndex] : BackendServer.distance(a.lat, a.lng, b.lat, b.lng);
                points.add(obj("pointNumber", b.point.pointNumber, "distance", (float) metres, "takeTime", (b.time - a.time) / 1000));
            }
        }
        return obj("points", points);
    }
}
