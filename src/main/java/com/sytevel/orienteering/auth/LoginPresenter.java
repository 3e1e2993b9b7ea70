/*
 * Runs phone-and-password login and reports the outcome to a LoginContract.View. login first
 * signals the start, then builds the request Observable from LoginModel. The request runs on the
 * io scheduler and its results are delivered on the Android main thread. On an OK response the
 * session key is stored in encrypted preferences before success is signalled.
 */
package com.sytevel.orienteering.auth;

import android.content.Context;

import com.sytevel.orienteering.auth.model.LoginModel;
import com.sytevel.orienteering.auth.model.OldLoginResponse;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.ILibStorageContract;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * login presenter
 * 处理和登录操作相关的业务逻辑
 * */
public class LoginPresenter implements LoginContract.Presenter {

    private Context mContext;
    private LoginContract.View mView;
    private LoginModel mModel;


    public LoginPresenter(Context mContext, LoginContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.mModel=new LoginModel();
    }

    public Subscription login(String phone,String pwd){
        //执行登录，调用登录接口
        mView.notifyLoginStart();
        mModel.login(phone,pwd);
        Observable<OldLoginResponse> oldLoginResponseObservable = mModel.login("86", phone, "", "", pwd);
        // subscribeOn moves the request off the main thread, and observeOn brings the callbacks
        // back to it so the View can update widgets.
        Subscription subscribe = oldLoginResponseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OldLoginResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Lg.e("登录异常：",throwable);
                // The real error is only logged; the View always receives the fixed network-error
                // text.
                mView.notifyLoginFailed("网络异常");
            }

            @Override
            public void onNext(OldLoginResponse response) {
                // A null response produces no View callback at all.
                if (response != null) {
                    if (response.isOK()) {
                        Lg.d("登录成功");
                        // Uses the same preference file and key that SessionKeeper.getSession
                        // reads, but SessionKeeper's in-memory cache is not updated here.
                        ILibStorageContract.Factory.getSingleInstance()
                                .getSharedPreference(mContext, AuthConstant.AUTH_SP_NAME)
                                .putIntoEncrypt(AuthConstant.AUTH_SP_KEY_SESSION, response.data.sessionKey);
                        mView.notifyLoginSuccess();
                    } else {
                        mView.notifyLoginFailed(response.msg);
                    }
                }
            }
        });
        // 将其返回以便解除订阅
        return subscribe;
    }
}
