/*
 * Drives the app under Robolectric through the RunJobSupport helpers. It seeds a server run with
 * its track, a run saved only on the phone, and an orienteering run, then opens each run's detail
 * screen. The open helper picks a record by distance from page 2 of the records pager. The tab
 * helper switches detail tabs and waits until a known value shows, and the sections helper builds
 * on tab to wait for the list's row count. The share helper detects a new popup by comparing it
 * with the one seen before the tap.
 */
package com.sytevel.orienteering.main.home.details;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.RunJobSupport;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.home.records.entities.RunSection;
import com.sytevel.orienteering.main.home.records.run.RunRecordActivity;
import com.sytevel.orienteering.widget.map.CustomMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each step waits for a shown value instead of a fixed delay, because the data loads
 * asynchronously.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDetailJobTest {
    /**
     * These coordinates are used for both the seeded track and the GPS fix, so the seeded runs
     * start at the same place.
     */
    private static final double LAT = 31.2304;
    private static final double LNG = 121.4737;

    /** Opens the records of a Home tile and, from today's list, the record of the given distance. */
    private static RunRecordDetailActivity open(MainActivity main, int tile, int metres) {
        main.findViewById(tile).performClick();
        RunRecordActivity records = RunJobSupport.follow(main, RunRecordActivity.class);
        ListView list = RunJobSupport.recordsPage(records, 2).findViewById(R.id.run_record_list_view);
        // The loop starts after the header views, so every item it reads is a RouteInfoEntity. A
        // row matches when it is within 20 m of the target, so 1200 accepts any distance from 1181
        // to 1219.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (Math.abs(((RouteInfoEntity) list.getItemAtPosition(i)).getDistance() - metres) < 20) {
                list.performItemClick(null, i, i);
            }
        }
        // The records screen is finished before following, and the detail activity is taken from
        // the intent the records screen started.
        records.finish();
        return RunJobSupport.follow(records, RunRecordDetailActivity.class);
    }

    /** Taps the bottom tab of the named fragment and returns its view once the loaded value shows in it. */
    private static View tab(RunRecordDetailActivity detail, String name, int id, String loaded) {
        // The bottom tabs are found by a tag equal to the fragment's name.
        detail.findViewById(R.id.main_bottom_container).findViewWithTag(name).performClick();
        // The wait passes only when the fragment is attached, its view exists and the given field
        // shows the loaded value. The view returned after it therefore already holds the data.
        RunJobSupport.waitUntil(() -> {
            Fragment f = detail.getSupportFragmentManager().findFragmentByTag(name);
            return f != null && f.getView() != null && loaded.equals(RunJobSupport.text(f.getView(), id));
        });
        return detail.getSupportFragmentManager().findFragmentByTag(name).getView();
    }

    /** Taps the sections tab and returns its list once it has rows. */
    private static ListView sections(RunRecordDetailActivity detail, int rows) {
        // The sections page counts as loaded once its first title shows the duration label.
        View page = tab(detail, RunSectionsFragment.getName(), R.id.tv_title_1, detail.getString(R.string.font_duration));
        ListView list = page.findViewById(R.id.lv_run_sections);
        // getCount includes any header views, which the section checks skip by starting at
        // position 1.
        RunJobSupport.waitUntil(() -> list.getCount() == rows);
        return list;
    }

    /** A row of the sections list: its index name, duration and pace or distance. */
    private static String section(ListView list, int position) {
        RunSection section = (RunSection) list.getItemAtPosition(position);
        return section.getIndexName() + " " + section.getDuration() + " " + section.getValueDesc();
    }

    /** Taps the share icon (and, for a record not uploaded, "upload and share") and waits for the share popup. */
    private static void share(RunRecordDetailActivity detail, boolean upload) {
        // The popup shown before the tap is kept so the wait below can tell a new popup from the
        // old one by identity.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        detail.findViewById(R.id.tv_right).performClick();
        if (upload) {
            // For a record that has not been uploaded, the first choice of the dialog uploads it
            // and then shares it.
            RunJobSupport.choose(R.id.btn_choice1);
        }
        RunJobSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.tv_share_wxfriend) != null);
    }

    /**
     * A 1.2 km run from the server with its track, details and per-km sections, shared; a run
     * saved on the phone only, uploaded on sharing; an orienteering run with its per-check-point
     * sections.
     */
    @Test
    public void trackDetailsSectionsAndShare() throws Exception {
        MainActivity main = RunJobSupport.startLoggedIn();
        // This run was uploaded 600000 ms, or 10 minutes, before now.
        RunJobSupport.uploadTrack("1", "", System.currentTimeMillis() - 600000, RunJobSupport.line(LAT, LNG, 13));
        RunJobSupport.fix(LAT, LNG, 10, 5, 0, System.currentTimeMillis());
        RunJobSupport.recordRunOffline(main, LAT, LNG);
        RunJobSupport.uploadOtRun(System.currentTimeMillis() - 600000);

        RunRecordDetailActivity run = open(main, R.id.rl_run_record, 1200);
        View track = tab(run, RunTrackFragment.getName(), R.id.tv_distance_sum_value, "1.20");
        assertEquals("0:06:00", RunJobSupport.text(track, R.id.tv_duration_sum_value));
        // Pace is duration divided by distance: 360 s / 1.2 km = 300 s per km, which shows as
        // 5'00".
        assertEquals(run.getString(R.string.average, "5'00\""), RunJobSupport.text(track, R.id.tv_speed_average));
        CustomMapFragment map = (CustomMapFragment) run.getSupportFragmentManager().findFragmentByTag(RunTrackFragment.getName())
                .getChildFragmentManager().findFragmentById(R.id.map_view);
        track.findViewById(R.id.iv_km).performClick();
        RunJobSupport.waitUntil(map::isKmPointsShowing);
        track.findViewById(R.id.iv_layers).performClick();
        assertTrue(map.isSatelliteMapShow());
        View details = tab(run, RunDetailFragment.getName(), R.id.tv_distance, "1.20");
        // The speed follows from the same numbers: 1.2 km in 0.1 h is 12.00 km/h.
        assertEquals("1.20 0:06:00 12.00 5.0 74", RunJobSupport.text(details, R.id.tv_distance) + " " + RunJobSupport.text(details, R.id.tv_duration)
                + " " + RunJobSupport.text(details, R.id.tv_speed) + " " + RunJobSupport.text(details, R.id.tv_use_speed) + " " + RunJobSupport.text(details, R.id.tv_consumption));
        ListView kms = sections(run, 2);
        // The split came at the first point past 1 km: 1.1 km at 5:30.
        assertEquals("1 KM 0:05:30 5'00\"", section(kms, 1));
        share(run, false);
        run.finish();

        // The 150 m record is the one saved only on the phone, so sharing it first asks to upload
        // it.
        RunRecordDetailActivity saved = open(main, R.id.rl_run_record, 150);
        tab(saved, RunTrackFragment.getName(), R.id.tv_distance_sum_value, "0.15");
        share(saved, true);
        // Sharing has finished uploading once no type "1" record of this session is left unsynced
        // in the database.
        RunJobSupport.waitUntil(() -> DBRouteHelper.getsInstance().getUnSyncRouteRecordsByType("1", SessionKeeper.getSession(main)).isEmpty());
        saved.finish();

        RunRecordDetailActivity ot = open(main, R.id.rl_ot_record, 963);
        View otDetails = tab(ot, OtDetailFragment.getName(), R.id.tv_score_value, "40");
        // This reads the number of check points, then the rank.
        assertEquals("4 1", RunJobSupport.text(otDetails, R.id.tv_num_of_check_points) + " " + RunJobSupport.text(otDetails, R.id.tv_rank));
        // There are five positions: the header, the start row, two check points by number, and the
        // finish row.
        ListView points = sections(ot, 5);
        assertEquals("起点 0:00:00 0米", section(points, 1));
        // Only the index and the duration are compared here. Everything after them is left
        // unchecked.
        assertTrue(section(points, 2).startsWith("41 0:01:00 "));
        assertTrue(section(points, 3).startsWith("43 0:01:00 "));
        assertTrue(section(points, 4).startsWith("终点 0:01:00 "));
    }
}
