package com.sytevel.orienteering;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;
import com.sytevel.orienteering.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the main-screen job tests: the app's start as a person meets it, a user of the backend
 * stand-in logged in on the app's own login screen, and the taps, drags and positions of a run.
 */
final class MainJobsSupport {
    private static final String PASSWORD = "secret66";

    private MainJobsSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the launcher's splash and skips it, as a person in a hurry does; the main screen is set up. */
    static ActivityController<MainActivity> startApp() {
        ActivityController<? extends Activity> splash = launch();
        tap(splash.get(), R.id.tv_skip_ad);
        Intent main = next(splash.get(), MainActivity.class);
        splash.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Opens the manifest's launcher activity, as a tap on the app's icon does. */
    static ActivityController<? extends Activity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class), launcher).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity `from` started last, checked to be of the class given. */
    static Intent next(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.runFor(0);
    }

    /** Taps one of the five tabs at the bottom of the main screen (0 home ... 4 mine). */
    static void tapTab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(index).performClick();
        AppTestSupport.runFor(0);
    }

    static Fragment tab(MainActivity main, String name) {
        return main.getSupportFragmentManager().findFragmentByTag(name);
    }

    /** Drags a finger from the middle of the view by dy pixels (positive: down) and lets go. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The texts of the visible TextViews with this id under the view, in layout order. */
    static List<String> texts(View view, int id) {
        List<String> list = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id && view instanceof TextView) {
                list.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    list.addAll(texts(((ViewGroup) view).getChildAt(i), id));
                }
            }
        }
        return list;
    }

    /** The texts with this id of every row a person can scroll the list to, top to bottom. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppTestSupport.runFor(0);
            rows.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return rows;
    }

    /** Answers the app's location request as a person allowing it, then the app comes back to the front. */
    static void allowLocation(ActivityController<MainActivity> main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        main.pause().resume();
        AppTestSupport.runFor(0);
    }

    /** A GPS fix at the position, a minute after the last one (the low-accuracy interval). */
    static void moveTo(double lat, double lng) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppTestSupport.runFor(0);
    }

    // ---- WeChat, whose part a run plays

    /** Installs a WeChat app signed as the served SDK expects WeChat to be. */
    static void installWeChat() throws IOException {
        String sdkClass = new String(readBytes(WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class")),
                StandardCharsets.ISO_8859_1);
        Matcher certificate = Pattern.compile("308202eb[0-9a-f]+").matcher(sdkClass);
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** The intent WeChat sends back to the app's WXEntryActivity with its answer. */
    static Intent weChatAnswer(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 638058496;
        return new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    // ---- a user of the backend stand-in

    static void logOut() {
        SessionKeeper.setSession(app(), "");
        UserInfoKeeper.setUserInfo(null);
    }

    static String session() {
        return SessionKeeper.getSession(app());
    }

    /**
     * Registers a new mobile with the stand-in, reading the image and SMS codes from its log as a
     * person reads them, then logs in on the app's login screen. Returns the mobile.
     */
    static String logInNewUser() throws IOException {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        String key = api("/get_verify_code", null).getAsJsonObject("data").get("verifyKey").getAsString();
        api("/send_sms", null, "mobile", mobile, "nationCode", "86", "smsType", "1", "verifyKey", key,
                "verifyCode", lastLogged("captcha verifyKey=" + key + " code=(\\w+)"));
        String token = api("/check_sms", null, "mobile", mobile, "smsType", "1",
                "smsCode", lastLogged("sms mobile=" + mobile + " type=1 code=(\\d+)"))
                .getAsJsonObject("data").get("smsToken").getAsString();
        api("/register", null, "mobile", mobile, "nationCode", "86", "pwd", PASSWORD, "smsToken", token);

        logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_phone_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(PASSWORD);
        tap(login, R.id.tv_Login);
        AppTestSupport.waitUntil(login::isFinishing);
        return mobile;
    }

    /** Signs the logged-in user up for a free level of a game; returns the order number. */
    static String signUp(String actId, String levelId) throws IOException {
        return api("/apply_act", session(), "actId", actId, "actLevelId", levelId)
                .getAsJsonObject("data").get("actOrderNo").getAsString();
    }

    private static String lastLogged(String pattern) throws IOException {
        String found = null;
        for (String line : AppTestSupport.server().log()) {
            Matcher m = Pattern.compile(pattern).matcher(line);
            if (m.find()) {
                found = m.group(1);
            }
        }
        assertNotNull("not in the server's log: " + pattern, found);
        return found;
    }

    /**
     * Makes the stand-in answer the endpoint as one it does not know (HTTP 404), as a failing
     * server would, until closed.
     */
    @SuppressWarnings("unchecked")
    static AutoCloseable failing(String path) throws Exception {
        Field field = BackendServer.class.getDeclaredField("api");
        field.setAccessible(true);
        Map<String, Object> api = (Map<String, Object>) field.get(AppTestSupport.server());
        Object handler = api.remove(path);
        return () -> api.put(path, handler);
    }

    /** Calls the stand-in's API as the app does (form POST, sessionKey header); fails on a non-zero code. */
    static JsonObject api(String path, String session, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl() + "/run_v2" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (session != null) {
            c.setRequestProperty("sessionKey", session);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
        assertEquals(path + ": " + reply, 0, reply.get("code").getAsInt());
        return reply;
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
