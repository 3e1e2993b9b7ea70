/*
 * Contract between the feedback screen and its presenter: the presenter starts a submission and
 * returns its Subscription, and the view hears start, success and failure.
 */
package com.sytevel.orienteering.main.mine;

import rx.Subscription;

public interface FeedBackContract {
    interface Presenter{
        Subscription submitFeedBack(String content);
    }

    interface View{
        void notifyFeedBackStart();
        void notifyFeedBackSuccess();
        void notifyFeedBackFailed(String msg);
    }
}
