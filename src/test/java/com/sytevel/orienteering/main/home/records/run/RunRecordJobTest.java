package com.sytevel.orienteering.main.home.records.run;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.RunJobSupport;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RunRecordJobTest {
    private static final double LAT = 31.2304;
    private static final double LNG = 121.4737;

    private static long monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return c.getTimeInMillis();
    }

    /** Scrolls the page's list to its first record and returns that row. */
    private static View firstRecord(View page) {
        ListView list = page.findViewById(R.id.run_record_list_view);
        list.setSelection(list.getHeaderViewsCount());
        RunJobSupport.waitUntil(() -> true);
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /**
     * Two runs from earlier months (last month, this month a year ago) on the server and two
     * of today saved on the phone only; month, week and day bars with their totals and lists; one
     * record uploaded, then all; then an orienteering run's record.
     */
    @Test
    public void recordsByMonthWeekAndDayUploadedOneThenAll() throws Exception {
        MainActivity main = RunJobSupport.startLoggedIn();
        RunJobSupport.uploadTrack("1", "", monthsAgo(1), RunJobSupport.line(LAT, LNG, 13));
        RunJobSupport.uploadTrack("1", "", monthsAgo(12), RunJobSupport.line(LAT, LNG, 7));
        RunJobSupport.fix(LAT, LNG, 10, 5, 0, System.currentTimeMillis());
        RunJobSupport.recordRunOffline(main, LAT, LNG);
        RunJobSupport.recordRunOffline(main, LAT, LNG);
        String session = SessionKeeper.getSession(main);
        assertEquals(2, DBRouteHelper.getsInstance().getUnSyncRouteRecordsByType("1", session).size());

        main.findViewById(R.id.rl_run_record).performClick();
        RunRecordActivity records = RunJobSupport.follow(main, RunRecordActivity.class);
        String[] todays = {"本月", "本周", "本日"};
        for (int i = 0; i < 3; i++) {
            View p = RunJobSupport.recordsPage(records, i);
            assertEquals(todays[i], RunJobSupport.text(p, R.id.tv_period));
            assertEquals("0.30", RunJobSupport.text(p, R.id.tv_distance_sum));
            assertEquals("2", RunJobSupport.text(p, R.id.tv_count_value));
            assertEquals("0:01:00", RunJobSupport.text(p, R.id.tv_duration_sum_value));
            assertEquals("3'20\"", RunJobSupport.text(p, R.id.tv_average_pace_value));
            assertEquals("18", RunJobSupport.text(p, R.id.tv_consumption_sum_value));
        }
        // The month view's second bar: last month's 1.2 km in 6 minutes.
        View month = RunJobSupport.recordsPage(records, 0);
        View bars = month.findViewById(R.id.bv_run_record);
        float slot = bars.getWidth() / 3f;
        RunJobSupport.touch(bars, MotionEvent.ACTION_DOWN, slot * 1.5f);
        RunJobSupport.touch(bars, MotionEvent.ACTION_UP, slot * 1.5f);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals((lastMonth.get(Calendar.MONTH) + 1) + "月", RunJobSupport.text(month, R.id.tv_period));
        assertEquals("1.20", RunJobSupport.text(month, R.id.tv_distance_sum));
        assertEquals("1", RunJobSupport.text(month, R.id.tv_count_value));
        assertEquals("0:06:00", RunJobSupport.text(month, R.id.tv_duration_sum_value));
        // The third bar: this month a year ago, titled by its month and not as this month.
        RunJobSupport.touch(bars, MotionEvent.ACTION_DOWN, slot * 2.5f);
        RunJobSupport.touch(bars, MotionEvent.ACTION_UP, slot * 2.5f);
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", RunJobSupport.text(month, R.id.tv_period));
        assertEquals("0.60", RunJobSupport.text(month, R.id.tv_distance_sum));

        // Today's bar again; its first record uploaded by its sync mark, then the rest by the bottom bar.
        View day = RunJobSupport.recordsPage(records, 2);
        assertEquals(View.VISIBLE, records.findViewById(R.id.rl_bottom_status).getVisibility());
        firstRecord(day).findViewById(R.id.iv_sync_alert).performClick();
        RunJobSupport.choose(R.id.btn_choice1);
        RunJobSupport.waitUntil(() -> DBRouteHelper.getsInstance().getUnSyncRouteRecordsByType("1", session).size() == 1);
        records.findViewById(R.id.rl_bottom_status).performClick();
        RunJobSupport.waitUntil(() -> DBRouteHelper.getsInstance().getUnSyncRouteRecordsByType("1", session).isEmpty());
        assertEquals(4, RunJobSupport.call("get_run_list", "runType", "1", "month", "").getAsJsonArray("runList").size());

        // Orienteering records: the score game run an hour ago, 4 points checked for 40.
        RunJobSupport.uploadOtRun(System.currentTimeMillis() - 3600000);
        records.finish();
        main.findViewById(R.id.rl_ot_record).performClick();
        RunRecordActivity ot = RunJobSupport.follow(main, RunRecordActivity.class);
        View otDay = RunJobSupport.recordsPage(ot, 2);
        assertEquals("1", RunJobSupport.text(otDay, R.id.tv_count_value));
        assertEquals("4", RunJobSupport.text(otDay, R.id.tv_reach_point_count_value));
        assertEquals("40", RunJobSupport.text(otDay, R.id.tv_score_sum_value));
        assertEquals("朝阳公园积分定向赛", RunJobSupport.text(firstRecord(otDay), R.id.tv_game_name));
    }
}
