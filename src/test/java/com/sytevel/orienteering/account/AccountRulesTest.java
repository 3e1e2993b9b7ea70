/*
 * Checks the account screens' input rules and a refused login, building LoginActivity and
 * RegistActivity directly, without the launcher. assertEnabled types a phone, and a password when
 * one is given, then checks a button's enabled state, with the inputs in the failure message.
 */
package com.sytevel.orienteering.account;

import android.app.Activity;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.account.regist.RegistActivity;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.auth.SessionKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.sytevel.orienteering.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks the account screens make before they send anything, and a refused login. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void buttonsWaitForAValidPhoneCodeAndPassword() throws Exception {
        loggedOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Eleven digits and six password characters are needed: five characters, ten digits or
        // twelve digits each keep the button off.
        assertEnabled(login, R.id.tv_Login, false, "13800138000", "12345");
        assertEnabled(login, R.id.tv_Login, false, "1380013800", "123456");
        assertEnabled(login, R.id.tv_Login, false, "138001380001", "123456");
        // Thirteen characters with spaces, yet enabled: spaces are not counted.
        assertEnabled(login, R.id.tv_Login, true, "138 0013 8000", "123456");
        // 12345678901 passes the length rule but is not a valid mobile, so the click shows the
        // invalid-phone toast instead of sending.
        assertEnabled(login, R.id.tv_Login, true, "12345678901", "123456");
        click(login, R.id.tv_Login);
        assertEquals(login.getString(R.string.str_phone_not_valid), ShadowToast.getTextOfLatestToast());

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.edit_regist_phone_number, "1380013800");
        assertFalse(regist.findViewById(R.id.tv_get_code).isEnabled());
        // A null pwd leaves the password field untouched.
        assertEnabled(regist, R.id.tv_get_code, true, "138 0013 8000", null);
        type(regist, R.id.edit_regist_verify_code, "123");
        assertFalse(regist.findViewById(R.id.tv_next_step).isEnabled());
        // Three code digits keep next step off; four enable it.
        type(regist, R.id.edit_regist_verify_code, "1234");
        assertTrue(regist.findViewById(R.id.tv_next_step).isEnabled());
    }

    @Test
    public void wrongPasswordIsRefusedAndNoSessionKept() throws Exception {
        BackendServer server = loggedOut();
        String mobile = newAccount(server, "right-pass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_login_phone_number, mobile);
        type(login, R.id.edit_pwd, "wrong-pass");
        click(login, R.id.tv_Login);

        // A refusal shows the 密码错误 toast, keeps the screen open and keeps no session.
        AppTestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SessionKeeper.getSession(login));
    }

    private static void assertEnabled(Activity screen, int button, boolean enabled, String phone, String pwd) {
        // The phone field's id differs by screen and is chosen by the activity's type.
        type(screen, screen instanceof LoginActivity ? R.id.edit_login_phone_number : R.id.edit_regist_phone_number, phone);
        if (pwd != null) {
            type(screen, R.id.edit_pwd, pwd);
        }
        assertEquals(phone + " / " + pwd, enabled, screen.findViewById(button).isEnabled());
    }
}
