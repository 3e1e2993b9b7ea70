package com.sytevel.orienteering.main.run.run;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.RunJobSupport;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.utils.FileUtils;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.motion.MotionRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunJobTest {
    private static final double LAT = 31.2304;
    private static final double LNG = 121.4737;
    /** 15 m north, in degrees of latitude. */
    private static final double STEP = 15 / 111195.0;

    private int steps = 0;

    /** One second on, a fix 15 m further north, at 3 m/s, and waits for the recorder to take it or not. */
    private void runStep() {
        AppTestSupport.runFor(1100);
        RunJobSupport.fix(LAT + ++steps * STEP, LNG, 8, 5, 3f, System.currentTimeMillis());
        AppTestSupport.runFor(100);
    }

    private static String task(Activity a) {
        return ILibStorageContract.Factory.getSingleInstance().getSharedPreference(a, "main")
                .getByUser(SessionKeeper.getSession(a), "task", "");
    }

    /**
     * A run finished under 100 m is discarded; another is recorded with its figures growing,
     * paused and continued, locked and unlocked, then finished, saved and uploaded; the run map on
     * the way.
     */
    @Test
    public void freeRunRecordedSavedAndUploaded() throws Exception {
        MainActivity main = RunJobSupport.startLoggedIn();
        RunJobSupport.fix(LAT, LNG, 8, 5, 0, System.currentTimeMillis());
        RunActivity discarded = RunJobSupport.startRun(main);
        assertTrue(task(discarded).contains("\"type\":\"Run\""));
        RunJobSupport.longPress(discarded.findViewById(R.id.btn_finish));
        RunJobSupport.choose(R.id.btn_choice1);
        RunJobSupport.runServices();
        assertTrue(discarded.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(discarded).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MotionRecorder.getInstance().isRecording());
        assertEquals("", task(discarded));

        final RunActivity run = RunJobSupport.startRun(main);
        RunJobSupport.fix(LAT, LNG, 8, 5, 3f, System.currentTimeMillis());
        for (int i = 0; i < 4; i++) {
            runStep();
        }
        RunJobSupport.waitUntil(() -> "0.06".equals(RunJobSupport.text(run, R.id.tv_distance)));
        assertEquals("5'33\"", RunJobSupport.text(run, R.id.tv_pace_value));
        assertEquals("3", RunJobSupport.text(run, R.id.tv_consumption_value));
        assertFalse("0:00:00".equals(RunJobSupport.text(run, R.id.tv_duration_value)));
        assertEquals(run.getString(R.string.gps_signal_normal), RunJobSupport.text(run, R.id.tv_gps_status));

        // The run map opens on the track so far.
        run.findViewById(R.id.iv_run_map).performClick();
        RunMapActivity map = RunJobSupport.follow(run, RunMapActivity.class);
        map.finish();

        // Paused a second after the last fix, the 15 m walked do not count.
        AppTestSupport.runFor(1000);
        run.findViewById(R.id.btn_pause).performClick();
        RunJobSupport.runServices();
        assertEquals(View.VISIBLE, run.findViewById(R.id.rl_continue_area).getVisibility());
        runStep();
        run.findViewById(R.id.btn_continue).performClick();
        RunJobSupport.runServices();
        assertEquals(View.VISIBLE, run.findViewById(R.id.rl_pause_area).getVisibility());

        // Locked: no map, no back; sliding the thumb to the end unlocks.
        while (shadowOf(run).getNextStartedActivity() != null) {
            // Forgets the screens started so far.
        }
        run.findViewById(R.id.tv_lock).performClick();
        AppTestSupport.runFor(100);
        assertEquals(View.GONE, run.findViewById(R.id.rl_pause_area).getVisibility());
        run.findViewById(R.id.iv_run_map).performClick();
        run.onBackPressed();
        assertNull(shadowOf(run).getNextStartedActivity());
        assertFalse(run.isFinishing());
        View slider = run.findViewById(R.id.slide_lock);
        RunJobSupport.touch(slider, MotionEvent.ACTION_DOWN, slider.getHeight() / 2f);
        RunJobSupport.touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth());
        RunJobSupport.touch(slider, MotionEvent.ACTION_UP, slider.getWidth());
        assertEquals(View.VISIBLE, run.findViewById(R.id.rl_pause_area).getVisibility());

        for (int i = 0; i < 4; i++) {
            runStep();
        }
        RunJobSupport.waitUntil(() -> "0.11".equals(RunJobSupport.text(run, R.id.tv_distance)));

        RunJobSupport.longPress(run.findViewById(R.id.btn_finish));
        RunJobSupport.choose(R.id.btn_choice1);
        RunJobSupport.waitUntil(run::isFinishing);
        List<RouteInfoEntity> rows = DBRouteHelper.getsInstance().getAllRouteInfoByType("1", SessionKeeper.getSession(run));
        assertEquals(1, rows.size());
        RouteInfoEntity row = rows.get(0);
        assertEquals("1", row.getHas_upload());
        assertTrue(row.getRoute_id().matches("\\d+"));
        assertEquals(112, (int) row.getDistance());
        assertTrue(new File(row.getTrack_file_path()).isFile());
        // The saved track keeps its pause point, so its indexes still fit when it is read back.
        assertTrue(FileUtils.readTextFile(row.getTrack_file_path()).contains("\"pausePoint\":1"));
        assertEquals("", task(run));
    }
}
