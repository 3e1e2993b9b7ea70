/*
 * Contract for editing user info: the presenter has one call that sends profile changes and one
 * that uploads the avatar, each returning a Subscription. The view hears start, success and
 * failure, each with a message.
 */
package com.sytevel.orienteering.main.mine;

import rx.Subscription;

public interface ModifyUserInfoContract {
    interface Presenter{
        Subscription modifyUserInfo();
        Subscription uploadHeadPath();
    }

    interface View{
        void notifyStartModifyUserInfo(String msg);
        void notifyModifyUserInfoSuccess(String msg);
        void notifyModifyUserInfoFailed(String msg);
    }
}
