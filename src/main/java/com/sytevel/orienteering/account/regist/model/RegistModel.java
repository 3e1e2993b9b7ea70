/*
 * Wraps the registration requests in RxJava Observables: SMS code check, sign-up, image code fetch
 * and two SMS resend variants. Every method follows one pattern. On subscribe it builds the
 * request with a callback, sets its fields, and calls exec. A successful status yields one onNext
 * then onCompleted, a failed one yields onError with the status's throwable, and nothing is
 * delivered after the subscriber unsubscribes. The nation code is fixed at "86" wherever a request
 * has one, and the three SMS methods differ only in the fixed smsType they send.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class RegistModel {

    /**
     * 校验短信验证码
     */
    public Observable<CheckSmsResponse> checkSmsCode(final String mobile, final String smsCode) {
        // The request is created inside the OnSubscribe, so nothing is sent until subscription,
        // and each new subscription sends its own check.
        return Observable.create(new Observable.OnSubscribe<CheckSmsResponse>() {
            @Override
            public void call(final Subscriber<? super CheckSmsResponse> subscriber) {
                CheckSmsRequest checkSmsRequest = new CheckSmsRequest(new IRequestCallBack<CheckSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, CheckSmsResponse response) {
                        // Checking isUnsubscribed avoids emitting to a subscriber that has left;
                        // the request itself is not cancelled here.
                        if (!subscriber.isUnsubscribed()) {
                            // Success means exactly one item and then completion, so subscribers
                            // can treat each call as a single result.
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                checkSmsRequest.smsCode = smsCode;
                checkSmsRequest.mobile = mobile;
                checkSmsRequest.nationCode = "86";
                // This sends smsType "1", where ForgetPwdModel sends "2" for the same check.
                checkSmsRequest.smsType = "1";
                checkSmsRequest.exec();
            }
        });
    }

    /**
     * 注册
     */
    public Observable<RegistResponse> regist(final String mobile, final String smsToken, final String pwd) {
        // The local checkSmsRequest holds a RegistRequest. It sends smsToken, mobile, the fixed
        // nation code and pwd, with no smsType.
        return Observable.create(new Observable.OnSubscribe<RegistResponse>() {
            @Override
            public void call(final Subscriber<? super RegistResponse> subscriber) {
                RegistRequest checkSmsRequest = new RegistRequest(new IRequestCallBack<RegistResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, RegistResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                // onError ends the stream, so a failed sign-up emits no item.
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                checkSmsRequest.smsToken = smsToken;
                checkSmsRequest.mobile = mobile;
                checkSmsRequest.nationCode = "86";
                checkSmsRequest.pwd = pwd;
                checkSmsRequest.exec();
            }
        });
    }

    /**
     * 获取图形验证码
     */
    public Observable<ImgCodeResponse> getImgCode() {
        // Takes no input: ImgCodeRequest has no parameters, so exec runs right after construction.
        return Observable.create(new Observable.OnSubscribe<ImgCodeResponse>() {
            @Override
            public void call(final Subscriber<? super ImgCodeResponse> subscriber) {
                ImgCodeRequest imgCodeRequest = new ImgCodeRequest(new IRequestCallBack<ImgCodeResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ImgCodeResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                imgCodeRequest.exec();
            }
        });
    }

    /**
     * 获取验证码
     */
    public Observable<ResendSmsResponse> resendSms(final String mobile, final String verifyToken) {
        // The verifyToken argument goes straight into the request's verifyToken, and smsType is
        // "1".
        return Observable.create(new Observable.OnSubscribe<ResendSmsResponse>() {
            @Override
            public void call(final Subscriber<? super ResendSmsResponse> subscriber) {
                ResendSmsRequest resendSmsRequest = new ResendSmsRequest(new IRequestCallBack<ResendSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ResendSmsResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                resendSmsRequest.verifyToken = verifyToken;
                resendSmsRequest.mobile = mobile;
                resendSmsRequest.nationCode = "86";
                resendSmsRequest.smsType = "1";
                resendSmsRequest.exec();
            }
        });
    }

    /**
     * Same request and callback handling as resendSms; only smsType differs, "3" instead of "1".
     */
    public Observable<ResendSmsResponse> resendSmsTwo(final String mobile, final String verifyToken) {
        return Observable.create(new Observable.OnSubscribe<ResendSmsResponse>() {
            @Override
            public void call(final Subscriber<? super ResendSmsResponse> subscriber) {
                ResendSmsRequest resendSmsRequest = new ResendSmsRequest(new IRequestCallBack<ResendSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ResendSmsResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                resendSmsRequest.verifyToken = verifyToken;
                resendSmsRequest.mobile = mobile;
                resendSmsRequest.nationCode = "86";
                resendSmsRequest.smsType = "3";
                resendSmsRequest.exec();
            }
        });
    }
}
