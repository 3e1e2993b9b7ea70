/*
 * Runs the four order requests for the detail screen and reports each outcome back to the view.
 * Every method first calls the view's start callback synchronously, then subscribes to a model
 * observable on the io scheduler and delivers results on the Android main thread. A non-null OK
 * response goes to the success callback, a non-OK one passes its msg to the failure callback, and
 * an error passes an empty message. A null response produces no callback, and onCompleted does
 * nothing. The returned Subscription is left for the caller to hold.
 */
package com.sytevel.orienteering.main.mine.order;

import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.mine.order.model.GetCancelOrderModel;
import com.sytevel.orienteering.main.mine.order.model.GetCancelOrderResponse;
import com.sytevel.orienteering.main.mine.order.model.GetDelOrderModel;
import com.sytevel.orienteering.main.mine.order.model.GetDelOrderResponse;
import com.sytevel.orienteering.main.mine.order.model.GetOrderDetailModel;
import com.sytevel.orienteering.main.mine.order.model.GetOrderDetailResponse;
import com.sytevel.orienteering.main.mine.order.model.GetRepayOrderModel;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailPresenter implements OrderDetailContract.Presenter {
    /**
     * 删除
     */
    public static final int DO_DEL_TYPE = 1;
    /**
     * 取消
     */
    public static final int DO_CANCEL_TYPE = 2;



    /**
     * Receives every callback; it is set once in the constructor and kept for the presenter's
     * lifetime.
     */
    private OrderDetailContract.View mView;
    public OrderDetailPresenter(OrderDetailContract.View view) {
        this.mView = view;
    }
    @Override
    public Subscription getOrderDetail(String orderNo) {
        // The start callback runs on the calling thread before the request is even built.
        mView.notifyGetOrderDetailStart("");
        // The model call runs on io, while the callbacks run on the main thread, so the view can
        // update its widgets directly.
        return new GetOrderDetailModel()
                .getOrderDetail(orderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetOrderDetailResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.notifyGetOrderDetailFailed("");
                    }

                    @Override
                    public void onNext(GetOrderDetailResponse response) {
                        // A null response is dropped without any callback to the view.
                        if (response != null) {
                            if (response.isOK()) {
                                GetOrderDetailResponse.Data orders = response.data;
                                // Only response.data is handed on, and the view fills its widgets
                                // from it.
                                mView.notifyGetOrderDetailSuccess(orders);
                            } else {
                                mView.notifyGetOrderDetailFailed(response.msg);
                            }
                        }

                    }

                });

    }

    @Override
    public Subscription delOrder(String orderNo) {
        mView.notifyDelOrCancelOrderStart("");
        return new GetDelOrderModel()
                .getDelOrder(orderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetDelOrderResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.notifyDelOrCancelOrderFailed("");
                    }

                    @Override
                    public void onNext(GetDelOrderResponse response) {
                        if (response != null) {
                            if (response.isOK()) {
                                // Reports DO_DEL_TYPE, so the delete/cancel callback it shares
                                // with cancelOrder can tell a delete from a cancel.
                                mView.notifyDelOrCancelOrderSuccess(DO_DEL_TYPE);
                            } else {
                                mView.notifyDelOrCancelOrderFailed(response.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription repayOrder(String orderNo) {
        mView.notifyRepayOrderStart("");
        return new GetRepayOrderModel()
                .repayOrder(orderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyActResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.notifyRepayOrderFailed("");
                    }

                    @Override
                    public void onNext(ApplyActResponse response) {
                        if (response != null) {
                            if (response.isOK()) {
                                // The whole ApplyActResponse is passed on rather than just its
                                // data, because the view reads needPay from data and the charge
                                // from hiddenBody.
                                mView.notifyRepayOrderSuccess(response);
                            } else {
                                mView.notifyRepayOrderFailed(response.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription cancelOrder(String orderNo) {
        mView.notifyDelOrCancelOrderStart("");
        // Same flow as delOrder, but through GetCancelOrderModel, and it reports DO_CANCEL_TYPE on
        // success; both share the start and failure callbacks.
        return new GetCancelOrderModel()
                .getCancelOrder(orderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetCancelOrderResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.notifyDelOrCancelOrderFailed("");
                    }

                    @Override
                    public void onNext(GetCancelOrderResponse response) {
                        if (response != null) {
                            if (response.isOK()) {
                                mView.notifyDelOrCancelOrderSuccess(DO_CANCEL_TYPE);
                            } else {
                                mView.notifyDelOrCancelOrderFailed(response.msg);
                            }
                        }
                    }
                });
    }
}
