/*
 * Runs a Bluetooth-checked race on level 3002: the start is checked in by beacon ch2001, then the
 * next points by their advertised names. A foreign name or a name in different case does not check
 * a point in. A scan that hears nothing ends in the failure dialog. With the server unreachable, a
 * later beacon is still matched on the device and the point is flagged offline.
 */
package com.sytevel.orienteering.main.run.ot;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.widget.dialog.ReachPointFailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Check-in by beacon during a race: only a route key matches, a silent scan fails, offline keys match on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class BeaconMatchingTest {

    /**
     * One test covers the whole sequence, since each step relies on the recorder state the
     * previous one left.
     */
    @Test
    public void routeKeysMatch() throws Exception {
        MainActivity main = startLoggedIn();
        signUp("1001", "3002");
        bluetooth(true);
        walkTo(40.01210, 116.38960);
        OtStartActivity start = startScreen(main);
        click(start, R.id.rl_check_now);
        beacon("ch2001");
        OtActivity run = confirmStart(start);

        walkTo(40.01300, 116.38900);
        click(run, R.id.tv_reach_point);
        // "ch9999" is not on the route and "CH2002" differs only in case. Neither is counted, so
        // after "ch2002" the run holds just the start and 2002.
        beacon("ch9999");
        beacon("CH2002");
        beacon("ch2002");
        waitUntil(() -> checked().contains("2002"));
        assertEquals(2, checked().size());

        walkTo(40.01450, 116.38900);
        click(run, R.id.tv_reach_point);
        // Eleven seconds of looper time with no advertisement let the scan end without a match,
        // and the app then shows the failure dialog.
        AppTestSupport.runFor(5500);
        AppTestSupport.runFor(5500);
        waitUntil(() -> dialog() instanceof ReachPointFailDialog);
        assertEquals("没有找到蓝牙", text(dialog(), R.id.tv_cause));

        // Offline before the retry: ch2003 still matches. The recorder flags 2003 as offline,
        // while 2002, matched online, is not.
        offline(true);
        dialog().findViewById(R.id.tv_check_point_again).performClick();
        beacon("ch2003");
        waitUntil(() -> checked().contains("2003"));
        List<MapInfoResponse.CheckPoint> points = MotionRecorder.getInstance().getMotionData().checkPoints;
        assertFalse(points.get(1).isOffline);
        assertTrue(points.get(2).isOffline);
    }
}
