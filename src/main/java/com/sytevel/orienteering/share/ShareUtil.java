/*
 * Shows a share popup anchored at the bottom of the screen and, on a tap, shares the given entity
 * through WeChat, either to a friend or to moments, depending on the view that was clicked. The
 * click listener builds a ShareByWeixin with type number 1 or 2, registers its receiver, and then
 * calls share with a listener that only logs.
 */
package com.sytevel.orienteering.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.mine.wx.OnShareListener;
import com.sytevel.orienteering.main.mine.wx.ShareByWeixin;
import com.sytevel.orienteering.main.mine.wx.ShareEntity;
import com.sytevel.orienteering.widget.dialog.SharePopwindow;

public class ShareUtil {
    public static void showSharePopupWindow(final Activity activity, View view, final ShareEntity entity) {
        // The anonymous listener captures activity and entity, which is why both parameters are
        // declared final.
        SharePopwindow sharePopwindow = new SharePopwindow(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareByWeixin shareByWeixin = null;
                switch (v.getId()) {
                    case R.id.tv_share_wxfriend:
                        // 1: 微信好友
                        shareByWeixin = new ShareByWeixin(activity, 1);
                        break;
                    case R.id.tv_share_wxfriend_circle:
                        // 2: 微信朋友圈
                        shareByWeixin = new ShareByWeixin(activity, 2);
                        break;
                }
                // The receiver is registered before share is called, and this happens again on
                // each tap of a share option.
                shareByWeixin.registerWeixinReceiver();
                shareByWeixin.share(entity, new OnShareListener() {
                    @Override
                    public void onShare(int type, int result) {
                        // Logs the same message whatever type and result are passed.
                        Lg.d("分享成功");
                    }
                });
            }
        });
        // Anchors the popup at the bottom centre of the window that holds view, with no offset.
        sharePopwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

}
