/*
 * Contract for the personal center: the presenter fetches the user's info and returns its
 * Subscription, and the view receives the data only on success.
 */
package com.sytevel.orienteering.main.mine;

import com.sytevel.orienteering.main.mine.model.UserInfoResponse;

import rx.Subscription;

/**
 * Describe: 个人中心对应contract
 */

public interface MineContract {
    interface Presenter{
        Subscription getUserinfo();
    }

    interface View{
        void notifyGetUserInfoSuccess(UserInfoResponse.Data data);
    }
}
