/*
 * Drives sign-up for a game from its detail page through SignUpActivity. Each step is checked
 * against the toasts, the page fields, the activity results and the orders the server lists. The
 * free test shows that a level cannot be taken before the registration card is filled, and that a
 * finished sign-up leads from the detail page's dialog to the run start. The paid test walks a
 * level through its apply-code check, a missing payment app, a block by a pending order and an
 * unpaid payment, then a delivered success.
 */
package com.sytevel.orienteering.main.mine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.MainConstant;
import com.sytevel.orienteering.main.games.GameDetailActivity;
import com.sytevel.orienteering.main.games.SignUpActivity;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.main.mine.applyCard.EditRegistrationCardActivity;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.OtStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Signing up for a game from its detail page, free and paid. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    /** A game that needs the registration card: filled from sign-up, a free level signed at once, then the run offered. */
    @Test
    public void freeLevelAfterFillingTheCardIsSignedUpAndOffersTheRun() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        GameDetailActivity detail = MineJobs.detailPage(main, "奥林匹克森林公园定向越野赛");
        SignUpActivity signUp = MineJobs.signUpPage(detail);
        MineJobs.level(signUp, "短距离组（免费）");
        signUp.findViewById(R.id.tv_pay_now).performClick();
        // The first tap must be refused because no card has been filled yet. The toast is waited
        // for rather than read at once, since the check may answer after a pump of the looper.
        AppTestSupport.waitUntil(() -> "请先填写报名卡".equals(ShadowToast.getTextOfLatestToast()));

        signUp.findViewById(R.id.tv_edit_profile).performClick();
        // The edit-card button starts EditRegistrationCardActivity from the sign-up page, and next
        // picks up that started screen.
        EditRegistrationCardActivity edit = MineJobs.next(signUp, EditRegistrationCardActivity.class);
        MineJobs.fillCard(edit, "11010519491231002X");
        // Saving the card finishes the edit screen. returnTo then hands its result back to the
        // sign-up page, which fills the card fields again.
        AppTestSupport.waitUntil(edit::isFinishing);
        MineJobs.returnTo(signUp, edit);
        View page = signUp.getWindow().getDecorView();
        // The name shows up only after the page has reloaded the card, so it is waited on. The
        // phone and the address can then be read directly.
        AppTestSupport.waitUntil(() -> "李雷".equals(MineJobs.text(page, R.id.tv_name)));
        assertEquals("13800138000", MineJobs.text(page, R.id.tv_phone_number));
        assertEquals("南山区科技园1号", MineJobs.text(page, R.id.tv_address));

        // With a card and a free level, the second tap needs no payment: the page finishes with
        // RESULT_CODE_SIGN_UP_SUCCESS.
        signUp.findViewById(R.id.tv_pay_now).performClick();
        AppTestSupport.waitUntil(signUp::isFinishing);
        assertEquals(MainConstant.RESULT_CODE_SIGN_UP_SUCCESS, shadowOf(signUp).getResultCode());
        // Handing that result to the detail page makes it show a congratulation dialog naming the
        // game. The test waits until the dialog is actually showing.
        MineJobs.returnTo(detail, signUp);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog signedUp = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您成功报名奥林匹克森林公园定向越野赛！", MineJobs.text(signedUp.getWindow().getDecorView(), R.id.tv_msg));
        // The first choice starts OtStartActivity. Its ActItem extra must carry level 3001 and the
        // number of the first order the server lists.
        signedUp.findViewById(R.id.btn_choice1).performClick();
        OtListResponse.ActItem run = (OtListResponse.ActItem) MineJobs.nextIntent(detail, OtStartActivity.class)
                .getSerializableExtra("extra_act_item");
        assertEquals("3001", run.levelInfo.id);
        assertEquals(MineJobs.call("get_orders").getAsJsonArray("orders").get(0).getAsJsonObject()
                .get("orderNo").getAsString(), run.actOrderNo);
    }

    /**
     * A paid level with an apply code: without WeChat no payment starts; with it Ping++ answers
     * unpaid and the page stays, the order unpaid; a "success" the test delivers ends the sign-up.
     */
    @Test
    public void paidLevelGoesToPingppAndStaysUnpaid() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        SignUpActivity signUp = MineJobs.signUpPage(MineJobs.detailPage(main, "朝阳公园积分定向赛"));
        MineJobs.level(signUp, "积分赛·蓝牙组");
        assertEquals("20.00", MineJobs.text(signUp.getWindow().getDecorView(), R.id.tv_price));
        // This level needs an apply code, so its edit row is visible. Paying with the code empty
        // is refused with a toast that appears at once, without waiting.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.ll_apply_code_edit).getVisibility());
        signUp.findViewById(R.id.tv_pay_now).performClick();
        assertEquals("请输入报名码", ShadowToast.getTextOfLatestToast());

        MineJobs.type(signUp, R.id.edit_apply_code, "CY2024A");
        signUp.findViewById(R.id.tv_pay_now).performClick();
        // With a code but no payment app installed, no payment starts and a toast asks for the
        // app.
        AppTestSupport.waitUntil(() -> "请安装微信".equals(ShadowToast.getTextOfLatestToast()));

        MineJobs.installWeChat();
        signUp.findViewById(R.id.tv_pay_now).performClick();
        // Once the app is installed, the tap is blocked because an unpaid order already exists.
        // Cancelling the first listed order through the API clears the block.
        AppTestSupport.waitUntil(() -> "存在待付款订单，请先支付或取消".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = MineJobs.call("get_orders").getAsJsonArray("orders").get(0).getAsJsonObject();
        MineJobs.call("cancel_order", "orderNo", order.get("orderNo").getAsString());

        MineJobs.type(signUp, R.id.edit_apply_code, "CY2024B");
        signUp.findViewById(R.id.tv_pay_now).performClick();
        // With the new code, payment starts but never answers paid. After a second of looper time
        // the page is still open, and the order has status 0 and fee 2000.
        AppTestSupport.runFor(1000);
        assertFalse(signUp.isFinishing());
        order = MineJobs.call("get_orders").getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(0, order.get("orderStatus").getAsInt());
        assertEquals(2000, order.get("actLevelFee").getAsInt());

        // Only a delivered "success" finishes the page. Its result intent carries the order number
        // and level 3003.
        MineJobs.payResult(signUp, "success");
        assertEquals(MainConstant.RESULT_CODE_SIGN_UP_SUCCESS, shadowOf(signUp).getResultCode());
        Intent result = shadowOf(signUp).getResultIntent();
        assertEquals(order.get("orderNo").getAsString(), result.getStringExtra("extra_act_order_no"));
        assertEquals("3003", ((ActListResponse.LevelItem) result.getSerializableExtra("extra_level_info")).id);
    }
}
