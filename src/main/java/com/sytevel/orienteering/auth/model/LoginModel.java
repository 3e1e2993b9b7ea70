/*
 * Wraps the callback-based SMS-code and login requests in RxJava Observables. Each method returns
 * a cold Observable, so nothing is sent until someone subscribes. Every subscription builds, fills
 * and executes a fresh request object. The request's callback is bridged to the subscriber: either
 * one response followed by completion, or a single error taken from the returned BaseStatus.
 */
package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

/**
 * 登录 Model
 */

public class LoginModel {

    /**
     * 获取短信验证码
     */
    public Observable<SendSmsResponse> getSmsCode(final String vKey, final String vCode, final String mobile,
                                                  final String nCode, final String smsType) {
        // Observable.create defers the work, so subscribing twice sends two separate SMS requests.
        return Observable.create(new Observable.OnSubscribe<SendSmsResponse>() {
            @Override
            public void call(final Subscriber<? super SendSmsResponse> subscriber) {

                SendSmsRequest request = new SendSmsRequest(new IRequestCallBack<SendSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, SendSmsResponse response) {
                        // A subscriber that has already unsubscribed gets nothing, so a late
                        // network reply is dropped instead of reaching a torn-down consumer.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }

                        // Success emits the response exactly once and then completes; failure
                        // emits only onError with the status's throwable, never onNext.
                        if (baseStatus.isSuccessful()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(baseStatus.getThrowable());
                        }
                    }
                });
                request.verifyKey = vKey;
                request.verifyCode = vCode;
                request.mobile = mobile;
                request.nationCode = nCode;
                request.smsType = smsType;

                // exec() is the last step, called only after every parameter field has been
                // assigned from the method arguments.
                request.exec();
            }
        });
    }

    /**
     * 登录接口
     */
    public Observable<LoginResponse> login(String account, String password) {
        return null;
    }

    /**
     * 登录
     */
    public Observable<OldLoginResponse> login(final String nCode, final String mobile,
                                           final String vKey, final String vCode, final String pwd) {
        // Same bridge as getSmsCode, here for OldLoginRequest: the five arguments become its
        // request fields, and the callback maps the status to onNext plus onCompleted, or to
        // onError.
        return Observable.create(new Observable.OnSubscribe<OldLoginResponse>() {
            @Override
            public void call(final Subscriber<? super OldLoginResponse> subscriber) {

                OldLoginRequest request = new OldLoginRequest(new IRequestCallBack<OldLoginResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, OldLoginResponse response) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }

                        if (baseStatus.isSuccessful()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(baseStatus.getThrowable());
                        }
                    }
                });
                request.nationCode = nCode;
                request.mobile = mobile;
                request.verifyKey = vKey;
                request.verifyCode = vCode;
                request.pwd = pwd;

                request.exec();
            }
        });
    }

}
