/*
 * Checks the home tab of a freshly registered user. The test signs the user up for game 1003 and
 * uploads a 30-minute, 5 km run to the backend. It also stores a 15-minute, 2.5 km run in the
 * local database, marked not uploaded. The totals must add both runs, and the list must show the
 * joined game. The last taps check where "more" and the run tile lead.
 */
package com.sytevel.orienteering;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.records.run.RunRecordActivity;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.OtListActivity;
import com.sytevel.orienteering.main.run.ot.OtStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.UUID;

import static com.sytevel.orienteering.MainJobsSupport.api;
import static com.sytevel.orienteering.MainJobsSupport.session;
import static org.junit.Assert.assertEquals;

/** The home tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /**
     * The run totals add a run kept on the phone only to the one on the server; the list shows the
     * game signed up for, which opens its start page; "more" and the run tile open their lists.
     */
    @Test
    public void homeAddsUnsyncedRunsToTheTotalsAndListsMyGame() throws Exception {
        MainJobsSupport.logInNewUser();
        MainJobsSupport.signUp("1003", "3005");
        // The start is five hours back so that both runs end in the past; the server run lasts
        // 1800 s and covers 5000 m.
        long start = System.currentTimeMillis() - 5 * 3600 * 1000L;
        api("/upload_route_info", session(), "runType", "1", "route",
                "{\"runStartTime\":" + start + ",\"runStopTime\":" + (start + 1800 * 1000) + ",\"runDistance\":5000}");
        // This local run has the session's key, covers 2500 m in 900 s and starts an hour after
        // the server run. It is flagged not uploaded, so only the phone has it.
        RouteInfoEntity local = new RouteInfoEntity();
        local.setRoute_id(UUID.randomUUID().toString());
        local.setSession_key(session());
        local.setRun_type(RouteInfoEntity.RUN_TYPE_RUN);
        local.setDistance(2500);
        local.setDuration(900);
        local.setStart_time(new Date(start + 3600 * 1000));
        local.setEnd_time(new Date(start + 4500 * 1000));
        local.setHas_upload(RouteInfoEntity.HAS_UPLOADED_NO);
        DBRouteHelper.getsInstance().addRouteInfo(local);

        MainActivity main = MainJobsSupport.startApp().get();
        // 5000 + 2500 m gives 7.50 km, over 2 runs, and 1800 + 900 s gives 0:45:00. Waiting on the
        // distance covers the server fetch.
        AppTestSupport.waitUntil(() -> "7.50".equals(text(main, R.id.tv_home_run_distance_sum_value)));
        assertEquals("2", text(main, R.id.tv_home_run_count_value));
        assertEquals("0:45:00", text(main, R.id.tv_home_run_time_sum_value));

        RecyclerView list = main.findViewById(R.id.lv_home_hot_sports);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1);
        // The header text for games the user has joined, with one row: game 1003, signed up for
        // above.
        assertEquals("最近参加", text(main, R.id.tv_home_hot_sports));
        assertEquals("世纪公园春季定向赛", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent otStart = MainJobsSupport.next(main, OtStartActivity.class);
        // Tapping the joined game opens its start page, with the item as an extra.
        assertEquals("1003", ((OtListResponse.ActItem) otStart.getSerializableExtra("extra_act_item")).id);

        MainJobsSupport.tap(main, R.id.tv_view_more);
        MainJobsSupport.next(main, OtListActivity.class);
        MainJobsSupport.tap(main, R.id.rl_run_record);
        // The run tile passes record_type "Run" to the record list.
        assertEquals("Run", MainJobsSupport.next(main, RunRecordActivity.class).getStringExtra("record_type"));
    }

    /**
     * Reads the current text of a TextView on the main screen by its id.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
