/*
 * Follows a guest from the home tab's first hot game into GameDetailActivity. It checks the page
 * URL and that sign-up leads to login, then runs the share-to-friend flow. A WeChat package
 * carrying the signature the SDK checks is installed so that the SDK will send. The intent the app
 * starts toward com.tencent.mm is decoded back into a SendMessageToWX.Req, and a reply built from
 * it is delivered to WXEntryActivity. awaitingShareResult reports whether a receiver for the share
 * action is registered: it must be true before the reply and false after it.
 */
package com.sytevel.orienteering;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.sytevel.orienteering.auth.LoginActivity;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.games.GameDetailActivity;
import com.sytevel.orienteering.main.mine.wx.ShareByWeixin;
import com.sytevel.orienteering.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.sytevel.orienteering.MainJobsSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game's detail page, opened from the home tab's hot games, and its share to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailJobTest {

    /**
     * The page of the game tapped loads; sign-up asks a guest to log in; share sends the game's
     * card to a WeChat friend and takes WeChat's answer.
     */
    @Test
    public void detailPageLoadsAndSharesTheGameToWeChat() throws Exception {
        String server = AppTestSupport.server().getBaseUrl();
        // The user is a guest, so the sign-up tap must lead to LoginActivity.
        MainJobsSupport.logOut();
        // Installed before the share tap so that the SDK finds a WeChat package with the signature
        // it checks.
        MainJobsSupport.installWeChat();
        MainActivity main = MainJobsSupport.startApp().get();
        RecyclerView hot = main.findViewById(R.id.lv_home_hot_sports);
        // Hot games load in the background; waiting for a child keeps the click from landing on an
        // empty list.
        AppTestSupport.waitUntil(() -> hot.getChildCount() > 0);
        hot.getChildAt(0).performClick();
        GameDetailActivity detail = MainJobsSupport.follow(main, GameDetailActivity.class);
        assertEquals(server + "/h5/html/act/detail.html?act_id=1003",
                shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        MainJobsSupport.tap(detail, R.id.tv_sign_now);
        MainJobsSupport.next(detail, LoginActivity.class);

        MainJobsSupport.tap(detail, R.id.tv_right);
        AppTestSupport.waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_share_wxfriend).performClick();
        // Waits until the next queued activity targets WeChat's package; peek leaves it in the
        // queue for getNextStartedActivity below.
        AppTestSupport.waitUntil(() -> shadowOf(app()).peekNextStartedActivity().getComponent() != null
                && "com.tencent.mm".equals(shadowOf(app()).peekNextStartedActivity().getComponent().getPackageName()));
        Intent toWeChat = shadowOf(app()).getNextStartedActivity();
        // The Bundle constructor reads back the request fields that the app put into the intent's
        // extras.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals("世纪公园春季定向赛", req.message.title);
        assertEquals(server + "/h5/html/act/detail.html?act_id=1003", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply carries the request's transaction so that the app can match it to its share.
        resp.transaction = req.transaction;
        assertTrue(awaitingShareResult());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, MainJobsSupport.weChatAnswer(resp)).setup().get();
        assertTrue(entry.isFinishing());
        // runFor(0) lets the entry activity's result be handled; afterwards no share receiver
        // should remain.
        AppTestSupport.runFor(0);
        assertFalse(awaitingShareResult());
    }

    private static boolean awaitingShareResult() {
        // A non-empty list means that a receiver for ACTION_WX_SHARE is still registered.
        return !shadowOf(app()).getReceiversForIntent(new Intent(ShareByWeixin.ACTION_WX_SHARE)).isEmpty();
    }
}
