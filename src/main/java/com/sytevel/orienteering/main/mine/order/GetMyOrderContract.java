/*
 * Defines the two sides of the order list screen. The Presenter starts the fetch, delete and repay
 * requests and returns their Subscriptions. It then calls back into the View with start, success
 * and failure results.
 */
package com.sytevel.orienteering.main.mine.order;

import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.mine.order.model.GetMyOrderResponse;

import java.util.List;

import rx.Subscription;

public interface GetMyOrderContract {
    interface View {
        void notifyGetMyOrderSuccess(List<GetMyOrderResponse.Orders> orders);
        void notifyGetMyOrderFailed(String msg);
        void notifyGetMyOrderUserInfo(String uid);
        void notifyDelOrderStart(String s);
        void notifyDelOrderSuccess(GetMyOrderResponse.Orders orderParam);
        void notifyDelOrderFailed(String s);

        void notifyRepayOrderStart(String s);
        void notifyRepayOrderFailed(String s);
        void notifyRepayOrderSuccess(ApplyActResponse applyActResponse);
    }

    /**
     * Each method returns the live Subscription, so the caller can hold the in-flight request and
     * unsubscribe it.
     */
    interface Presenter {
        Subscription getMyOrder();
        Subscription delOrder(GetMyOrderResponse.Orders orders);
        Subscription repayOrder(GetMyOrderResponse.Orders orders);
    }
}
