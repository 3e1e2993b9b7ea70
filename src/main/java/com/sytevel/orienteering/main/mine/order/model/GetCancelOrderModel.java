/*
 * Wraps the cancel-order call in an RxJava Observable. On subscription it builds a
 * CancelOrderRequest with the order number and executes it, then turns the callback's status into
 * onNext followed by onCompleted on success, or into onError with the status's throwable on
 * failure.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class GetCancelOrderModel {

    /**
     * Each subscription builds and sends its own request; nothing is sent until something
     * subscribes.
     */
    public Observable<GetCancelOrderResponse> getCancelOrder(final String orderNo) {
        return Observable.create(new Observable.OnSubscribe<GetCancelOrderResponse>() {
            @Override
            public void call(final Subscriber<? super GetCancelOrderResponse> subscriber) {
                // The callback captures this subscriber, so each reply goes only to the
                // subscription that sent the request.
                final CancelOrderRequest request = new CancelOrderRequest(new IRequestCallBack<GetCancelOrderResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, GetCancelOrderResponse response) {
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
                // The number is set before exec() so the executed request carries it.
                request.orderNo = orderNo;
                // Runs on the thread that subscribes, since no scheduler is applied here; callers
                // pick one with subscribeOn and observeOn.
                request.exec();
            }
        });
    }
}
