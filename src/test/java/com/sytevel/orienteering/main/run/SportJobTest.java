/*
 * Checks the run tab's weather panel on SportActivity. First it shows the weather for the GPS fix
 * fed before the screen opens, then for the city confirmed in the address picker dialog. The panel
 * starts at "--" and fills in later, so each phase waits on the weather text before asserting
 * temperature, altitude, wind or city.
 */
package com.sytevel.orienteering.main.run;

import android.app.Dialog;
import android.view.View;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.RunJobSupport;
import com.sytevel.orienteering.main.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric runs the activities, dialogs and main looper inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SportJobTest {

    /** Weather for the current position, then for a city picked in the address picker. */
    @Test
    public void weatherForCurrentPositionAndPickedCity() throws Exception {
        MainActivity main = RunJobSupport.startLoggedIn();
        // In Pudong, Shanghai, 12.34 m up.
        RunJobSupport.fix(31.2304, 121.4737, 12.34, 10, 0, System.currentTimeMillis());

        // The run tab in the bottom bar is found by its "run" tag, and tapping it starts
        // SportActivity.
        main.findViewById(R.id.main_bottom_container).findViewWithTag("run").performClick();
        SportActivity sport = RunJobSupport.follow(main, SportActivity.class);
        AppTestSupport.waitUntil(() -> !"--".equals(RunJobSupport.text(sport, R.id.tv_weather)));
        assertEquals("多云", RunJobSupport.text(sport, R.id.tv_weather));
        assertEquals("21", RunJobSupport.text(sport, R.id.tv_temperature));
        // The fix's altitude of 12.34 m is shown to one decimal, as "12.3".
        assertEquals("12.3", RunJobSupport.text(sport, R.id.tv_altitude));
        assertEquals("东南 4", RunJobSupport.text(sport, R.id.tv_wind));

        // The picker opens on Beijing; the user confirms it.
        Dialog before = ShadowDialog.getLatestDialog();
        sport.findViewById(R.id.ll_location).performClick();
        // The test waits for a dialog different from the one recorded before the tap, so an older
        // dialog is not mistaken for the picker.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog picker = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The confirm button is found by its visible text, and the first match is clicked.
        picker.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppTestSupport.waitUntil(() -> "晴".equals(RunJobSupport.text(sport, R.id.tv_weather)));
        assertEquals("北京市", RunJobSupport.text(sport, R.id.tv_city));
        assertEquals("18", RunJobSupport.text(sport, R.id.tv_temperature));
        // After a picked city the altitude shows the app's unknown string, not the fix's value.
        assertEquals(sport.getString(R.string.unknow), RunJobSupport.text(sport, R.id.tv_altitude));
    }
}
