package com.sytevel.orienteering.main.run.ot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.PaidOrders;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.loading.LoadingActivity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.run.SportActivity;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;
import com.sytevel.orienteering.widget.dialog.ReachFirstPointSuccessDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the orienteering job tests: a new account logged in through the app's
 * login screen, sign-ups through the stand-in, the app's started services run as Android would,
 * positions fed through LocationManager and beacons through the LE scan callbacks.
 */
final class OtJobSupport {
    static final String PWD = "secret123";
    private static ServiceController<MotionService> motion;
    private static int startId;
    private static long fixTime = System.currentTimeMillis();

    private OtJobSupport() {
    }

    /**
     * LocationManager as Android 35 keeps it for an app that targets SDK 28: the GpsStatus
     * listener APIs still work (Robolectric's shadow refuses them above SDK 30 whatever the target).
     */
    @Implements(LocationManager.class)
    public static class LegacyGpsStatus extends ShadowLocationManager {
        private final Set<GpsStatus.Listener> listeners = new HashSet<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            listeners.add(listener);
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            listeners.remove(listener);
        }

        /** GPS switched on or off in the system settings: the provider and the GPS status event. */
        static void switchGps(boolean on) {
            LegacyGpsStatus shadow = Shadow.extract(app().getSystemService(Context.LOCATION_SERVICE));
            shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
            for (GpsStatus.Listener l : new ArrayList<>(shadow.listeners)) {
                l.onGpsStatusChanged(on ? GpsStatus.GPS_EVENT_STARTED : GpsStatus.GPS_EVENT_STOPPED);
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A stand-in API call; fails unless the reply's code is 0. */
    static JsonObject api(String path, String session, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = post("/run_v2" + path, "application/x-www-form-urlencoded", session, body.toString());
        JsonObject reply = JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.get("data") != null && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : reply;
    }

    static HttpURLConnection post(String path, String type, String session, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (session != null) {
            c.setRequestProperty("sessionKey", session);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return c;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The last code the stand-in "sent" whose log line matches the pattern. */
    private static String sent(String regex) throws Exception {
        String code = null;
        for (String line : AppTestSupport.server().log()) {
            Matcher m = Pattern.compile(regex).matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** Registers a new mobile through the stand-in, reading the captcha and SMS like a person. */
    static String newAccount() throws Exception {
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        String key = api("/get_verify_code", null).get("verifyKey").getAsString();
        api("/send_sms", null, "mobile", mobile, "smsType", "1", "verifyKey", key,
                "verifyCode", sent("captcha verifyKey=" + key + " code=(\\S+)"));
        String sms = sent("sms mobile=" + mobile + " type=1 code=(\\d+)");
        String token = api("/check_sms", null, "mobile", mobile, "smsType", "1", "smsCode", sms).get("smsToken").getAsString();
        api("/register", null, "mobile", mobile, "smsToken", token, "pwd", PWD);
        return mobile;
    }

    /** The app from its launcher to the main screen, logged in through the login screen as a new user. */
    static MainActivity startLoggedIn() throws Exception {
        AppTestSupport.server();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        String mobile = newAccount();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitUntil(loading::isFinishing);
        MainActivity main = follow(loading, MainActivity.class);
        main.getWindow().getDecorView().findViewWithTag("run").performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_phone_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(PWD);
        login.findViewById(R.id.tv_Login).performClick();
        waitUntil(login::isFinishing);
        return main;
    }

    static String session() {
        return SessionKeeper.getSession(app());
    }

    /**
     * Signs the logged-in user up for a level, with a registration card first; for a paid level
     * the test plays a payment taken by Ping++ (the order is marked paid in the stand-in).
     */
    static String signUp(String actId, String levelId) throws Exception {
        api("/modify_apply_card", session(), "name", "张三", "mobile", "13900000000");
        JsonObject order = api("/apply_act", session(), "actId", actId, "actLevelId", levelId);
        String orderNo = order.get("actOrderNo").getAsString();
        if (order.has("charge")) {
            PaidOrders.markPaid(AppTestSupport.server(), orderNo);
        }
        return orderNo;
    }

    /** Waits until the given activity has started the class, and opens it as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return open(from, cls).get();
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        List<Intent> started = new ArrayList<>();
        Intent[] found = new Intent[1];
        try {
            waitUntil(() -> {
                for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                    started.add(i);
                    if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(cls.getSimpleName() + " not started; started: " + started);
        }
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        runServices();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens the start screen of the user's only game from the run tab, once it may check in. */
    static OtStartActivity startScreen(MainActivity main) {
        main.getWindow().getDecorView().findViewWithTag("run").performClick();
        SportActivity sport = follow(main, SportActivity.class);
        click(sport, R.id.ll_orienteering);
        OtListActivity list = follow(sport, OtListActivity.class);
        ListView lv = list.findViewById(R.id.lv_sports);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        OtStartActivity start = follow(list, OtStartActivity.class);
        waitUntil(() -> ((TextView) start.findViewById(R.id.tv_check_text)).getCurrentTextColor() == Color.WHITE);
        return start;
    }

    /** Checks in at the start by GPS (the user stands there) and follows the success dialog to the run. */
    static OtActivity checkInAtStart(OtStartActivity start) {
        click(start, R.id.rl_check_now);
        return confirmStart(start);
    }

    static OtActivity confirmStart(OtStartActivity start) {
        waitUntil(() -> dialog() instanceof ReachFirstPointSuccessDialog);
        dialog().findViewById(R.id.tv_confirm).performClick();
        return follow(start, OtActivity.class);
    }

    /** Taps "check in" where the user stands and waits until the point is marked in the track. */
    static void reach(OtActivity run, String id) {
        click(run, R.id.tv_reach_point);
        waitUntil(() -> checked().contains(id));
    }

    /** Runs the main looper (and the services the app starts) until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) {
        AppTestSupport.waitUntil(() -> {
            runServices();
            return condition.call();
        });
    }

    /** Hands the services the app started or stopped to a MotionService, as Android would. */
    static void runServices() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (motion == null) {
                motion = Robolectric.buildService(MotionService.class, i).create();
            }
            motion.withIntent(i).startCommand(0, ++startId);
        }
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) {
            if (motion != null) {
                motion.destroy();
                motion = null;
            }
        }
    }

    /** A GPS fix a minute after the last one (so every filter of the app lets it through). */
    static void walkTo(double lat, double lng) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        fixTime += 60000;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(fixTime);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MotionRecorder recorder = MotionRecorder.getInstance();
        waitUntil(() -> !recorder.isRecording() || recorder.getPosList().size() > 0
                && recorder.getPosList().get(recorder.getPosList().size() - 1).timeStamp == fixTime);
    }

    /**
     * Plays the question page the browser screen shows: the user picks an option and submits; a
     * right answer redirects to the app's check-point address, which the web view hands on.
     */
    static boolean answer(Activity page, int option) throws Exception {
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url + "&option=" + option).openConnection();
        c.setInstanceFollowRedirects(false);
        String next = c.getHeaderField("Location");
        if (next == null) {
            return false;
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        return true;
    }

    /** The ids of the check points the recorder has marked in this run. */
    static List<String> checked() {
        List<String> ids = new ArrayList<>();
        for (MapInfoResponse.CheckPoint p : new ArrayList<>(MotionRecorder.getInstance().getMotionData().checkPoints)) {
            ids.add(p.id);
        }
        return ids;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Points the app at a port where nothing listens (true) or back at the stand-in (false). */
    static void offline(boolean off) throws Exception {
        String url = AppTestSupport.server().getBaseUrl();
        if (off) {
            try (ServerSocket closed = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + closed.getLocalPort();
            }
        }
        System.setProperty("orienteering.server", url);
    }

    static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /**
     * Waits for the app's LE scan; then a beacon advertises the name (AD type 0x09) ten times a
     * second for a second, or until the scan stops.
     */
    static void beacon(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        waitUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        byte[] key = name.getBytes();
        byte[] record = new byte[31];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (key.length + 1);
        record[4] = 0x09;
        System.arraycopy(key, 0, record, 5, key.length);
        for (int i = 0; i < 10 && !shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:00:20:01"), -60, record);
            }
            AppTestSupport.runFor(100);
        }
    }
}
