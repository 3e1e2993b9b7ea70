/*
 * Logs in a new user through the MineJobs helpers and opens feedback from the Mine tab. It checks
 * that submit is enabled only while the text field holds text. It then submits, waits for the
 * success toast, and matches the content the backend logged against the user id from get_profile.
 */
package com.sytevel.orienteering.main.mine;

import android.view.View;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback sent from the Mine tab and stored by the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void feedbackIsSent() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        MineJobs.tab(main, "mine").findViewById(R.id.rl_feedback).performClick();
        FeedBackActivity feedback = MineJobs.next(main, FeedBackActivity.class);
        View submit = feedback.findViewById(R.id.tv_feedback_submit);
        assertFalse(submit.isEnabled());
        MineJobs.type(feedback, R.id.edt_feedback, "希望");
        // Clearing the field after typing must disable submit again.
        MineJobs.type(feedback, R.id.edt_feedback, "");
        assertFalse(submit.isEnabled());

        MineJobs.type(feedback, R.id.edt_feedback, "希望增加夜间定向赛");
        assertTrue(submit.isEnabled());
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        // The toast is the signal that the request has completed.
        AppTestSupport.waitUntil(() -> "反馈成功，感谢您的支持".equals(ShadowToast.getTextOfLatestToast()));
        String user = MineJobs.call("get_profile").get("id").getAsString();
        // lastLogged returns the captured group of the newest log line that matches, which here is
        // the submitted content.
        assertEquals("希望增加夜间定向赛", MineJobs.lastLogged("feedback user=" + user + " content=(.*)"));
    }
}
