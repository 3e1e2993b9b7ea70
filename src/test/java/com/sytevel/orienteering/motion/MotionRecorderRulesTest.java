package com.sytevel.orienteering.motion;

import com.amap.api.location.AMapLocation;
import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.motion.entities.MotionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The recorder's rules: which fixes count, and the distance, time, climb, splits, pace and calories of a run. */
@RunWith(RobolectricTestRunner.class)
public class MotionRecorderRulesTest {
    private static final double LAT = 31.2304;
    private static final double LNG = 121.4737;
    private static final long T0 = 1700000000000L;

    private final MotionRecorder recorder = MotionRecorder.getInstance();
    private int handled = 0;
    /** Held here: the recorder keeps its listeners weakly. */
    private final MotionRecorder.ActionListener counter = new MotionRecorder.ActionListener() {
        @Override public void onRecordStart() { }
        @Override public void onPointIgnored(MotionData.Pos pos) { handled++; }
        @Override public void onPointAdded(MotionData.Pos pos) { handled++; }
        @Override public void onRecordFinish() { }
        @Override public void onMotionLoaded(MotionData motionData) { }
    };

    @Before
    public void startRun() {
        recorder.addListener(counter);
        recorder.startRecord(MotionService.MotionType.Run, false);
    }

    @After
    public void stopRun() {
        recorder.stopRecord();
        recorder.removeListener(counter);
    }

    /** Feeds a fix metres north of the start, seconds after it, and waits until the recorder has handled it. */
    private void fix(double metres, double seconds, float accuracy, double altitude, float speed) {
        android.location.Location l = new android.location.Location("gps");
        l.setLatitude(LAT + metres / 111195.0);
        l.setLongitude(LNG);
        l.setAccuracy(accuracy);
        l.setAltitude(altitude);
        l.setSpeed(speed);
        l.setTime(T0 + (long) (seconds * 1000));
        int before = handled;
        recorder.addMotionPoint(new Location(new AMapLocation(l)));
        AppTestSupport.waitUntil(() -> handled > before);
    }

    @Test
    public void onlyAccurateFixesASecondApartAndNoFasterThan20MetresASecondCount() {
        fix(0, 0, 5, 10, 3);
        fix(50.4, 10, 150, 10, 3);   // accuracy worse than 100 m
        fix(1, 0.5, 5, 10, 3);       // under a second after the last counted fix
        fix(500.4, 10, 5, 10, 3);    // 50 m/s: a jump
        fix(50.4, 10, 5, 15, 3);
        fix(100.8, 20, 5, 12, 3);
        MotionData.Summary s = recorder.getSummary();
        assertEquals(3, recorder.getPosList().size());
        assertEquals(100, s.totalDistance);
        assertEquals(20, (int) s.totalTakeTime);
        assertEquals(5.0, s.climbing, 0.01);
    }

    @Test
    public void kilometreSplitsPaceAndCalories() {
        // 24 legs of 100 m at 25 s each: 4 m/s, then 5 m/s from the 13th fix on.
        for (int i = 0; i <= 24; i++) {
            fix(i * 100.4, i * 25, 5, 10, i < 12 ? 4 : 5);
        }
        MotionData.Summary s = recorder.getSummary();
        assertEquals(2400, s.totalDistance);
        assertEquals(149, s.calorie);
        assertEquals(250, s.averagePace, 0.01);
        assertEquals(200, s.minPace);
        assertEquals(250, s.maxPace);
        // The first split at the first fix past 1 km (1.1 km, 275 s), the next at 2 km.
        MotionData.KilometerInfo first = recorder.getMotionData().kmInfos.get(0);
        MotionData.KilometerInfo second = recorder.getMotionData().kmInfos.get(1);
        assertEquals(2, recorder.getMotionData().kmInfos.size());
        assertEquals("1 11 275 250", first.kilometerNum + " " + first.positionIndex + " " + (int) first.duration + " " + Math.round(first.pace));
        assertEquals("2 20 225 250 -50", second.kilometerNum + " " + second.positionIndex + " " + (int) second.duration
                + " " + Math.round(second.pace) + " " + second.kilometerDiff);
    }
}
