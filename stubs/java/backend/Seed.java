// Stand-in for the app's backend (not reachable here): the starting data, read from /backend/seed.json.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The seed file as Gson reads it. "{server}" in the file becomes the server's base URL, and the
 * offsets in hours become epoch milliseconds counted from the server's start.
 */
class Seed {

    static final long HOUR = 3600 * 1000L;

    AppVersion appVersion;
    Qiniu qiniu;
    String mapTileUrl;
    String topActId;
    String agreement;
    List<Act> activities;
    List<News> news;
    List<Ad> ads;
    List<Station> weatherStations;

    static class AppVersion {
        String version;
        String minVersion;
        String tip;
        String url;
    }

    static class Qiniu {
        String accessKey;
        String bucket;
    }

    static class Loc {
        String lat;
        String lng;
        String desc;
    }

    static class Act {
        String id;
        String name;
        String province;
        String city;
        String image;
        String intro;
        Loc location;
        int actType;
        int needApplyCard;
        String equidistance;
        String mapper;
        int showSatelliteTile;
        int showPosition;
        double publishOffsetHours;
        double applyEndOffsetHours;
        double startOffsetHours;
        double endOffsetHours;
        List<Point> checkPoints;
        List<Level> levels;
        transient long publishTime;
        transient long applyTime;
        transient long startTime;
        transient long endTime;

        Point point(String pointId) {
            for (Point p : checkPoints) {
                if (p.id.equals(pointId)) {
                    return p;
                }
            }
            return null;
        }

        Level level(String levelId) {
            for (Level l : levels) {
                if (l.id.equals(levelId)) {
                    return l;
                }
            }
            return null;
        }

        /** The level's check points in their order: the first is the start, the last the finish. */
        List<Point> points(Level level) {
            List<Point> list = new ArrayList<>();
            for (String id : level.points) {
                list.add(point(id));
            }
            return list;
        }
    }

    static class Point {
        String id;
        String pointNumber;
        String bluetoothKey;
        int score;
        Loc location;
        Description description;
        Question question;

        double lat() {
            return Double.parseDouble(location.lat);
        }

        double lng() {
            return Double.parseDouble(location.lng);
        }
    }

    static class Description {
        List<String> direction;
        List<String> location;
        List<String> terrain;
        List<String> otherDesc;
    }

    /** A check point's question page; answer is the index of the right option. */
    static class Question {
        String text;
        List<String> options;
        int answer;
    }

    static class Level {
        String id;
        String name;
        int startType;
        int fee;
        int needApplyCode;
        int pointCheckType;
        List<String> points;
        List<String> applyCodes;
    }

    static class News {
        String id;
        String title;
        List<String> tags;
        double minutesAgo;
        String image;
        String url;
        String content;
        transient long time;
    }

    static class Ad {
        String imageUrl;
        String url;
        double startOffsetHours;
        double endOffsetHours;
    }

    static class Station {
        String province;
        String city;
        String adcode;
        double lat;
        double lng;
        String weather;
        String temperature;
        String humidity;
        String winddirection;
        String windpower;
    }

    static Seed load(String baseUrl, long startTime) throws IOException {
        String text;
        try (InputStream in = Seed.class.getResourceAsStream("/backend/seed.json")) {
            text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
        }
        Seed seed = new Gson().fromJson(text.replace("{server}", baseUrl), Seed.class);
        for (Act a : seed.activities) {
            a.publishTime = startTime + (long) (a.publishOffsetHours * HOUR);
            a.applyTime = startTime + (long) (a.applyEndOffsetHours * HOUR);
            a.startTime = startTime + (long) (a.startOffsetHours * HOUR);
            a.endTime = startTime + (long) (a.endOffsetHours * HOUR);
        }
        for (News n : seed.news) {
            n.time = startTime - (long) (n.minutesAgo * 60 * 1000);
        }
        return seed;
    }

    Act act(String actId) {
        for (Act a : activities) {
            if (a.id.equals(actId)) {
                return a;
            }
        }
        return null;
    }

    /** The check point with this id, in whichever activity holds it. */
    Point point(String pointId) {
        for (Act a : activities) {
            Point p = a.point(pointId);
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
