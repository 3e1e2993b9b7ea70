package com.sytevel.orienteering.main.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.google.gson.JsonParser;
import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.loading.LoadingActivity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.games.GameDetailActivity;
import com.sytevel.orienteering.main.games.SignUpActivity;
import com.sytevel.orienteering.main.mine.applyCard.EditRegistrationCardActivity;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import cn.qqtheme.framework.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the sign-up, order and profile job tests share: the app's start, a new user logged in
 * through the app's login screen, moving between screens as the app starts them, and the WeChat
 * package the payment check looks for.
 */
final class MineJobs {
    static BackendServer server;
    /** The activities created and not yet destroyed, with their lifecycle controllers. */
    private static final Map<Activity, ActivityController<?>> open = new HashMap<>();

    private MineJobs() {
    }

    /** The app's start, logged out: launcher, splash (skipped), main screen. */
    static MainActivity startApp() throws Exception {
        server = AppTestSupport.server();
        SessionKeeper.setSession(RuntimeEnvironment.getApplication(), "");
        UserInfoKeeper.setUserInfo(null);
        // The user grants what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        LoadingActivity loading = splash.get();
        open.put(loading, splash);
        loading.findViewById(R.id.tv_skip_ad).performClick();
        close(loading);
        MainActivity main = next(loading, MainActivity.class);
        AppTestSupport.runFor(300);
        return main;
    }

