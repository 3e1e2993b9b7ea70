/*
 * Checks the registration card's view and edit screens through Robolectric. One test logs in,
 * opens the card from the Mine tab, fills it with MineJobs.fillCard, then edits it. It checks the
 * card page, the prefilled form and the stored card from get_apply_card. The other test starts the
 * edit screen directly without logging in and fixes one field at a time, expecting each save's
 * toast to name the next failing field until the save goes through. The save helper asserts the
 * toast text and that the form stays open.
 */
package com.sytevel.orienteering.main.mine;

import android.view.View;

import com.google.gson.JsonObject;
import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.mine.applyCard.EditRegistrationCardActivity;
import com.sytevel.orienteering.main.mine.applyCard.RegistrationCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The registration card, viewed and edited from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCardJobTest {

    /**
     * Fields the card page does not show, such as the city and the emergency contact, are checked
     * on the stored card instead.
     */
    @Test
    public void cardIsFilledThenEditedFromMine() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        MineJobs.tab(main, "mine").findViewById(R.id.rl_my_registration_card).performClick();
        RegistrationCardActivity card = MineJobs.next(main, RegistrationCardActivity.class);
        View page = card.getWindow().getDecorView();
        // With no card yet, the page offers only the set button, and it appears once loading ends.
        AppTestSupport.waitUntil(() -> page.findViewById(R.id.tv_set_registration_card) != null);
        page.findViewById(R.id.tv_set_registration_card).performClick();
        EditRegistrationCardActivity edit = MineJobs.next(card, EditRegistrationCardActivity.class);

        // The 17-character number fails the format check, so the form stays open; adding a
        // trailing X makes 18 characters, which passes.
        MineJobs.fillCard(edit, "11010519491231002");
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        MineJobs.type(edit, R.id.edt_identification_card, "11010519491231002X");
        edit.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(edit::isFinishing);
        MineJobs.returnTo(card, edit);
        // The edit button replaces the set button once a card exists, and the name shows once the
        // reload ends.
        AppTestSupport.waitUntil(() -> page.findViewById(R.id.tv_edit_registration_card) != null
                && "李雷".equals(MineJobs.text(page, R.id.tv_name)));
        assertEquals("男", MineJobs.text(page, R.id.tv_gender));
        assertEquals("11010519491231002X", MineJobs.text(page, R.id.tv_identification_card));
        assertEquals("lilei@example.com", MineJobs.text(page, R.id.tv_email));
        assertEquals("13800138000", MineJobs.text(page, R.id.tv_phone_number));
        assertEquals("O型", MineJobs.text(page, R.id.tv_blood_type));
        assertEquals("L", MineJobs.text(page, R.id.tv_size));
        assertEquals("南山区科技园1号", MineJobs.text(page, R.id.tv_address));
        JsonObject stored = MineJobs.call("get_apply_card");
        assertEquals("广东省深圳市", stored.get("city").getAsString());
        assertEquals("韩梅梅", stored.get("contactName").getAsString());
        assertEquals("13900139000", stored.get("contactMobile").getAsString());

        page.findViewById(R.id.tv_edit_registration_card).performClick();
        edit = MineJobs.next(card, EditRegistrationCardActivity.class);
        View form = edit.getWindow().getDecorView();
        // The form opens prefilled from the stored card.
        assertEquals("广东省深圳市", MineJobs.text(form, R.id.tv_provinces_and_cities));
        assertEquals("韩梅梅", MineJobs.text(form, R.id.edt_urgency_name));
        // Picking the first province and city here leaves the kept city unchanged, while on the
        // empty form the same pick gives 北京市北京市.
        MineJobs.pickCity(edit, 0, 0);
        assertEquals("广东省深圳市", MineJobs.text(form, R.id.tv_provinces_and_cities));
        edit.findViewById(R.id.tv_gender).performClick();
        MineJobs.choose("女");
        edit.findViewById(R.id.tv_blood_type).performClick();
        MineJobs.choose("A型");
        edit.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(edit::isFinishing);
        MineJobs.returnTo(card, edit);
        AppTestSupport.waitUntil(() -> "A型".equals(MineJobs.text(page, R.id.tv_blood_type)));
        assertEquals("女", MineJobs.text(page, R.id.tv_gender));
        // Changing gender and blood type keeps the stored city.
        assertEquals("广东省深圳市", MineJobs.call("get_apply_card").get("city").getAsString());
    }

    /** Each save names the first field, in the form's order, that is missing or wrong. */
    @Test
    public void saveNamesTheFirstMissingOrWrongField() throws Exception {
        // The app starts without logging in, so once every local check passes the save gets the
        // logged-out refusal.
        MineJobs.startApp();
        EditRegistrationCardActivity edit = Robolectric.buildActivity(EditRegistrationCardActivity.class).setup().get();
        save(edit, "请选择性别");
        edit.findViewById(R.id.tv_gender).performClick();
        MineJobs.choose("女");
        save(edit, "姓名不能为空");
        MineJobs.type(edit, R.id.edt_name, "韩梅梅");
        save(edit, "身份证号不能为空");
        // An 18-character number starting with 0 fails the format check, while the 15-digit number
        // below passes and moves the check on to the phone.
        MineJobs.type(edit, R.id.edt_identification_card, "01010519491231002X");
        save(edit, "身份证号格式不正确");
        MineJobs.type(edit, R.id.edt_identification_card, "110105491231002");
        save(edit, "手机号不能为空");
        // 12800138000 is refused and 13800138000 accepted.
        MineJobs.type(edit, R.id.edt_phonenum, "12800138000");
        save(edit, "请输入正确的手机号");
        MineJobs.type(edit, R.id.edt_phonenum, "13800138000");
        save(edit, "邮箱不能为空");
        // An address with no dot after the @ part is refused; adding .com passes.
        MineJobs.type(edit, R.id.edt_email, "hmm@example");
        save(edit, "邮箱格式不正确");
        MineJobs.type(edit, R.id.edt_email, "hmm@example.com");
        save(edit, "请选择服装尺码");
        edit.findViewById(R.id.tv_size).performClick();
        MineJobs.choose("S");
        save(edit, "请选择血型");
        edit.findViewById(R.id.tv_blood_type).performClick();
        MineJobs.choose("B型");
        save(edit, "请选择所在省市");
        MineJobs.pickCity(edit, 0, 0);
        assertEquals("北京市北京市", MineJobs.text(edit.getWindow().getDecorView(), R.id.tv_provinces_and_cities));
        save(edit, "详细地址不能为空");
        MineJobs.type(edit, R.id.edt_address, "朝阳区1号");
        // A 7-digit emergency phone is refused, while a blank one passes, since the field is
        // cleared before the final save.
        MineJobs.type(edit, R.id.edt_urgency_phonenum, "1380013");
        save(edit, "请输入正确的手机号");
        MineJobs.type(edit, R.id.edt_urgency_phonenum, "");
        // Logged out, the save reaches the backend and its refusal is shown.
        edit.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    /**
     * Only the latest toast is read, so a save that showed no new toast would leave the previous
     * field's message and fail the comparison.
     */
    private static void save(EditRegistrationCardActivity edit, String toast) {
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
