/*
 * onCreate and onNewIntent both pass the incoming intent to the WeChat API, which calls onResp
 * back with the result. A successful login response starts an asynchronous code exchange and keeps
 * the activity open until it ends. Any other response, any request and any intent the API does not
 * handle close the activity at once. The exchange runs on an IO thread and is observed on the main
 * thread, and its subscription is dropped in onDestroy.
 */
package com.sytevel.orienteering.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytevel.orienteering.auth.model.WxLoginRequest;
import com.sytevel.orienteering.auth.model.WxLoginResponse;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.main.mine.wx.ShareByWeixin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * WeChat's callback page (no UI). A login code is exchanged at /wx_login and the outcome is sent
 * to LoginActivity as the broadcast "wxLogin"; a share result is relayed to ShareByWeixin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;
    private Subscription mLoginSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so that onNewIntent can reuse it.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // An intent that is not from WeChat gets no callback, so close at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Denied or cancelled logins just close.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because the response type was checked to be the send-auth
                // command.
                wxLogin(((SendAuth.Resp) resp).code);
                // Returns without finishing, so the activity stays until the exchange ends;
                // wxLogin's subscriber then finishes it.
                return;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 分享结果交给 ShareByWeixin
            Intent intent = new Intent(ShareByWeixin.ACTION_WX_SHARE);
            // The raw errCode is passed on, so the receiver decides between success, cancel and
            // failure.
            intent.putExtra(ShareByWeixin.EXTRA_SHARE_RESULT, resp.errCode);
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Exchanges the code on the IO thread, then broadcasts the result and closes.
     */
    private void wxLogin(final String code) {
        // Kept so that onDestroy can unsubscribe it.
        mLoginSub = Observable.create(new Observable.OnSubscribe<WxLoginResponse>() {
            @Override
            public void call(final Subscriber<? super WxLoginResponse> subscriber) {
                WxLoginRequest request = new WxLoginRequest(new IRequestCallBack<WxLoginResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, WxLoginResponse response) {
                        // Once unsubscribed, a late network callback emits nothing.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                // One result per exchange: onNext, then onCompleted.
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                // A failed status becomes onError, which shows a toast and closes
                                // the page.
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                request.code = code;
                request.exec();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WxLoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("微信登录失败", e);
                        // Uses the application context because the toast can outlast this
                        // activity, which finishes right after.
                        Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onNext(WxLoginResponse response) {
                        // A reply without OK status or without data shows the server's message
                        // instead, and the page still closes.
                        if (response.isOK() && response.data != null) {
                            sendLoginBroadcast(response.data);
                        } else {
                            Toast.makeText(getApplicationContext(), response.msg, Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });
    }

    /**
     * loginType "1" with the sessionKey of a bound account, or "2" with openid and nickName so
     * LoginActivity opens the phone binding page.
     */
    private void sendLoginBroadcast(WxLoginResponse.Data data) {
        Intent intent = new Intent("wxLogin");
        // A non-empty sessionKey picks the bound-account case; both null and "" lead to the
        // binding case.
        if (!TextUtils.isEmpty(data.sessionKey)) {
            intent.putExtra("loginType", "1");
            intent.putExtra("sessionKey", data.sessionKey);
        } else {
            intent.putExtra("loginType", "2");
            intent.putExtra("openid", data.openid);
            intent.putExtra("nickName", data.nickName);
        }
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        if (mLoginSub != null) {
            // Unsubscribing drops a reply that arrives after the activity is destroyed, so it
            // triggers no toast or broadcast.
            mLoginSub.unsubscribe();
        }
        super.onDestroy();
    }
}