    /** The app's start, then a new account logged in through the Mine tab's login screen. */
    static MainActivity startLoggedIn() throws Exception {
        MainActivity main = startApp();
        String mobile = newAccount("secret1");
        tab(main, "mine").findViewById(R.id.tv_name).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.edit_login_phone_number, mobile);
        type(login, R.id.edit_pwd, "secret1");
        login.findViewById(R.id.tv_Login).performClick();
        AppTestSupport.waitUntil(login::isFinishing);
        close(login);
        return main;
    }

    /** Registers a new mobile through the stand-in's endpoints, reading the codes it "sent". */
    static String newAccount(String pwd) throws Exception {
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        JsonObject captcha = call("get_verify_code");
        String key = captcha.get("verifyKey").getAsString();
        call("send_sms", "mobile", mobile, "smsType", "1", "verifyKey", key,
                "verifyCode", lastLogged("captcha verifyKey=" + key + " code=(\\w+)"));
        String token = call("check_sms", "mobile", mobile, "smsType", "1",
                "smsCode", lastLogged("sms mobile=" + mobile + " type=1 code=(\\d+)")).get("smsToken").getAsString();
        call("register", "mobile", mobile, "smsToken", token, "pwd", pwd);
        return mobile;
    }

    /** A POST to the stand-in's API; fails unless its code is 0; returns its data. */
    static JsonObject call(String endpoint, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/run_v2/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("sessionKey", SessionKeeper.getSession(RuntimeEnvironment.getApplication()));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try (InputStream in = c.getInputStream()) {
            reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.has("data") ? reply.getAsJsonObject("data") : null;
    }

    /** The first group of the stand-in's last log line that matches. */
    static String lastLogged(String regex) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile(regex).matcher(log.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("not logged: " + regex);
    }

    /** Taps a bottom tab of the main screen and returns its fragment's view. */
    static View tab(MainActivity main, String tag) {
        main.findViewById(R.id.main_bottom_container).findViewWithTag(tag).performClick();
        AppTestSupport.runFor(100);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    /** The activity the given one started last, created and resumed as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, nextIntent(from, cls)).setup();
        open.put(controller.get(), controller);
        return controller.get();
    }

    /** The main screen comes to the front again: it is paused and resumed. */
    static void resume(MainActivity main) {
        open.get(main).pause().resume();
        AppTestSupport.runFor(100);
    }

    /** The Intent of the activity the given one started last, checked to be for cls. */
    static Intent nextIntent(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The system's permission prompts (for the permissions the app asks for at start) are no
        // screen of the app.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(String.valueOf(intent), cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finished activity goes through onPause, onStop and onDestroy, as Android takes it down. */
    static void close(Activity finished) {
        assertTrue(finished.isFinishing());
        open.remove(finished).pause().stop().destroy();
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    static void returnTo(Activity caller, Activity finished) {
        close(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppTestSupport.runFor(100);
    }

    /** Opens the game's detail page from the Games tab. */
    static GameDetailActivity detailPage(MainActivity main, String game) {
        View games = tab(main, "games");
        AppTestSupport.waitUntil(() -> withText(games, game) != null);
        View item = withText(games, game);
        while (item.getParent() != games.findViewById(R.id.swipe_target)) {
            item = (View) item.getParent();
        }
        // The top game is the list's banner, which has its own tap.
        View banner = item.findViewById(R.id.iv_games_banner);
        (banner != null ? banner : item).performClick();
        return next(main, GameDetailActivity.class);
    }

    /** Taps sign-up on the detail page. */
    static SignUpActivity signUpPage(GameDetailActivity detail) {
        detail.findViewById(R.id.tv_sign_now).performClick();
        SignUpActivity signUp = next(detail, SignUpActivity.class);
        AppTestSupport.runFor(300);
        return signUp;
    }

    /** Taps the radio button of the level named. */
    static void level(SignUpActivity signUp, String name) {
        ((View) withText(signUp.findViewById(R.id.radio_group), name).getParent())
                .findViewById(R.id.radio_btn).performClick();
    }

    /** What a payment screen would answer: the pay_result Ping++ hands to onActivityResult. */
    static void payResult(Activity activity, String result) throws Exception {
        Intent data = new Intent().putExtra("pay_result", result);
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(activity, Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
    }

    /** Taps the item of the select dialog showing now. */
    static void choose(String item) {
        AppTestSupport.runFor(100);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                AppTestSupport.runFor(100);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Drags a wheel of the address picker up by some rows, slowly, and lets it come to rest. */
    static void drag(View wheel, int rows) {
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        for (int i = 1; i <= rows; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 10, 1000 - i * row, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + rows * 1000 + 1000, MotionEvent.ACTION_UP, 10, 1000 - rows * row, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Fills every field of the registration card form with this ID card number and 广东省深圳市,
     * then taps save.
     */
    static void fillCard(EditRegistrationCardActivity edit, String idNum) {
        type(edit, R.id.edt_name, "李雷");
        edit.findViewById(R.id.tv_gender).performClick();
        choose("男");
        type(edit, R.id.edt_identification_card, idNum);
        type(edit, R.id.edt_phonenum, "13800138000");
        type(edit, R.id.edt_email, "lilei@example.com");
        edit.findViewById(R.id.tv_size).performClick();
        choose("L");
        edit.findViewById(R.id.tv_blood_type).performClick();
        choose("O型");
        pickCity(edit, 18, 2);
        type(edit, R.id.edt_address, "南山区科技园1号");
        type(edit, R.id.edt_urgency_name, "韩梅梅");
        type(edit, R.id.edt_urgency_phonenum, "13900139000");
        edit.findViewById(R.id.tv_right).performClick();
        AppTestSupport.runFor(300);
    }

    /** Opens the province/city picker, turns its wheels by these rows and confirms. */
    static void pickCity(EditRegistrationCardActivity edit, int provinceRows, int cityRows) {
        edit.findViewById(R.id.tv_provinces_and_cities).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), WheelView.class, wheels);
        drag(wheels.get(0), provinceRows);
        drag(wheels.get(1), cityRows);
        withText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    static <T extends View> void collect(View root, Class<T> cls, List<T> found) {
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), cls, found);
            }
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root whose text is the given one. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Installs a WeChat package, signed as the WeChat SDK expects (the certificate it checks is
     * read from the served SDK's class).
     */
    static void installWeChat() throws Exception {
        String sdk;
        try (InputStream in = MineJobs.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            sdk = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        assertTrue(cert.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
