package com.sytevel.orienteering;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.games.ChooseLocationActivity;
import com.sytevel.orienteering.main.games.LocationConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the games list: the header row and every game, with or without the top activity. */
@RunWith(RobolectricTestRunner.class)
public class GamesListRuleTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        MainJobsSupport.logOut();
    }

    /**
     * When the top activity cannot be had, the header row stays empty and still every game shows,
     * the last one too; a province without games shows the empty view.
     */
    @Test
    public void everyGameShowsWithoutTheTopActivity() throws Exception {
        try (AutoCloseable failing = MainJobsSupport.failing("/get_top_act")) {
            ActivityController<MainActivity> controller = MainJobsSupport.startApp();
            MainJobsSupport.allowLocation(controller);
            MainActivity main = controller.get();
            MainJobsSupport.tapTab(main, 1);
            View games = MainJobsSupport.tab(main, "games").getView();
            RecyclerView list = games.findViewById(R.id.swipe_target);
            AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 1);
            assertEquals(Arrays.asList("世纪公园春季定向赛", "朝阳公园积分定向赛", "奥林匹克森林公园定向越野赛", "海珠湿地定向挑战赛"),
                    MainJobsSupport.rows(list, R.id.tv_title));

            games.findViewById(R.id.ll_location).performClick();
            ChooseLocationActivity choose = MainJobsSupport.follow(main, ChooseLocationActivity.class);
            shadowOf((ListView) choose.findViewById(R.id.lv_locs)).performItemClick(LocationConstants.PROVINCES.indexOf("西藏自治区"));
            AppTestSupport.waitUntil(() -> games.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, games.findViewById(R.id.ll_empty).getVisibility());
        }
    }
}
