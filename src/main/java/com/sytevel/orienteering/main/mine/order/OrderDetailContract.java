/*
 * Pairs the order detail screen with its presenter. The presenter exposes fetch, delete, repay and
 * cancel, each returning an Rx Subscription, and the view receives start, success and failure
 * callbacks for each. Delete and cancel share one set of callbacks, told apart by the type passed
 * on success.
 */
package com.sytevel.orienteering.main.mine.order;

import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.mine.order.model.GetOrderDetailResponse;

import rx.Subscription;

public interface OrderDetailContract {
    interface View {


        void notifyGetOrderDetailStart(String msg);

        void notifyGetOrderDetailSuccess(GetOrderDetailResponse.Data data);

        void notifyGetOrderDetailFailed(String msg);

        void notifyDelOrCancelOrderStart(String msg);

        void notifyDelOrCancelOrderSuccess(int type);

        void notifyDelOrCancelOrderFailed(String msg);

        void notifyRepayOrderStart(String msg);

        void notifyRepayOrderSuccess(ApplyActResponse response);

        void notifyRepayOrderFailed(String msg);

    }

    interface Presenter {

        Subscription getOrderDetail(String orderNo);

        Subscription delOrder(String orderNo);

        Subscription repayOrder(String orderNo);

        Subscription cancelOrder(String orderNo);

    }
}
