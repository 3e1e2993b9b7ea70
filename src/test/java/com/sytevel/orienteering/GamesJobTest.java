/*
 * Drives the games tab through two provinces: one taken from a GPS position and one chosen by
 * hand. The app starts as a guest, location is allowed and a fix in Beijing is simulated. The home
 * tab's "view more" then brings the games tab forward through a new intent. The list is pulled to
 * refresh and dragged to load a page, the home tab is checked for the same province, and
 * ChooseLocationActivity switches to 上海市. texts reads only visible TextViews, so the counts
 * reflect what is on screen.
 */
package com.sytevel.orienteering;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.games.ChooseLocationActivity;
import com.sytevel.orienteering.main.games.GameDetailActivity;
import com.sytevel.orienteering.main.games.LocationConstants;
import com.sytevel.orienteering.main.home.contract.ActListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.sytevel.orienteering.MainJobsSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games tab, by province from the position or as chosen, refreshed and paged. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        MainJobsSupport.logOut();
    }

    /**
     * At Beijing the home tab's hot games and the games tab keep to 北京市, below the top game;
     * pull refreshes and a drag past the end loads the next (empty) page without repeating a
     * game; choosing 上海市 lists its game, which opens its detail page.
     */
    @Test
    public void gamesFollowTheProvinceOfThePositionOrTheOneChosen() {
        ActivityController<MainActivity> controller = MainJobsSupport.startApp();
        MainActivity main = controller.get();
        // Permissions are granted and the activity paused and resumed so that the app's location
        // request can go ahead before the fix arrives.
        MainJobsSupport.allowLocation(controller);
        // A position in Beijing; moveTo advances the clock by 61 s so that the fix counts as a new
        // one.
        MainJobsSupport.moveTo(40.0135, 116.3905);

        MainJobsSupport.tap(main, R.id.tv_view_more);
        // The intent started by "view more" is delivered to the running activity through
        // newIntent, not to a new instance; runFor(0) lets the tab switch.
        controller.newIntent(MainJobsSupport.next(main, MainActivity.class));
        AppTestSupport.runFor(0);
        View games = MainJobsSupport.tab(main, "games").getView();
        assertEquals("北京市", ((TextView) games.findViewById(R.id.tv_city)).getText().toString());
        // Two titles in the list and one banner description: the top game is shown in the banner,
        // not among the rows.
        AppTestSupport.waitUntil(() -> texts(games, R.id.tv_title).size() == 2
                && texts(games, R.id.tv_games_banner_desc).size() == 1);
        assertEquals(Arrays.asList("朝阳公园积分定向赛", "奥林匹克森林公园定向越野赛"), texts(games, R.id.tv_title));
        games.findViewById(R.id.iv_games_banner).performClick();
        assertEquals("1001", ((ActListResponse.ActItem) MainJobsSupport.next(main, GameDetailActivity.class)
                .getSerializableExtra("extra_act_item")).id);

        View list = games.findViewById(R.id.swipe_target);
        // Dragging down 400 px pulls the list below its resting top, and it must come back to 0
        // when the refresh ends.
        MainJobsSupport.drag(games.findViewById(R.id.swipeToLoadLayout), 400);
        assertTrue(list.getTop() > 0);
        AppTestSupport.waitUntil(() -> list.getTop() == 0);
        MainJobsSupport.drag(games.findViewById(R.id.swipeToLoadLayout), -400);
        // Scrolls until the list cannot scroll further down, so that the next drag goes past its
        // end.
        AppTestSupport.waitUntil(() -> !list.canScrollVertically(1));
        // Past the end, the list is lifted (its top goes negative) to load the next page. That
        // page is empty, so after it settles the same two titles remain.
        MainJobsSupport.drag(games.findViewById(R.id.swipeToLoadLayout), -400);
        assertTrue(list.getTop() < 0);
        AppTestSupport.waitUntil(() -> list.getTop() == 0);
        assertEquals(2, texts(games, R.id.tv_title).size());

        MainJobsSupport.tapTab(main, 0);
        RecyclerView hot = main.findViewById(R.id.lv_home_hot_sports);
        // The home tab's hot games follow the same province, giving two entries.
        AppTestSupport.waitUntil(() -> hot.getAdapter().getItemCount() == 2);

        MainJobsSupport.tapTab(main, 1);
        games.findViewById(R.id.ll_location).performClick();
        ChooseLocationActivity choose = MainJobsSupport.follow(main, ChooseLocationActivity.class);
        // The row is chosen by its index in PROVINCES, so the list and that constant must keep the
        // same order.
        shadowOf((ListView) choose.findViewById(R.id.lv_locs)).performItemClick(LocationConstants.PROVINCES.indexOf("上海市"));
        assertTrue(choose.isFinishing());
        AppTestSupport.waitUntil(() -> texts(games, R.id.tv_title).equals(Arrays.asList("世纪公园春季定向赛")));
        assertEquals("上海市", ((TextView) games.findViewById(R.id.tv_city)).getText().toString());

        ((RecyclerView) list).getChildAt(1).performClick();
        // Child 1 comes after the header row, so it is Shanghai's only game, 1003.
        Intent detail = MainJobsSupport.next(main, GameDetailActivity.class);
        assertEquals("1003", ((ActListResponse.ActItem) detail.getSerializableExtra("extra_act_item")).id);
    }
}
