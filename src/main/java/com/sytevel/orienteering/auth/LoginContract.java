/*
 * Pairs the login screen's callbacks with the presenter's login call, which returns a Subscription
 * the caller can cancel.
 */
package com.sytevel.orienteering.auth;

import rx.Subscription;

/**
 * 用来定义和登录流程相关的契约类
 * */
public interface LoginContract {

    interface View{
        void notifyLoginStart();
        void notifyLoginSuccess();
        void notifyLoginFailed(String errMsg);
    }

    interface Presenter{

        Subscription login(String phone,String pwd);

    }
}
