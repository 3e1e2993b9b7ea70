/*
 * Wraps the callback-based OtListRequest in an RxJava Observable that emits one OtListResponse.
 * The request is built and executed inside the OnSubscribe, so nothing is sent until subscription,
 * and each new subscription sends a fresh request. Success gives onNext followed by onCompleted,
 * and failure gives onError with the status's throwable.
 */
package com.sytevel.orienteering.main.run.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class RunListModel {

    public Observable<OtListResponse> getUnfinishedOtListOnline(final int[] status, final String sessionKey) {
        return Observable.create(new Observable.OnSubscribe<OtListResponse>() {
            @Override public void call(final Subscriber<? super OtListResponse> subscriber) {
                OtListRequest request = new OtListRequest(new IRequestCallBack<OtListResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, OtListResponse baseResponse) {
                        // Once the subscriber has unsubscribed, the response is dropped and
                        // neither onNext nor onError is called.
                        if(!subscriber.isUnsubscribed()) {
                            if(baseStatus.isSuccessful()) {
                                subscriber.onNext(baseResponse);
                                subscriber.onCompleted();
                            }else{
                                // A failed status ends the stream with onError, without onNext.
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }

                    }
                });
                // The status array and session are assigned before exec() is called, so the
                // request carries the caller's values.
                request.status = status;
                request.session = sessionKey;
                request.exec();
            }
        });
    }

}
