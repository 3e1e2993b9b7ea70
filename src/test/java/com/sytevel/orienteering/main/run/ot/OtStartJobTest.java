/*
 * Drives the start screen of game 1001/3001 from the logged-in main screen. It checks the game
 * type and the Bluetooth and GPS labels, the settings screens their buttons open, and navigation
 * to the start with a map app installed. It then checks the start check-in, refused while too far
 * and accepted near the start, after which the server's order status and first checked point are
 * read back.
 */
package com.sytevel.orienteering.main.run.ot;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start: the start screen of a race checked by GPS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class OtStartJobTest {

    /** GPS and Bluetooth state, navigation to the start, and the start check-in by GPS. */
    @Test
    public void startByGps() throws Exception {
        MainActivity main = startLoggedIn();
        String order = signUp("1001", "3001");
        bluetooth(false);
        // 0.001° of latitude north of the start, about 111 m at 111195 m per degree, so the first
        // check-in below finds no point within 30 m.
        walkTo(40.01300, 116.38950);
        OtStartActivity start = startScreen(main);
        assertEquals("竞速赛.GPS打卡", text(start, R.id.tv_game_type));
        assertEquals("蓝牙未开启", text(start, R.id.tv_ble_status));
        click(start, R.id.tv_ble_operation);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
        LegacyGpsStatus.switchGps(false);
        assertEquals("GPS未开启", text(start, R.id.tv_gps_status));
        click(start, R.id.tv_gps_operation);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
        LegacyGpsStatus.switchGps(true);
        assertEquals("GPS已开启", text(start, R.id.tv_gps_status));

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(amap);
        click(start, R.id.tv_nav_to_start);
        Intent nav = shadowOf(start).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // The destination is the start's latitude 40.01200, not the position 40.01300 walked to.
        assertEquals("40.01200", nav.getData().getQueryParameter("dlat"));
        assertEquals("116.38950", nav.getData().getQueryParameter("dlon"));

        // Cleared so the wait below is met only by a toast from this click.
        ShadowToast.reset();
        click(start, R.id.rl_check_now);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("附近30米内没有检查点", ShadowToast.getTextOfLatestToast());
        // About 5.6 m north and 4.3 m east of the start (0.00005° each, east scaled by cos 40°),
        // some 7 m off, inside the 30 m.
        walkTo(40.01205, 116.38955);
        checkInAtStart(start);
        assertEquals(1, api("/get_act_status_info", session(), "actOrderNo", order).get("customerActStatus").getAsInt());
        assertEquals("2001", checked().get(0));
    }
}
