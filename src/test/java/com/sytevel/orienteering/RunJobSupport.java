package com.sytevel.orienteering;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.records.run.RunRecordActivity;
import com.sytevel.orienteering.main.run.SportActivity;
import com.sytevel.orienteering.main.run.run.RunActivity;
import com.sytevel.orienteering.main.run.run.model.RouteUploadEntity;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the run and record job tests: a new user signed up at the backend stand-in and logged
 * in through the app's own login screen, and GPS fixes fed through Android's LocationManager.
 */
public final class RunJobSupport {
    /** Elapsed-realtime spacing of fed fixes: more than the app's longest request interval (60 s). */
    private static final long FIX_SPACING_NANOS = TimeUnit.SECONDS.toNanos(61);
    private static long fixElapsedNanos = 0;
    private static ServiceController<MotionService> motionService;
    private static int startId = 0;

    private RunJobSupport() {
    }

    /**
     * Starts the app from its launcher as a new user who grants location, signs up at the stand-in
     * (the codes read from its log, as from a phone) and logs in through the login screen that the
     * run tab opens; returns the main screen.
     */
    public static MainActivity startLoggedIn() throws Exception {
        BackendServer server = AppTestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SessionKeeper.setSession(app, "");
        motionService = null;
        String mobile = "139" + (10000000 + (long) (Math.random() * 89999999));
        String verifyKey = call("get_verify_code").get("verifyKey").getAsString();
        call("send_sms", "mobile", mobile, "smsType", "1", "verifyKey", verifyKey,
                "verifyCode", lastCode(server, "verifyKey=" + verifyKey));
        String smsToken = call("check_sms", "mobile", mobile, "smsType", "1",
                "smsCode", lastCode(server, "mobile=" + mobile)).get("smsToken").getAsString();
        call("register", "mobile", mobile, "pwd", "secret1", "smsToken", smsToken);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        AppTestSupport.waitUntil(splash::isFinishing);
        MainActivity main = follow(splash, MainActivity.class);
        main.findViewById(R.id.main_bottom_container).findViewWithTag("run").performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_phone_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("secret1");
        login.findViewById(R.id.tv_Login).performClick();
        AppTestSupport.waitUntil(login::isFinishing);
        return main;
    }

    /** Opens the screen started last, which must be of class cls. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * A GPS fix at the given time (ms), through Android's LocationManager; each one is stamped a
     * request interval after the one before in elapsed realtime, so none is dropped as too soon.
     */
    public static void fix(double lat, double lng, double altitude, float accuracy, float speed, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(time);
        fixElapsedNanos += FIX_SPACING_NANOS;
        location.setElapsedRealtimeNanos(fixElapsedNanos);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        AppTestSupport.waitUntil(() -> true);
    }

