/*
 * Wraps the my-orders list call in an RxJava Observable. On subscription it builds and executes a
 * GetMyOrderRequest, then turns the callback's status into onNext followed by onCompleted on
 * success, or into onError with the status's throwable on failure.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class GetMyOrderModel {

    /**
     * Each subscription builds and sends its own request; nothing is sent until something
     * subscribes.
     */
    public Observable<GetMyOrderResponse> getMyOrder() {
        return Observable.create(new Observable.OnSubscribe<GetMyOrderResponse>() {
            @Override
            public void call(final Subscriber<? super GetMyOrderResponse> subscriber) {
                // The callback captures this subscriber, so each reply goes only to the
                // subscription that sent the request.
                final GetMyOrderRequest request = new GetMyOrderRequest(new IRequestCallBack<GetMyOrderResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, GetMyOrderResponse response) {
                        // A reply that arrives after unsubscribing is dropped.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                // A failure ends the stream with no value emitted before it.
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // No parameters are set here, and it runs on the thread that subscribes, since no
                // scheduler is applied.
                request.exec();
            }
        });
    }
}
