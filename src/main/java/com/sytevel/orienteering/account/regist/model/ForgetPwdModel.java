/*
 * Wraps three password-reset requests in RxJava Observables: checking the SMS code, resending the
 * SMS and setting the new password. Each method builds its request only when subscribed, fills the
 * fields, and calls exec. The request's callback turns a successful status into one onNext
 * followed by onCompleted, and a failed status into onError carrying the status's throwable.
 * Nothing is delivered once the subscriber has unsubscribed. The nation code is fixed at "86" in
 * all three, and both SMS requests send smsType "2".
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class ForgetPwdModel {
    /**
     * The promotionCode argument is sent as the request's smsCode. Because Observable.create
     * defers the work, no request is sent without a subscriber, and each subscription sends a
     * fresh one.
     */
    public Observable<CheckSmsResponse> checkSmsCode(final String mobile, final String promotionCode) {
        return Observable.create(new Observable.OnSubscribe<CheckSmsResponse>() {
            @Override
            public void call(final Subscriber<? super CheckSmsResponse> subscriber) {
                CheckSmsRequest checkSmsRequest = new CheckSmsRequest(new IRequestCallBack<CheckSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, CheckSmsResponse response) {
                        // Nothing here cancels the request on unsubscribe; this check only drops
                        // its result.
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
                checkSmsRequest.smsCode = promotionCode;
                checkSmsRequest.mobile = mobile;
                checkSmsRequest.nationCode = "86";
                checkSmsRequest.smsType = "2";
                checkSmsRequest.exec();
            }
        });
    }

    /**
     * The smsToken argument goes into the request's verifyToken field, with the same fixed nation
     * code and smsType as checkSmsCode.
     */
    public Observable<ResendSmsResponse> resendSms(final String mobile, final String smsToken) {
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
                resendSmsRequest.verifyToken = smsToken;
                resendSmsRequest.mobile = mobile;
                resendSmsRequest.nationCode = "86";
                resendSmsRequest.smsType = "2";
                resendSmsRequest.exec();
            }
        });
    }

    /**
     * Unlike the two SMS calls, ResetPwdRequest has no smsType field; the new password goes in pwd
     * alongside the smsToken and mobile.
     */
    public Observable<ResetPwdResponse> resetPwd(final String mobile, final String smsToken, final String pwd) {
        return Observable.create(new Observable.OnSubscribe<ResetPwdResponse>() {
            @Override
            public void call(final Subscriber<? super ResetPwdResponse> subscriber) {
                ResetPwdRequest resetPwdRequest = new ResetPwdRequest(new IRequestCallBack<ResetPwdResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ResetPwdResponse response) {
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
                resetPwdRequest.smsToken = smsToken;
                resetPwdRequest.mobile = mobile;
                resetPwdRequest.nationCode = "86";
                resetPwdRequest.pwd = pwd;
                resetPwdRequest.exec();
            }
        });
    }
}