    /**
     * Plays the system's part for MotionService: creates it on the app's first start request, hands
     * it each start request the app made since, and destroys it when the app stops it.
     */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (motionService == null) {
                motionService = Robolectric.buildService(MotionService.class, intent).create();
            }
            motionService.withIntent(intent).startCommand(0, ++startId);
        }
        if (app.getNextStoppedService() != null && motionService != null) {
            motionService.destroy();
            motionService = null;
        }
    }

    /** Runs the main looper and the app's service requests until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        AppTestSupport.waitUntil(() -> {
            runServices();
            return condition.call();
        });
    }

    /**
     * One API call to the stand-in, as the logged-in user (if any); returns its data, failing on a
     * non-zero code.
     */
    public static JsonObject call(String api, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl() + "/run_v2/" + api).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.setRequestProperty("sessionKey", SessionKeeper.getSession(RuntimeEnvironment.getApplication()));
        http.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (Reader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
            JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply.has("data") ? reply.getAsJsonObject("data") : new JsonObject();
        }
    }

    /**
     * Uploads a track of the user's own through the stand-in: from start, one point per
     * {lat, lng} every 30 s, with a kilometre split at the first point past each whole km.
     */
    public static void uploadTrack(String runType, String actOrderNo, long start, double[][] points,
            int... checkPointIndex) throws Exception {
        RouteUploadEntity route = new RouteUploadEntity();
        route.positionList = new ArrayList<>();
        route.kilometerInfo = new ArrayList<>();
        route.checkPointIndex = new ArrayList<>();
        float metres = 0;
        for (int i = 0; i < points.length; i++) {
            RouteUploadEntity.Pos pos = new RouteUploadEntity.Pos();
            pos.timestamp = start + i * 30000L;
            pos.coords = new RouteUploadEntity.Coords();
            pos.coords.latitude = points[i][0];
            pos.coords.longitude = points[i][1];
            pos.coords.accuracy = 5;
            if (i > 0) {
                float segment = AMapUtils.calculateLineDistance(new LatLng(points[i - 1][0], points[i - 1][1]),
                        new LatLng(points[i][0], points[i][1]));
                metres += segment;
                pos.coords.speed = segment / 30;
            }
            route.positionList.add(pos);
            if (metres >= 1000 * (route.kilometerInfo.size() + 1)) {
                RouteUploadEntity.KmInfo km = new RouteUploadEntity.KmInfo();
                km.kilometerNum = route.kilometerInfo.size() + 1;
                km.positionIndex = i;
                km.duration = i * 30L - (km.kilometerNum == 1 ? 0 : 30L * route.kilometerInfo.get(km.kilometerNum - 2).positionIndex);
                route.kilometerInfo.add(km);
            }
        }
        for (int i : checkPointIndex) {
            route.checkPointIndex.add(i);
        }
        route.runStartTime = start;
        route.runStopTime = start + (points.length - 1) * 30000L;
        route.runDistance = (long) metres;
        call("upload_route_info", "runType", runType, "actOrderNo", actOrderNo, "route", new Gson().toJson(route));
    }

    /** n points 100 m apart, going north from lat, lng. */
    public static double[][] line(double lat, double lng, int n) {
        double[][] points = new double[n][];
        for (int i = 0; i < n; i++) {
            points[i] = new double[]{lat + i * 100 / 111195.0, lng};
        }
        return points;
    }

    /**
     * Signs up for the free level of the score game in progress, checks in at its start, at points
     * 41 and 43 and at the finish through the stand-in, and uploads the track through them, one
     * point between each two.
     */
    public static void uploadOtRun(long start) throws Exception {
        String order = call("apply_act", "actId", "1002", "actLevelId", "3004").get("actOrderNo").getAsString();
        JsonArray points = call("get_act_map", "actId", "1002", "actLevelId", "3004").getAsJsonArray("levelCheckPointList");
        int[] visited = {0, 1, 3, 5};
        double[][] track = new double[visited.length * 2 - 1][];
        int[] checkIndex = new int[visited.length];
        for (int i = 0; i < visited.length; i++) {
            JsonObject point = points.get(visited[i]).getAsJsonObject();
            JsonObject location = point.getAsJsonObject("location");
            track[2 * i] = new double[]{location.get("lat").getAsDouble(), location.get("lng").getAsDouble()};
            if (i > 0) {
                track[2 * i - 1] = new double[]{(track[2 * i][0] + track[2 * i - 2][0]) / 2, (track[2 * i][1] + track[2 * i - 2][1]) / 2};
            }
            checkIndex[i] = 2 * i;
            call("reach_check_point", "actOrderNo", order, "pointId", point.get("id").getAsString(),
                    "lat", "" + track[2 * i][0], "lng", "" + track[2 * i][1],
                    "timestamp", "" + (start + 2 * i * 30000L), "positionIndex", "" + 2 * i);
        }
        uploadTrack("2", order, start, track, checkIndex);
    }

    /** From the main screen's run tab to a started run, past the 3-2-1-GO countdown. */
    public static RunActivity startRun(MainActivity main) {
        main.findViewById(R.id.main_bottom_container).findViewWithTag("run").performClick();
        SportActivity sport = follow(main, SportActivity.class);
        sport.findViewById(R.id.ll_outdoor_run).performClick();
        RunActivity run = follow(sport, RunActivity.class);
        assertEquals("3", text(run, R.id.tv_counter));
        waitUntil(() -> run.findViewById(R.id.rl_counter).getVisibility() == View.GONE);
        assertTrue(MotionRecorder.getInstance().isRecording());
        return run;
    }

    /** Holds the view down for two seconds. */
    public static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
        AppTestSupport.runFor(2000);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f);
    }

    public static void touch(View v, int action, float x) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Runs 150 m north from lat, lng in 30 s and finishes with the stand-in out of reach, so the run
     * is saved on the phone but not uploaded.
     */
    public static void recordRunOffline(MainActivity main, double lat, double lng) throws Exception {
        RunActivity run = startRun(main);
        long now = System.currentTimeMillis();
        for (int i = 0; i <= 3; i++) {
            fix(lat + i * 50.5 / 111195.0, lng, 10, 5, 5f, now + i * 10000L);
        }
        waitUntil(() -> MotionRecorder.getInstance().getSummary().totalDistance == 150);
        BackendServer server = AppTestSupport.server();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("orienteering.server", server.getBaseUrl().replace(":" + server.getPort(), ":" + closed.getLocalPort()));
        }
        longPress(run.findViewById(R.id.btn_finish));
        choose(R.id.btn_choice1);
        waitUntil(run::isFinishing);
        System.setProperty("orienteering.server", server.getBaseUrl());
    }

    /** Taps tab i (月, 周, 日) of the records screen and returns its page once it lists records. */
    public static View recordsPage(RunRecordActivity records, int i) {
        ((TabLayout) records.findViewById(R.id.run_record_pager_indicator)).getTabAt(i).select();
        Fragment f = records.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.run_record_view_pager + ":" + i);
        ListView list = f.getView().findViewById(R.id.run_record_list_view);
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount());
        return f.getView();
    }

    /** Taps a button of the dialog shown last. */
    public static void choose(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The code of the newest log line that holds key. */
    private static String lastCode(BackendServer server, String key) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains(key)) {
                return log.get(i).substring(log.get(i).indexOf("code=") + 5);
            }
        }
        throw new AssertionError("no code sent for " + key);
    }
}
