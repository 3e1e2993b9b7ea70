/*
 * Wraps the feedback POST in a cold RxJava 1 Observable. Nothing is sent until something
 * subscribes, and each subscription builds and executes a new FeedbackRequest. Its callback emits
 * the single response and completes, or signals the throwable carried by the status.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class FeedbackModel {

    public Observable<FeedbackResponse> submitFeedback(String content) {
        return Observable.create(new Observable.OnSubscribe<FeedbackResponse>() {
            @Override
            public void call(final Subscriber<? super FeedbackResponse> subscriber) {
                final FeedbackRequest request = new FeedbackRequest(new IRequestCallBack<FeedbackResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, FeedbackResponse response) {
                        // A response that arrives after the subscriber has unsubscribed is
                        // dropped, so no events reach a consumer that has gone away.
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

                // Set before exec(), which sends the request.
                request.content = content;
                request.exec();
            }
        });
    }
}
