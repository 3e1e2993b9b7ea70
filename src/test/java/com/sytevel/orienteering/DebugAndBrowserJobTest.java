/*
 * Tests two screens reached from inside the app: the debug menu behind the Mine tab's version row,
 * and the browser activity that shows a check point's question. The first test walks the menu rows
 * and checks toasts, started activities and loaded URLs. The second reads a level map from the
 * backend and answers the question over plain HTTP until it gets a redirect. It then feeds that
 * redirect to the page's WebViewClient and collects what the app posts on the event bus. The open
 * helper builds the browser with the same two extras each time.
 */
package com.sytevel.orienteering;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.browser.CommonBrowserActivity;
import com.sytevel.orienteering.debug.DebugActivity;
import com.sytevel.orienteering.dev.CheckFontsActivity;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;

import static com.sytevel.orienteering.MainJobsSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug menu behind the Mine tab's version row; the in-app web page with a check point's question. */
@RunWith(RobolectricTestRunner.class)
public class DebugAndBrowserJobTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        // The backend is started and the app pointed at it before any activity is built.
        server = AppTestSupport.server().getBaseUrl();
    }

    /** Six quick taps on the version row open the menu; each row does what it says. */
    @Test
    public void versionRowOpensTheDebugMenu() {
        MainActivity main = MainJobsSupport.startApp().get();
        MainJobsSupport.tapTab(main, 4);
        for (int i = 0; i < 6; i++) {
            // Each tap comes 200 ms of looper time after the last, so the six taps count as one
            // quick series; the looper clock advances, not wall time.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(200));
            main.findViewById(R.id.rl_current_version).performClick();
        }
        DebugActivity debug = MainJobsSupport.follow(main, DebugActivity.class);
        ListView rows = debug.findViewById(R.id.list_view);
        // The row indices used below depend on the menu's order, so reordering the rows breaks
        // this test.
        assertEquals("版本: 1.0.0, 1", rows.getItemAtPosition(1));

        // Rows 1 and 3 only show toasts; ShadowToast returns the text of the most recent one.
        shadowOf(rows).performItemClick(1);
        assertEquals("Best regards.", ShadowToast.getTextOfLatestToast());
        shadowOf(rows).performItemClick(3);
        assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());
        shadowOf(rows).performItemClick(4);
        MainJobsSupport.next(debug, CheckFontsActivity.class);
        shadowOf(rows).performItemClick(6);
        MainJobsSupport.next(debug, LoginActivity.class);
        List<String> pages = new ArrayList<>();
        // Rows 5, 7 and 8 each open CommonBrowserActivity. follow builds it from the started
        // intent, and the WebView shadow reports the URL it loaded, collected in row order.
        for (int row : new int[]{5, 7, 8}) {
            shadowOf(rows).performItemClick(row);
            CommonBrowserActivity page = MainJobsSupport.follow(debug, CommonBrowserActivity.class);
            pages.add(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        assertEquals(Arrays.asList("https://www.app.example/h5/html/bridge.html",
                "file:///android_asset/pass.html", "file:///android_asset/question.html"), pages);
    }

    /**
     * A check point's question page, opened as the orienteering screen opens it: a wrong answer
     * stays on the page, the right one ends on the check-point protocol and hands the point back
     * (bus 11); leaving another time by Back reports a failure (bus 12).
     */
    @Test
    public void checkPointQuestionPageHandsThePointBack() throws Exception {
        JsonElement point = null;
        // Keeps the last point on level 3001's map that has a linkUrl; the test needs at least one
        // such point.
        for (JsonElement p : MainJobsSupport.api("/get_act_map", null, "actId", "1001", "actLevelId", "3001")
                .getAsJsonObject("data").getAsJsonArray("levelCheckPointList")) {
            if (p.getAsJsonObject().has("linkUrl")) {
                point = p;
            }
        }
        ReachCheckPointResponse.Point question = new Gson().fromJson(point, ReachCheckPointResponse.Point.class);
        List<BusEvent> events = new ArrayList<>();
        // Subscribed before any page opens so that both bus events land in the list; it is
        // unsubscribed after the second page.
        Subscription bus = ILibBisBusContract.Factory.getSingleInstance().toObservable().subscribe(events::add);

        CommonBrowserActivity page = open(question);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(question.linkUrl, shadowOf(web).getLastLoadedUrl());
        String answered = null;
        // Tries options 0, 1, 2 and so on. A 302 marks the right answer, and its Location is the
        // check-point protocol URL. Any other reply must be a page containing the wrong-answer
        // text. Redirects are not followed so that the 302 stays visible.
        for (int option = 0; answered == null; option++) {
            HttpURLConnection submit = (HttpURLConnection) new URL(question.linkUrl + "&option=" + option).openConnection();
            submit.setInstanceFollowRedirects(false);
            if (submit.getResponseCode() == 302) {
                answered = submit.getHeaderField("Location");
            } else {
                assertTrue(MainJobsSupport.read(submit.getInputStream()).contains("回答错误"));
            }
        }
        // Hands the Location to the WebViewClient as the WebView would. It must consume the URL
        // and finish the page, which posts bus event 11.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answered));
        assertTrue(page.isFinishing());

        // A second page is left through the title bar's left button; runFor(0) lets event 12
        // arrive before the count is checked.
        MainJobsSupport.tap(open(question), R.id.tv_left);
        AppTestSupport.runFor(0);
        bus.unsubscribe();
        assertEquals(2, events.size());
        assertEquals(11, events.get(0).getId());
        assertEquals(12, events.get(1).getId());
        // The point carried by event 11 must have the same id as the point that was opened.
        assertEquals(question.id, ((ReachCheckPointResponse.Point) events.get(0).getExtra()
                .getSerializable("extra_check_point_test")).id);
    }

    /**
     * Builds the browser as the orienteering screen does, with the point as a Serializable extra
     * and its linkUrl as the URL to load.
     */
    private static CommonBrowserActivity open(ReachCheckPointResponse.Point point) {
        return Robolectric.buildActivity(CommonBrowserActivity.class, new Intent(app(), CommonBrowserActivity.class)
                .putExtra("extra_check_point_test", point).putExtra("extra_url", point.linkUrl)).setup().get();
    }
}
