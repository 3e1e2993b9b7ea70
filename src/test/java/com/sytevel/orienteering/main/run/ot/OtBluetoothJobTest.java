package com.sytevel.orienteering.main.run.ot;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;

/** The start and the run from the app's start, on a race checked by Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class OtBluetoothJobTest {

    /** The start is checked in by its key, then a check point by its beacon. */
    @Test
    public void startAndPointByBeacon() throws Exception {
        MainActivity main = startLoggedIn();
        signUp("1001", "3002");
        bluetooth(true);
        walkTo(40.01210, 116.38960);
        OtStartActivity start = startScreen(main);
        assertEquals("竞速赛.蓝牙打卡", text(start, R.id.tv_game_type));
        assertEquals("蓝牙已开启", text(start, R.id.tv_ble_status));
        click(start, R.id.rl_check_now);
        beacon("ch2001");
        OtActivity run = confirmStart(start);

        walkTo(40.01380, 116.38800);
        click(run, R.id.tv_reach_point);
        beacon("ch2002");
        waitUntil(() -> checked().contains("2002"));
        assertEquals("31", text(dialog(), R.id.tv_point_id));
    }
}
