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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J12: the registration card, viewed and edited from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCardJobTest {

    @Test
    public void cardIsFilledThenEditedFromMine() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        MineJobs.tab(main, "mine").findViewById(R.id.rl_my_registration_card).performClick();
        RegistrationCardActivity card = MineJobs.next(main, RegistrationCardActivity.class);
        View page = card.getWindow().getDecorView();
        AppTestSupport.waitUntil(() -> page.findViewById(R.id.tv_set_registration_card) != null);
        page.findViewById(R.id.tv_set_registration_card).performClick();
        EditRegistrationCardActivity edit = MineJobs.next(card, EditRegistrationCardActivity.class);

        MineJobs.fillCard(edit, "11010519491231002");
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        MineJobs.type(edit, R.id.edt_identification_card, "11010519491231002X");
        edit.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(edit::isFinishing);
        MineJobs.returnTo(card, edit);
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
        assertEquals("广东省深圳市", MineJobs.text(form, R.id.tv_provinces_and_cities));
        assertEquals("韩梅梅", MineJobs.text(form, R.id.edt_urgency_name));
        edit.findViewById(R.id.tv_gender).performClick();
        MineJobs.choose("女");
        edit.findViewById(R.id.tv_blood_type).performClick();
        MineJobs.choose("A型");
        edit.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(edit::isFinishing);
        MineJobs.returnTo(card, edit);
        AppTestSupport.waitUntil(() -> "A型".equals(MineJobs.text(page, R.id.tv_blood_type)));
        assertEquals("女", MineJobs.text(page, R.id.tv_gender));
        assertEquals("广东省深圳市", MineJobs.call("get_apply_card").get("city").getAsString());
    }
}
