/*
 * Wraps the callback-based ApplyActRequest in an RxJava Observable. Each subscription copies the
 * four arguments into a new request and executes it. The callback then turns the request status
 * into either onNext followed by onCompleted, or onError with the status's throwable.
 */
package com.sytevel.orienteering.main.games.contract;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class SignUpModel {
    public SignUpModel() {
    }

    public Observable<ApplyActResponse> applyAct(final String actId, final String actLevelId,
                                                 final String name, final String mApplyCode) {
        // Nothing is sent until someone subscribes, and every new subscriber triggers its own
        // separate request.
        return Observable.create(new Observable.OnSubscribe<ApplyActResponse>() {
            @Override
            public void call(final Subscriber<? super ApplyActResponse> subscriber) {
                final ApplyActRequest applyActRequest = new ApplyActRequest(
                        new IRequestCallBack<ApplyActResponse>() {
                            @Override
                            public void onResponse(BaseStatus status, ApplyActResponse response) {
                                // A subscriber that unsubscribed before the reply arrived receives
                                // no event at all, so late responses are silently dropped.
                                if (!subscriber.isUnsubscribed()) {
                                    if (status.isSuccessful()) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(status.getThrowable());
                                    }
                                }
                            }
                        }
                );
                applyActRequest.actId = actId;
                applyActRequest.actLevelId = actLevelId;
                applyActRequest.actName = name;
                applyActRequest.applyCode = mApplyCode;
                applyActRequest.exec();
            }
        });
    }
}
