package com.sytevel.orienteering.main.run.ot;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.browser.CommonBrowserActivity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.widget.dialog.ReachFinalCheckPointResultDialog;
import com.sytevel.orienteering.widget.dialog.ReachPointFailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Check-in rules of a score game with a free start (startType 2), checked by GPS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class ScoreGameRulesTest {

    /**
     * The start is any point within 30 m (the start itself checked first), a question point is not
     * checked when its page is left unanswered, and the game may end at the current point.
     */
    @Test
    public void freeStartQuestionAndEndHere() throws Exception {
        MainActivity main = startLoggedIn();
        String order = signUp("1002", "3004");
        walkTo(39.94320, 116.47648);
        OtStartActivity start = startScreen(main);
        click(start, R.id.rl_check_now);
        waitUntil(() -> "没有找到对应的打卡点".equals(ShadowToast.getTextOfLatestToast()));

        walkTo(39.94340, 116.47648);
        OtActivity run = checkInAtStart(start);
        waitUntil(() -> checked().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("2101", "2102")), new HashSet<>(checked()));
        assertEquals(1, api("/get_act_status_info", session(), "actOrderNo", order).get("customerActStatus").getAsInt());

        walkTo(39.94420, 116.47750);
        walkTo(39.94498, 116.47852);
        click(run, R.id.tv_reach_point);
        follow(run, CommonBrowserActivity.class).onBackPressed();
        waitUntil(() -> dialog() instanceof ReachPointFailDialog);
        assertEquals("打卡失败", text(dialog(), R.id.tv_cause));
        assertFalse(checked().contains("2103"));

        run.onBackPressed();
        dialog().findViewById(R.id.btn_choice1).performClick();
        waitUntil(() -> dialog() instanceof ReachFinalCheckPointResultDialog);
        assertEquals(2, api("/get_act_status_info", session(), "actOrderNo", order).get("customerActStatus").getAsInt());
    }
}
