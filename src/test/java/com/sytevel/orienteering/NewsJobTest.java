package com.sytevel.orienteering;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.browser.CommonBrowserActivity;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news tab, paged, each item opening in the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    /**
     * Ten news first, newest on top; scrolling to the bottom brings the last two after the tenth,
     * once however often the bottom is reached; an item opens its page.
     */
    @Test
    public void newsLoadsPageByPageAndOpensAnItem() throws Exception {
        String server = AppTestSupport.server().getBaseUrl();
        MainActivity main = MainJobsSupport.startApp().get();
        MainJobsSupport.tapTab(main, 3);
        ListView news = main.findViewById(R.id.lv_news);
        AppTestSupport.waitUntil(() -> news.getCount() == 10);
        assertEquals("奥森定向越野赛开放报名", ((TextView) news.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // The bottom reached twice while the next page is still on its way asks for it once.
        synchronized (AppTestSupport.server()) {
            MainJobsSupport.drag(news, -3000);
            AppTestSupport.runFor(1000);
            MainJobsSupport.drag(news, -3000);
            AppTestSupport.runFor(1000);
        }
        AppTestSupport.waitUntil(() -> news.getCount() == 12);
        assertEquals("跑后拉伸五个动作", title(news, 11));
        MainJobsSupport.drag(news, -3000);
        AppTestSupport.runFor(1000);
        assertEquals(12, news.getCount());

        shadowOf(news).performItemClick(11);
        CommonBrowserActivity page = MainJobsSupport.follow(main, CommonBrowserActivity.class);
        assertEquals(server + "/h5/html/news.html?id=512", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }
}
