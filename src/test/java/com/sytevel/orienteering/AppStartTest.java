/*
 * Drives a cold start of the app under Robolectric. The launcher intent builds LoadingActivity,
 * and the test runs the main looper until that activity finishes. It then builds MainActivity from
 * the intent the loading screen started and checks that a visible first fragment and the bottom
 * bar exist. setUp starts the shared backend once and points the app at it before any activity is
 * built.
 */
package com.sytevel.orienteering;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sytevel.orienteering.loading.LoadingActivity;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void launcherHandsOnToMainWithItsTabs() {
        // The Robolectric application must be the same object that MainApplication exposes as its
        // instance.
        assertSame(MainApplication.getInstance(), RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        final ShadowActivity shadow = shadowOf(loading);

        // waitUntil idles the main looper between checks so that the loading screen's queued work
        // can finish it, and fails after ten seconds.
        AppTestSupport.waitUntil(() -> loading.isFinishing());
        // getNextStartedActivity takes the intent out of the shadow's queue, so it can be read
        // only once.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // get(0) needs MainActivity's setup to have added at least one fragment; the first one
        // added is treated as the home tab.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home.isVisible());
        assertNotNull(main.findViewById(R.id.main_bottom_container));
    }
}
