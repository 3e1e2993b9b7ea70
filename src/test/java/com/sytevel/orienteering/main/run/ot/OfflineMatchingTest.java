/*
 * Runs level 3001 while switching the app between an unreachable port and the test server. Points
 * reached offline are matched on the device, and the recorder marks them offline. The final point
 * fails without the network and succeeds after a retry online. A track upload that fails offline
 * is offered again and succeeds once the server is back. The server's run list then counts every
 * point and the score.
 */
package com.sytevel.orienteering.main.run.ot;

import com.google.gson.JsonObject;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.dialog.ReachFinalCheckPointResultDialog;
import com.sytevel.orienteering.widget.dialog.ReachPointFailDialog;
import com.sytevel.orienteering.widget.dialog.UploadTrackResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;

/**
 * Offline mode of a run: points matched on the device within 30 m, kept offline, sent at the
 * finish; a finish or an upload that cannot reach the server is tried again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class OfflineMatchingTest {

    @Test
    public void raceRunOffline() throws Exception {
        MainActivity main = startLoggedIn();
        signUp("1001", "3001");
        walkTo(40.01205, 116.38955);
        OtActivity run = checkInAtStart(startScreen(main));
        // From here on the server cannot be reached. The first tap at 40.01344 matches nothing on
        // the device, so the dialog says no check point was found.
        offline(true);
        walkTo(40.01290, 116.38890);
        walkTo(40.01344, 116.38820);
        click(run, R.id.tv_reach_point);
        waitUntil(() -> dialog() instanceof ReachPointFailDialog);
        assertEquals("没有找到检查点", text(dialog(), R.id.tv_cause));

        // After the move north the retry matches 2002 on the device, still offline.
        walkTo(40.01362, 116.38820);
        dialog().findViewById(R.id.tv_check_point_again).performClick();
        waitUntil(() -> checked().contains("2002"));
        offline(false);
        walkTo(40.01470, 116.38900);
        walkTo(40.01560, 116.38990);
        // 2003 is reached after going back online, yet the recorder still marks it offline. Only
        // the start 2001 stays "-".
        reach(run, "2003");
        StringBuilder offline = new StringBuilder();
        for (MapInfoResponse.CheckPoint p : MotionRecorder.getInstance().getMotionData().checkPoints) {
            offline.append(p.id).append(p.isOffline ? "+" : "-").append(' ');
        }
        assertEquals("2001- 2002+ 2003+ ", offline.toString());

        offline(true);
        walkTo(40.01400, 116.39070);
        walkTo(40.01252, 116.39148);
        click(run, R.id.tv_reach_point);
        waitUntil(() -> dialog() instanceof ReachPointFailDialog);
        // Offline at the final point, the check does not match on the device but fails with a
        // network error.
        assertEquals("网络错误", text(dialog(), R.id.tv_cause));
        offline(false);
        dialog().findViewById(R.id.tv_check_point_again).performClick();
        waitUntil(() -> dialog() instanceof ReachFinalCheckPointResultDialog);
        // The final result dialog came from an online retry. Going offline before "check score"
        // makes the track upload fail, and the choice dialog offers another try, which is made
        // online.
        offline(true);
        dialog().findViewById(R.id.tv_check_score_now).performClick();
        waitUntil(() -> dialog() instanceof ChoiceDialog);
        assertEquals("轨迹上传失败", text(dialog(), R.id.tv_msg));
        offline(false);
        dialog().findViewById(R.id.btn_choice1).performClick();
        waitUntil(() -> dialog() instanceof UploadTrackResultDialog);

        JsonObject record = api("/get_run_list", session(), "runType", "2", "month", "")
                .getAsJsonArray("runList").get(0).getAsJsonObject();
        // The server records four check points (start, 2002, 2003 and the final point) and a score
        // of 20.
        assertEquals(4, record.get("checkPointNum").getAsInt());
        assertEquals(20, record.get("score").getAsInt());
    }
}
