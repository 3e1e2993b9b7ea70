/*
 * Runs each account job as a user would, from the launcher through LoginActivity and its
 * sub-screens back to the Mine tab, using AccountSupport's helpers to type, click and follow
 * started activities. Codes a user would read, the image code and SMS codes, are taken from the
 * server's log, so the tests depend on the server writing them there. Each test starts with
 * loggedOut(), and each login ends in assertProfileShown, which resumes MainActivity and checks
 * the profile fetched with the stored session. The forgotten-password test swaps RxJava's
 * computation scheduler for a TestScheduler to drive the sixty-second resend countdown.
 */
package com.sytevel.orienteering.account;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.account.regist.ForgetPwdActivity;
import com.sytevel.orienteering.account.regist.RegistActivity;
import com.sytevel.orienteering.account.regist.WxRegistAct;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;
import com.sytevel.orienteering.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.sytevel.orienteering.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        BackendServer server = loggedOut();
        String mobile = newAccount(server, "trail-42");
        ActivityController<MainActivity> main = startMain();
        tab(main.get(), "mine");
        click(main.get(), R.id.tv_name);
        LoginActivity login = follow(main.get(), LoginActivity.class);

        // Ten digits are one short, so the login button stays off even with a valid password.
        type(login, R.id.edit_login_phone_number, mobile.substring(0, 10));
        type(login, R.id.edit_pwd, "trail-42");
        assertFalse(login.findViewById(R.id.tv_Login).isEnabled());
        // The number grouped 3, 4, 4 with spaces must still log in.
        type(login, R.id.edit_login_phone_number, mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7));
        click(login, R.id.tv_Login);
        AppTestSupport.waitUntil(login::isFinishing);

        String session = SessionKeeper.getSession(login);
        assertNotEquals("", session);
        // The live session must differ from the value stored under "sessionKey", so the session is
        // not kept there as is.
        assertNotEquals(session, ILibStorageContract.Factory.getSingleInstance().getSharedPreference(login, "auth")
                .get("sessionKey", ""));
        assertProfileShown(main, mobile);
    }

    /**
     * An unknown WeChat user is sent to WxRegistAct to bind a phone; a later login with the same
     * WeChat code goes straight through.
     */
    @Test
    public void weChatLoginBindsAPhoneThenLogsInAtOnce() throws Exception {
        BackendServer server = loggedOut();
        // The SDK looks for WeChat's package and signature before sending, so WeChat is installed
        // first.
        installWeChat();
        String mobile = newMobile();
        ActivityController<MainActivity> main = startMain();
        tab(main.get(), "run");
        LoginActivity login = follow(main.get(), LoginActivity.class);
        click(login, R.id.wx_login);
        Intent req = shadowOf(login).getNextStartedActivity();
        // The request must target WeChat's package and ask for the user-info scope.
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));

        // Building WXEntryActivity with the SDK's reply delivers the code as WeChat would; the
        // same code is reused for the second login below.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(req, "auth-" + mobile)).setup();
        AppTestSupport.runFor(1000);
        WxRegistAct bind = follow(login, WxRegistAct.class);
        type(bind, R.id.et_img_code, captcha(server, bind));
        // Without its first digit the number has ten digits, so the get-code button stays off
        // until the full number is typed.
        type(bind, R.id.edit_regist_phone_number, mobile.substring(1));
        assertFalse(bind.findViewById(R.id.tv_get_code).isEnabled());
        type(bind, R.id.edit_regist_phone_number, mobile);
        click(bind, R.id.tv_get_code);
        // Reads the code of type 3, the type this bind screen requests.
        type(bind, R.id.edit_regist_verify_code, sms(server, mobile, 3));
        type(bind, R.id.ed_pwd, "river-77");
        click(bind, R.id.tv_next_step);
        AppTestSupport.waitUntil(login::isFinishing);
        // Binding finishes both the bind screen and the login screen under it.
        assertTrue(bind.isFinishing());
        assertProfileShown(main, mobile);
        // An account made through WeChat gets a nickname starting with 微信用户.
        assertTrue(UserInfoKeeper.getUserInfo().nickName.startsWith("微信用户"));

        // Clears the session and cached user in place, without restarting the app.
        loggedOut();
        tab(main.get(), "run");
        LoginActivity again = follow(main.get(), LoginActivity.class);
        click(again, R.id.wx_login);
        Robolectric.buildActivity(WXEntryActivity.class,
                weChatAnswers(shadowOf(again).getNextStartedActivity(), "auth-" + mobile)).setup();
        // No bind step this time: the login screen finishes directly.
        AppTestSupport.waitUntil(again::isFinishing);
        assertProfileShown(main, mobile);
    }

    /** A binding refused for a wrong password keeps the page, and no network thread stays held. */
    @Test
    public void weChatBindingRefusedKeepsThePage() throws Exception {
        BackendServer server = loggedOut();
        installWeChat();
        // The mobile already has an account with another password, so binding it with "wrong-99"
        // is refused.
        String mobile = newAccount(server, "trail-42");
        ActivityController<MainActivity> main = startMain();
        tab(main.get(), "run");
        LoginActivity login = follow(main.get(), LoginActivity.class);
        click(login, R.id.wx_login);
        Robolectric.buildActivity(WXEntryActivity.class,
                weChatAnswers(shadowOf(login).getNextStartedActivity(), "auth-x" + mobile)).setup();
        AppTestSupport.runFor(1000);
        WxRegistAct bind = follow(login, WxRegistAct.class);
        type(bind, R.id.et_img_code, captcha(server, bind));
        type(bind, R.id.edit_regist_phone_number, mobile);
        click(bind, R.id.tv_get_code);
        type(bind, R.id.edit_regist_verify_code, sms(server, mobile, 3));
        type(bind, R.id.ed_pwd, "wrong-99");
        click(bind, R.id.tv_next_step);
        AppTestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Extra run time lets a late finish show before the check.
        AppTestSupport.runFor(500);
        assertFalse(bind.isFinishing());
        // Scans every live thread's stack for any frame whose class name starts with
        // WxRegistAct's, which also catches its inner and anonymous classes.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.getClassName().startsWith(WxRegistAct.class.getName()));
            }
        }
    }

    @Test
    public void registerWithImageCodeAndSms() throws Exception {
        BackendServer server = loggedOut();
        String mobile = newMobile();
        ActivityController<MainActivity> main = startMain();
        tab(main.get(), "mine");
        click(main.get(), R.id.tv_name);
        LoginActivity login = follow(main.get(), LoginActivity.class);
        click(login, R.id.tv_regist);
        RegistActivity regist = follow(login, RegistActivity.class);

        type(regist, R.id.edit_regist_phone_number, mobile);
        type(regist, R.id.et_img_code, captcha(server, regist));
        click(regist, R.id.tv_get_code);
        String code = sms(server, mobile, 1);
        AppTestSupport.runFor(1200);
        // After 1.2 s the label must be a countdown between 50s and 59s, shown in the failure
        // message if not.
        assertTrue(text(regist, R.id.tv_get_code), text(regist, R.id.tv_get_code).matches("5\\ds"));
        assertFalse(regist.findViewById(R.id.tv_get_code).isEnabled());
        // A wrong code by construction: 000001 if the real code is 000000, else 000000.
        type(regist, R.id.edit_regist_verify_code, code.equals("000000") ? "000001" : "000000");
        click(regist, R.id.tv_next_step);
        AppTestSupport.waitUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(regist, R.id.edit_regist_verify_code, code);
        click(regist, R.id.tv_next_step);
        AppTestSupport.waitUntil(() -> regist.findViewById(R.id.edit_regist_pwd).isShown());
        type(regist, R.id.edit_regist_pwd, "ridge");
        // Five characters keep the button off; "ridge-99", eight, is then accepted.
        assertFalse(regist.findViewById(R.id.tv_next_step).isEnabled());
        type(regist, R.id.edit_regist_pwd, "ridge-99");
        click(regist, R.id.tv_next_step);
        AppTestSupport.waitUntil(regist::isFinishing);

        // Robolectric does not pass results between activities, so RegistActivity's result is
        // handed to LoginActivity by hand; login then finishes.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        assertTrue(login.isFinishing());
        assertProfileShown(main, mobile);
    }

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        BackendServer server = loggedOut();
        String mobile = newAccount(server, "old-pass-1");
        ActivityController<MainActivity> main = startMain();
        tab(main.get(), "mine");
        click(main.get(), R.id.tv_name);
        LoginActivity login = follow(main.get(), LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);

        type(forget, R.id.edit_regist_phone_number, mobile);
        // Replacing the first character with "?" makes the image code wrong whatever it was.
        type(forget, R.id.et_img_code, "?" + captcha(server, forget).substring(1));
        click(forget, R.id.tv_get_code);
        AppTestSupport.waitUntil(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Types the last captcha code in the log.
        type(forget, R.id.et_img_code, lastCode(server, "captcha"));
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler use now runs on this virtual clock, so the countdown passes
        // without real waiting; reset in finally restores the default for later tests.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            click(forget, R.id.tv_get_code);
            sms(server, mobile, 2);
            // Each resend, once the countdown has ended, keeps the token the next one needs.
            for (int sent = 2; sent <= 3; sent++) {
                // Sixty one-second ticks, each followed by runFor(0) so the label updates run,
                // bring the countdown to its end.
                for (int second = 0; second < 60; second++) {
                    clock.advanceTimeBy(1, TimeUnit.SECONDS);
                    AppTestSupport.runFor(0);
                }
                assertEquals(forget.getString(R.string.retry_get), text(forget, R.id.tv_get_code));
                click(forget, R.id.tv_get_code);
                // An effectively final copy of the loop counter for the lambda.
                int count = sent;
                // The count of type-2 SMS lines must reach 2, then 3, which holds only if each
                // resend was accepted.
                AppTestSupport.waitUntil(() -> server.log().stream()
                        .filter(l -> l.startsWith("sms mobile=" + mobile + " type=2")).count() == count);
            }
        } finally {
            RxJavaHooks.reset();
        }
        // Reads the last type-2 code, the one from the third send.
        type(forget, R.id.edit_regist_verify_code, sms(server, mobile, 2));
        click(forget, R.id.tv_next_step);
        AppTestSupport.waitUntil(() -> forget.findViewById(R.id.edit_regist_pwd).isShown());
        type(forget, R.id.edit_regist_pwd, "new-pa");
        type(forget, R.id.edit_regist_pwd, "new-p");
        // Checked after shortening to five characters, so dropping below the limit must turn the
        // button off.
        assertFalse(forget.findViewById(R.id.tv_next_step).isEnabled());
        type(forget, R.id.edit_regist_pwd, "new-pass-2");
        click(forget, R.id.tv_next_step);
        AppTestSupport.waitUntil(forget::isFinishing);

        // Back on the LoginActivity that opened the reset screen, the new password logs in.
        type(login, R.id.edit_login_phone_number, mobile);
        type(login, R.id.edit_pwd, "new-pass-2");
        click(login, R.id.tv_Login);
        AppTestSupport.waitUntil(login::isFinishing);
        assertProfileShown(main, mobile);
    }

    @Test
    public void logOutFromTheMineTab() throws Exception {
        BackendServer server = loggedOut();
        String mobile = newAccount(server, "trail-42");
        // The session is cut from the login response with a regex and stored, so the app starts
        // logged in.
        String session = AccountSupport.call(server, "login", "mobile=" + mobile + "&pwd=trail-42")
                .replaceAll(".*\"sessionKey\":\"([^\"]+)\".*", "$1");
        SessionKeeper.setSession(RuntimeEnvironment.getApplication(), session);
        ActivityController<MainActivity> main = startMain();
        tab(main.get(), "mine");
        AppTestSupport.waitUntil(() -> UserInfoKeeper.getUserInfo() != null);
        assertTrue(main.get().findViewById(R.id.rl_exit_app).isShown());

        click(main.get(), R.id.rl_exit_app);
        exitDialog(main).getDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancelling the dialog keeps the session.
        assertEquals(session, SessionKeeper.getSession(main.get()));
        click(main.get(), R.id.rl_exit_app);
        exitDialog(main).getDialog().findViewById(R.id.tv_confirm).performClick();

        assertEquals("", SessionKeeper.getSession(main.get()));
        // The default "x" is returned only if the key is absent, so "" means an empty value was
        // stored.
        assertEquals("", ILibStorageContract.Factory.getSingleInstance().getSharedPreference(main.get(), "user")
                .getFromEncrypt("userInfo", "x"));
        assertNull(UserInfoKeeper.getUserInfo());
        assertEquals(main.get().getString(R.string.str_not_login), text(main.get(), R.id.tv_name));
        assertFalse(main.get().findViewById(R.id.rl_exit_app).isShown());
        tab(main.get(), "run");
        // Logged out, the run tab asks for login again.
        follow(main.get(), LoginActivity.class);
    }

    private static DialogFragment exitDialog(ActivityController<MainActivity> main) {
        // 100 ms let the dialog's fragment transaction commit before it is looked up by tag.
        AppTestSupport.runFor(100);
        return (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("exitAppDialog");
    }

    /** Back on the main screen, the Mine tab asks for the profile with the stored session and shows it. */
    private static void assertProfileShown(ActivityController<MainActivity> main, String mobile) {
        // Pausing and resuming replays a return to the main screen before the Mine tab is
        // selected.
        main.pause().resume();
        tab(main.get(), "mine");
        AppTestSupport.waitUntil(() -> UserInfoKeeper.getUserInfo() != null);
        assertEquals(mobile, UserInfoKeeper.getUserInfo().mobile);
    }
}
