/*
 * Walks from the logged-in main screen through the run tab and the orienteering entry to the list
 * of the user's games, taking each screen from the one before it. At first the list shows only its
 * empty view. After a sign-up and a pause–resume cycle it holds one row whose title and
 * description match that game, and clicking the row opens the start screen with the same game
 * name.
 */
package com.sytevel.orienteering.main.run.ot;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.run.SportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;

/** From the app's start: my orienteering games. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class OtListJobTest {

    /** The list is empty, then shows the game the user signs up for, and opens its start screen. */
    @Test
    public void myOrienteeringGames() throws Exception {
        MainActivity main = startLoggedIn();
        main.getWindow().getDecorView().findViewWithTag("run").performClick();
        SportActivity sport = follow(main, SportActivity.class);
        click(sport, R.id.ll_orienteering);
        ActivityController<OtListActivity> screen = open(sport, OtListActivity.class);
        OtListActivity list = screen.get();
        waitUntil(() -> list.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);

        signUp("1002", "3004");
        // The sign-up comes after the list was first loaded, so the screen goes through pause and
        // resume before the list is read.
        screen.pause().resume();
        ListView lv = list.findViewById(R.id.lv_sports);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
        // Builds row 0 straight from the adapter with no recycled view, so its texts can be read
        // and the same view clicked below.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("朝阳公园积分定向赛", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("积分赛·自由起点（免费）", ((TextView) row.findViewById(R.id.tv_des1)).getText().toString());

        lv.performItemClick(row, 0, 0);
        assertEquals("朝阳公园积分定向赛", text(follow(list, OtStartActivity.class), R.id.tv_game_name));
    }
}
