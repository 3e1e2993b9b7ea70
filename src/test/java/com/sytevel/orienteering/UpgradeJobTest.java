/*
 * Exercises the update offer twice in one app session: once raised on its own at start and once on
 * request from the Mine tab. Both paths end in the same UpgradeAlertDialog, which awaitOffer finds
 * through Robolectric's record of shown dialogs. setUp calls cancelManual on the manager before
 * the app starts.
 */
package com.sytevel.orienteering;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.upgrade.UpgradeManager;
import com.sytevel.orienteering.widget.dialog.UpgradeAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.sytevel.orienteering.MainJobsSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, at start and from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server().getBaseUrl();
        UpgradeManager.getInstance(app()).cancelManual();
    }

    /**
     * 1.0.0 is offered 1.1.0 at start: "update" opens its download page in the browser; "check
     * for update" on the Mine tab offers it again, and "cancel" closes the offer.
     */
    @Test
    public void updateIsOfferedAtStartAndFromMine() {
        MainActivity main = MainJobsSupport.startApp().get();
        Dialog offer = awaitOffer();
        // The offered change log must begin with the first numbered entry the server sends for
        // 1.1.0.
        assertTrue(((TextView) offer.findViewById(R.id.tv_log)).getText().toString().startsWith("1. 新增积分赛蓝牙打卡"));
        offer.findViewById(R.id.tv_confirm).performClick();
        // The download link leaves the app, so its ACTION_VIEW intent is read from the
        // application's queue of started activities rather than MainActivity's.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(server + "/h5/html/download.html"), browser.getData());
        assertFalse(offer.isShowing());

        // Index 4 is the Mine tab, which holds the check-for-update row.
        MainJobsSupport.tapTab(main, 4);
        MainJobsSupport.tap(main, R.id.rl_check_upgrade);
        offer = awaitOffer();
        offer.findViewById(R.id.tv_cancel).performClick();
        // Gives the queued dismissal a turn before the dialogs are inspected.
        AppTestSupport.runFor(0);
        // Every dialog shown during the test, the first offer included, must now be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    private static Dialog awaitOffer() {
        // Both conditions are needed: on the second wait the first offer is still in the record,
        // and requiring the latest dialog to be showing keeps that dismissed one from passing.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
