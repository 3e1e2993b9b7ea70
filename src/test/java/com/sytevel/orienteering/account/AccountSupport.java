package com.sytevel.orienteering.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.loading.LoadingActivity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;
import com.sytevel.orienteering.widget.tab.MainBottomLayout;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs' shared steps: the app from its launcher, screens followed, codes read from the stand-in's log. */
final class AccountSupport {
    private static final Random RANDOM = new Random();

    private AccountSupport() {
    }

    /** Starts logged out, as a new user would. */
    static BackendServer loggedOut() throws Exception {
        BackendServer server = AppTestSupport.server();
        SessionKeeper.setSession(MainApplication.getInstance(), "");
        UserInfoKeeper.setUserInfo(null);
        return server;
    }

    /** A mobile number no account has yet. */
    static String newMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** The launcher's splash, then the main screen it hands on to. */
    static ActivityController<MainActivity> startMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        AppTestSupport.waitUntil(loading::isFinishing);
        Intent next = shadowOf(loading).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static void tab(MainActivity main, String tag) {
        ((MainBottomLayout) main.findViewById(R.id.main_bottom_container)).findViewWithTag(tag).performClick();
        AppTestSupport.runFor(300);
    }

    /** The screen the given one started (past the system's permission asks), opened as Android would open it. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The code of the last log line that starts with prefix and holds "code=". */
    static String lastCode(BackendServer server, String prefix) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("code=(\\S+)").matcher(log.get(i));
            if (log.get(i).startsWith(prefix) && m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("no " + prefix + " in " + log);
    }

    /** Waits until the screen shows its image code, then reads it (off the log). */
    static String captcha(BackendServer server, Activity activity) {
        AppTestSupport.waitUntil(() -> ((ImageView) activity.findViewById(R.id.iv_img_code)).getDrawable() != null);
        return lastCode(server, "captcha");
    }

    /** Waits until an SMS code of the given type has gone to mobile, then reads it. */
    static String sms(BackendServer server, String mobile, int type) {
        String prefix = "sms mobile=" + mobile + " type=" + type;
        AppTestSupport.waitUntil(() -> server.log().stream().anyMatch(l -> l.startsWith(prefix)));
        return lastCode(server, prefix);
    }

    /** Registers an account through the stand-in's own endpoints; returns its mobile. */
    static String newAccount(BackendServer server, String pwd) throws Exception {
        String mobile = newMobile();
        String key = field(call(server, "get_verify_code", ""), "verifyKey");
        call(server, "send_sms", "smsType=1&verifyKey=" + key + "&verifyCode=" + lastCode(server, "captcha")
                + "&mobile=" + mobile);
        String token = field(call(server, "check_sms", "smsType=1&mobile=" + mobile
                + "&smsCode=" + lastCode(server, "sms mobile=" + mobile)), "smsToken");
        call(server, "register", "mobile=" + mobile + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&smsToken=" + token);
        return mobile;
    }

    static String call(BackendServer server, String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/run_v2/" + path + "?" + query)
                .openConnection();
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.startsWith("{\"code\":0"));
            return body;
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** WeChat as the SDK expects to find it: its package, signed with the certificate the SDK checks. */
    static void installWeChat() throws Exception {
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's part: the user agrees, and WeChat answers the app's SendAuth.Req with a code through the SDK's channel. */
    static Intent weChatAnswers(Intent request, String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 1;
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        return shadowOf(app).getNextStartedActivity();
    }
}
