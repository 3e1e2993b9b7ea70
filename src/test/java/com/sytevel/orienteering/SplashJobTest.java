package com.sytevel.orienteering;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytevel.orienteering.browser.CommonBrowserActivity;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.sytevel.orienteering.MainJobsSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash with its ad, as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server().getBaseUrl();
        ILibStorageContract.Factory.getSingleInstance().getSharedPreference(app(), "loading").put("ad_info", "");
    }

    /** The server's ad whose window covers now (not the one that starts tomorrow) shows; the countdown opens main. */
    @Test
    public void splashShowsTheCurrentAdAndCountsDownToMain() {
        Activity splash = MainJobsSupport.launch().get();
        View ad = splash.findViewById(R.id.iv_ad);
        AppTestSupport.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.iv_banner).getVisibility());

        ad.performClick();
        CommonBrowserActivity browser = MainJobsSupport.follow(splash, CommonBrowserActivity.class);
        String adPage = server + "/h5/html/act/detail.html?act_id=1001";
        assertEquals(adPage, shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());

        AppTestSupport.waitUntil(splash::isFinishing);
        assertEquals("跳过 0", ((TextView) splash.findViewById(R.id.tv_skip_ad)).getText().toString());
        MainJobsSupport.next(splash, MainActivity.class);
    }

    /**
     * The list cached by the last start is read first: an ad that ended a second ago or starts in
     * an hour is passed over, and the server's answer does not replace the ad chosen. Skip opens
     * main at once.
     */
    @Test
    public void cachedAdsOutsideTheirWindowArePassedOverAndSkipGoesToMain() {
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        ILibStorageContract.Factory.getSingleInstance().getSharedPreference(app(), "loading").put("ad_info",
                "{\"code\":0,\"data\":{\"adInfo\":["
                        + ad("506", now - 2 * hour, now - 1000) + "," + ad("507", now + hour, now + 2 * hour) + ","
                        + ad("501", now - 1000, now + hour) + "]}}");
        Activity splash = MainJobsSupport.launch().get();
        View ad = splash.findViewById(R.id.iv_ad);
        AppTestSupport.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        AppTestSupport.runFor(500);

        ad.performClick();
        assertEquals(server + "/h5/html/news.html?id=501",
                MainJobsSupport.next(splash, CommonBrowserActivity.class).getStringExtra("extra_url"));
        MainJobsSupport.tap(splash, R.id.tv_skip_ad);
        assertTrue(splash.isFinishing());
        MainJobsSupport.next(splash, MainActivity.class);
    }

    private String ad(String newsId, long start, long end) {
        return "{\"imageUrl\":\"" + server + "/img/news_" + newsId + ".png\",\"url\":\"" + server
                + "/h5/html/news.html?id=" + newsId + "\",\"startTime\":" + start + ",\"endTime\":" + end + "}";
    }
}
