/*
 * Runs the order-list network calls for a View. Each method builds a fresh model observable,
 * subscribes it on the io scheduler and delivers results on the Android main thread, then maps the
 * response onto the matching View callback. Delete and repay call the View's start hook
 * synchronously, before the request is built. The only state is the View reference that the
 * callbacks use.
 */
package com.sytevel.orienteering.main.mine.order;

import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.mine.order.model.GetDelOrderModel;
import com.sytevel.orienteering.main.mine.order.model.GetDelOrderResponse;
import com.sytevel.orienteering.main.mine.order.model.GetMyOrderModel;
import com.sytevel.orienteering.main.mine.order.model.GetMyOrderResponse;
import com.sytevel.orienteering.main.mine.order.model.GetRepayOrderModel;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetMyOrderPresenter implements GetMyOrderContract.Presenter {
    private GetMyOrderContract.View mView;

    public GetMyOrderPresenter(GetMyOrderContract.View view) {
        mView = view;
    }

    @Override
    public Subscription getMyOrder() {
        Observable<GetMyOrderResponse> observable = new GetMyOrderModel().getMyOrder();
        // subscribeOn(io) keeps the request off the UI thread, and observeOn(mainThread) lets the
        // View callbacks touch widgets directly.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GetMyOrderResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Transport or parsing errors reach the View with an empty message rather than the
                // exception text.
                mView.notifyGetMyOrderFailed("");
            }

            @Override
            public void onNext(GetMyOrderResponse response) {
                // A null response produces no callback, and an OK response with null data produces
                // none either, so in those cases the View hears neither success nor failure.
                if (response != null) {
                    if (response.isOK()) {
                        GetMyOrderResponse.Data data = response.data;
                        if (data != null) {
                            List<GetMyOrderResponse.Orders> orders = data.orders;
                            // The order list itself may be null or empty; the View decides what to
                            // show in that case.
                            mView.notifyGetMyOrderSuccess(orders);
                        }
                    } else {
                        mView.notifyGetMyOrderFailed(response.msg);
                    }
                }
            }
        });
    }

    @Override
    public Subscription delOrder(final GetMyOrderResponse.Orders orders) {
        // Start is signalled before the model is created, so the View hears it even if building
        // the request then throws.
        mView.notifyDelOrderStart("");
        Observable<GetDelOrderResponse> observable = new GetDelOrderModel().getDelOrder(orders.orderNo);

        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GetDelOrderResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mView.notifyDelOrderFailed("");
            }

            @Override
            public void onNext(GetDelOrderResponse response) {
                if (response != null) {
                    if (response.isOK()) {
                        // Success hands back the same Orders object that was requested (captured
                        // through the final parameter), not anything from the response, so the
                        // View can remove that exact entry.
                        mView.notifyDelOrderSuccess(orders);
                    } else {
                        mView.notifyDelOrderFailed(response.msg);
                    }
                }
            }
        });
    }

    @Override
    public Subscription repayOrder(final GetMyOrderResponse.Orders orders) {
        mView.notifyRepayOrderStart("");
        Observable<ApplyActResponse> observable = new GetRepayOrderModel().repayOrder(orders.orderNo);
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyActResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.notifyRepayOrderFailed("");
                    }

                    @Override
                    public void onNext(ApplyActResponse applyActResponse) {
                        if (applyActResponse != null) {
                            if (applyActResponse.isOK()) {
                                // The whole ApplyActResponse goes to the View, which reads its
                                // data and hiddenBody to decide on and start payment.
                                mView.notifyRepayOrderSuccess(applyActResponse);
                            } else {
                                mView.notifyRepayOrderFailed(applyActResponse.msg);
                            }
                        }
                    }
                });
    }
}
