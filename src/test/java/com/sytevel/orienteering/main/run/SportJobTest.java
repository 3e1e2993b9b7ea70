package com.sytevel.orienteering.main.run;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class SportJobTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** J20: weather for the current position, then for a city picked in the address picker. */
    @Test
    public void weatherForCurrentPositionAndPickedCity() throws Exception {
        MainActivity main = RunJobSupport.startLoggedIn();
        // In Pudong, Shanghai, 12.34 m up.
        RunJobSupport.fix(31.2304, 121.4737, 12.34, 10, 0, System.currentTimeMillis());

        main.findViewById(R.id.main_bottom_container).findViewWithTag("run").performClick();
        SportActivity sport = RunJobSupport.follow(main, SportActivity.class);
        AppTestSupport.waitUntil(() -> !"--".equals(text(sport, R.id.tv_weather)));
        assertEquals("多云", text(sport, R.id.tv_weather));
        assertEquals("21", text(sport, R.id.tv_temperature));
        assertEquals("12.3", text(sport, R.id.tv_altitude));
        assertEquals("东南 4", text(sport, R.id.tv_wind));

        // The picker opens on Beijing; the user confirms it.
        Dialog before = ShadowDialog.getLatestDialog();
        sport.findViewById(R.id.ll_location).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog picker = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppTestSupport.waitUntil(() -> "晴".equals(text(sport, R.id.tv_weather)));
        assertEquals("北京市", text(sport, R.id.tv_city));
        assertEquals("18", text(sport, R.id.tv_temperature));
        assertEquals(sport.getString(R.string.unknow), text(sport, R.id.tv_altitude));
    }
}
