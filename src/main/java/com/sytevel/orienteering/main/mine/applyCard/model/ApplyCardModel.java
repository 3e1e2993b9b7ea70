/*
 * Wraps the callback-based ApplyCardRequest in an RxJava Observable. Each subscription runs a new
 * request, and the callback's status decides between emitting one response and signalling an
 * error.
 */
package com.sytevel.orienteering.main.mine.applyCard.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class ApplyCardModel {

    public Observable<ApplyCardResponse> getApplyCardInfo() {
        // Observable.create defers the work, so the request executes once per subscriber, on
        // whatever scheduler subscribeOn chose.
        return Observable.create(new Observable.OnSubscribe<ApplyCardResponse>() {
            @Override
            public void call(final Subscriber<? super ApplyCardResponse> subscriber) {

                ApplyCardRequest request = new ApplyCardRequest(new IRequestCallBack<ApplyCardResponse>() {

                    @Override
                    public void onResponse(BaseStatus status, ApplyCardResponse resp) {
                        // If the subscriber has already unsubscribed, the result is silently
                        // discarded.
                        if (!subscriber.isUnsubscribed()) {
                            // On success, exactly one item is emitted followed by completion. On
                            // failure, no item is emitted and only the status throwable is passed
                            // on.
                            if (status.isSuccessful()) {
                                subscriber.onNext(resp);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                request.exec();
            }
        });
    }

}
