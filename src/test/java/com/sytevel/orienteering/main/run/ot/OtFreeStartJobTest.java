package com.sytevel.orienteering.main.run.ot;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen of a free-start level, opened before the phone has any fix (its own class, so
 * no earlier test gave one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class OtFreeStartJobTest {

    /** With no position to pick the nearest point by, the start screen leads to the level's first point. */
    @Test
    public void freeStartWithoutAFixLeadsToTheFirstPoint() throws Exception {
        MainActivity main = startLoggedIn();
        signUp("1002", "3004");
        assertNull(ILibLocationContract.Factory.getInstance().getCurrentLocation());
        OtStartActivity start = startScreen(main);

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(amap);
        walkTo(39.94300, 116.47600);
        click(start, R.id.tv_nav_to_start);
        Intent nav = shadowOf(start).getNextStartedActivity();
        assertEquals("39.94200", nav.getData().getQueryParameter("dlat"));
        assertEquals("116.47500", nav.getData().getQueryParameter("dlon"));
    }
}
