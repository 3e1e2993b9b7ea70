package com.sytevel.orienteering.main.mine.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.sytevel.orienteering.commlib.log.Lg;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Shares a web page to WeChat. The result comes back through WXEntryActivity, which relays it as
 * the broadcast ACTION_WX_SHARE with the errCode under EXTRA_SHARE_RESULT.
 */
public class ShareByWeixin {

    public static final String ACTION_WX_SHARE = "wxShare";
    public static final String EXTRA_SHARE_RESULT = "shareResult";

    /** 1: 微信好友 */
    private static final int TYPE_SESSION = 1;
    /** 2: 微信朋友圈 */
    private static final int TYPE_TIMELINE = 2;

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** Longest side of the thumbnail, in pixels. */
    private static final int THUMB_SIZE = 150;
    /** WeChat's limit for the thumbnail of a shared page. */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int TIMEOUT = 10000;

    private Activity mActivity;
    private int mType;
    private IWXAPI mApi;
    private BroadcastReceiver mReceiver;
    private OnShareListener mListener;

    /**
     * @param type TYPE_SESSION (微信好友) or TYPE_TIMELINE (微信朋友圈)
     */
    public ShareByWeixin(Activity activity, int type) {
        mActivity = activity;
        mType = type;
        mApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        mApi.registerApp(WX_APP_ID);
    }

    /**
     * Listens for the relayed share result. The receiver unregisters itself after one result, or
     * when WeChat does not take the request.
     */
    public void registerWeixinReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterWeixinReceiver();
                if (mListener != null) {
                    mListener.onShare(mType, intent.getIntExtra(EXTRA_SHARE_RESULT, BaseResp.ErrCode.ERR_COMM));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_WX_SHARE);
        Context context = mActivity.getApplicationContext();
        // Only this app sends the result, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Fetches the thumbnail off the main thread, then sends the page to WeChat.
     */
    public void share(final ShareEntity entity, OnShareListener listener) {
        mListener = listener;
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                subscriber.onNext(loadThumb(entity.getImage()));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] thumb) {
                        sendReq(entity, thumb);
                    }
                });
    }

    private void sendReq(ShareEntity entity, byte[] thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = entity.getLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = entity.getTitle();
        msg.description = entity.getContent();
        msg.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = mType == TYPE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        if (!mApi.sendReq(req)) {
            // WeChat did not take the request, so no result will come back.
            unregisterWeixinReceiver();
            if (mListener != null) {
                mListener.onShare(mType, BaseResp.ErrCode.ERR_SENT_FAILED);
            }
        }
    }

    private void unregisterWeixinReceiver() {
        if (mReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The image at the URL as a JPEG of at most THUMB_MAX_BYTES, or the app icon when it cannot be
     * fetched.
     */
    private byte[] loadThumb(String imageUrl) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                InputStream in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                Lg.e("分享图片下载失败", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (bitmap == null) {
            bitmap = getAppIcon();
        }

        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > THUMB_MAX_BYTES && quality > 10);
        return out.toByteArray();
    }

    /**
     * The app icon drawn on white, since JPEG has no transparency.
     */
    private Bitmap getAppIcon() {
        Drawable icon = mActivity.getApplicationInfo().loadIcon(mActivity.getPackageManager());
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        icon.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
        icon.draw(canvas);
        return bitmap;
    }
}
