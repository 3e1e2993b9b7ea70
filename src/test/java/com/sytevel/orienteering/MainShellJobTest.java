package com.sytevel.orienteering;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.run.run.RunActivity;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.dialog.UpgradeAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import static com.sytevel.orienteering.MainJobsSupport.api;
import static com.sytevel.orienteering.MainJobsSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell as the launcher hands on to it, with its start-up checks. */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Five tabs; the permissions are asked and, once location is allowed, low-accuracy location
     * runs; the update check offers 1.1.0, and after "cancel" the game the user started is offered
     * and given up on the server; recreated, the shell keeps one home page.
     */
    @Test
    public void startAsksChecksForUpdateAndOffersTheStartedGame() throws Exception {
        MainJobsSupport.logInNewUser();
        String order = MainJobsSupport.signUp("1002", "3004");
        // Reaching a check point of the signed-up game gives the user an unfinished online game
        // for the shell to offer at start.
        api("/reach_check_point", session(), "actOrderNo", order, "pointId", "2101", "lat", "39.94200", "lng", "116.47500");

        ActivityController<MainActivity> controller = MainJobsSupport.startApp();
        MainActivity main = controller.get();
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildCount());
        // Only READ_PHONE_STATE is checked in the last permission request; other permissions may
        // be asked for in the same request.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        MainJobsSupport.allowLocation(controller);
        // Checked only after location is granted, since locating is expected to begin once it is
        // allowed.
        assertTrue(ILibLocationContract.Factory.getInstance().isLocating());

        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeAlertDialog);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) upgrade.findViewById(R.id.tv_log)).getText().toString().contains("蓝牙打卡"));
        // Cancelling the upgrade lets start-up go on to the unfinished-task prompt awaited next.
        upgrade.findViewById(R.id.tv_cancel).performClick();

        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
        Dialog task = ShadowDialog.getLatestDialog();
        assertEquals("有未完成的在线活动，是否继续？", ((TextView) task.findViewById(R.id.tv_msg)).getText().toString());
        // The first choice gives the game up; the wait polls the server until the in-progress list
        // (status 1) is empty.
        task.findViewById(R.id.btn_choice0).performClick();
        AppTestSupport.waitUntil(() -> api("/get_my_act_list", session(), "status", "[1]")
                .getAsJsonObject("data").getAsJsonArray("actList").size() == 0);

        // Recreated, as after a change of the phone's settings, the shell holds one home page.
        controller.recreate();
        AppTestSupport.runFor(100);
        StringWriter pages = new StringWriter();
        controller.get().getSupportFragmentManager().dump("", null, new PrintWriter(pages), null);
        // Only the dump text before "Added Fragments" is kept, and HomeFragment entries are
        // counted in that part.
        String active = pages.toString().split("Added Fragments")[0];
        // The limit -1 keeps trailing empty parts, so the number of parts minus one is the number
        // of matches; two HomeFragment entries would give three parts and fail.
        assertEquals(active, 1, active.split("#\\d+: HomeFragment\\{", -1).length - 1);
    }

    /** A run kept on the phone is offered once, before any game on the server, and "continue" reopens it. */
    @Test
    public void savedRunIsOfferedAndContinued() throws Exception {
        MainJobsSupport.logInNewUser();
        // Stores an unfinished run under the user's "task" key in the "main" preferences, stamped
        // with the current time.
        ILibStorageContract.Factory.getSingleInstance().getSharedPreference(MainJobsSupport.app(), "main")
                .putByUser(session(), "task", "{\"type\":\"Run\",\"startTime\":" + System.currentTimeMillis() + "}");
        MainActivity main = MainJobsSupport.startApp().get();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
        AppTestSupport.runFor(1000);
        // After another second of running, exactly one ChoiceDialog has been shown, so no second
        // prompt follows the saved-run prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ChoiceDialog).count());
        Dialog task = ShadowDialog.getLatestDialog();
        assertEquals("有未完成的跑步，是否继续？", ((TextView) task.findViewById(R.id.tv_msg)).getText().toString());
        // The second choice continues the run; the next screen started must be RunActivity with
        // the continue extra set to true.
        task.findViewById(R.id.btn_choice1).performClick();
        assertTrue(MainJobsSupport.next(main, RunActivity.class).getBooleanExtra("continue", false));
    }
}
