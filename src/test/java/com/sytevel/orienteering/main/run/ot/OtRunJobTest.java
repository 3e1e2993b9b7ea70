/*
 * Plays a whole score game on game 1002/3004 from the logged-in main screen. GPS positions are
 * walked to and check points are reached: one through a question page, one while offline, and the
 * last through the result and upload dialogs to the record detail screen. The run list from the
 * API is then read to check the points and score the server recorded, and that the detail screen
 * carries the same route.
 */
package com.sytevel.orienteering.main.run.ot;

import com.google.gson.JsonObject;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.browser.CommonBrowserActivity;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.details.RunRecordDetailActivity;
import com.sytevel.orienteering.widget.dialog.ReachFinalCheckPointResultDialog;
import com.sytevel.orienteering.widget.dialog.UploadTrackResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the app's start: a whole score game checked by GPS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class OtRunJobTest {

    /** GPS points, a question, a point while the server is unreachable, the finish, the upload and the record. */
    @Test
    public void scoreGame() throws Exception {
        MainActivity main = startLoggedIn();
        signUp("1002", "3004");
        walkTo(39.94205, 116.47505);
        OtActivity run = checkInAtStart(startScreen(main));
        walkTo(39.94270, 116.47570);
        walkTo(39.94352, 116.47648);
        reach(run, "2102");
        // The dialog names the point by its shown id, not by the code 2102 passed to reach.
        assertEquals("41", text(dialog(), R.id.tv_point_id));

        walkTo(39.94420, 116.47750);
        walkTo(39.94498, 116.47852);
        click(run, R.id.tv_reach_point);
        CommonBrowserActivity page = follow(run, CommonBrowserActivity.class);
        // The first answer is wrong and the second right; only the right one finishes the page,
        // after which the point is polled for in the checked list.
        assertFalse(answer(page, 0));
        assertTrue(answer(page, 1));
        assertTrue(page.isFinishing());
        waitUntil(() -> checked().contains("2103"));

        // The network is off only while 2104 is reached; the record read below is still expected
        // to count five points.
        offline(true);
        walkTo(39.94450, 116.47950);
        walkTo(39.94402, 116.48048);
        reach(run, "2104");
        offline(false);
        walkTo(39.94250, 116.47900);
        walkTo(39.94152, 116.47702);
        click(run, R.id.tv_reach_point);
        waitUntil(() -> dialog() instanceof ReachFinalCheckPointResultDialog);
        // Both result dialogs share the button id tv_check_score_now: the first press leads to the
        // upload dialog, the second to the record detail screen.
        dialog().findViewById(R.id.tv_check_score_now).performClick();
        waitUntil(() -> dialog() instanceof UploadTrackResultDialog);
        dialog().findViewById(R.id.tv_check_score_now).performClick();
        RunRecordDetailActivity detail = follow(run, RunRecordDetailActivity.class);

        JsonObject record = api("/get_run_list", session(), "runType", "2", "month", "")
                .getAsJsonArray("runList").get(0).getAsJsonObject();
        assertEquals(5, record.get("checkPointNum").getAsInt());
        assertEquals(60, record.get("score").getAsInt());
        RouteInfoEntity route = (RouteInfoEntity) detail.getIntent().getSerializableExtra("route_entity");
        assertEquals(record.get("routeId").getAsString(), route.getRoute_id());
        assertFalse(detail.isFinishing());
    }
}
