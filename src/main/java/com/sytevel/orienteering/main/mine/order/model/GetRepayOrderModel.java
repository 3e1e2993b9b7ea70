/*
 * Wraps the pay-again call for an existing order in an RxJava Observable. On subscription it
 * builds a RepayOrderRequest with the order number and executes it, then emits the
 * ApplyActResponse and completes on success, or calls onError with the status's throwable on
 * failure.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.main.games.contract.ApplyActResponse;

import rx.Observable;
import rx.Subscriber;

public class GetRepayOrderModel {

    /**
     * Each subscription builds and sends its own request; nothing is sent until something
     * subscribes.
     */
    public Observable<ApplyActResponse> repayOrder(final String orderNo) {
        return Observable.create(new Observable.OnSubscribe<ApplyActResponse>() {
            @Override
            public void call(final Subscriber<? super ApplyActResponse> subscriber) {
                // The reply type is ApplyActResponse, the same type the games contract uses for
                // applying to an activity. The callback captures this subscriber, so the reply
                // reaches only the subscription that sent it.
                final RepayOrderRequest request = new RepayOrderRequest(new IRequestCallBack<ApplyActResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ApplyActResponse response) {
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
