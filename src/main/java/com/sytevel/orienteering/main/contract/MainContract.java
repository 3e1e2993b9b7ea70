/*
 * Pairs a main-screen presenter, which checks, clears or gives up unfinished tasks and returns Rx
 * subscriptions, with a view that shows an unfinished run or Ot task.
 */
package com.sytevel.orienteering.main.contract;

import com.sytevel.orienteering.main.run.model.OtListResponse;

import rx.Subscription;

public interface MainContract {
    interface Presenter {
        void clearLocalTask();

        Subscription checkUnfinishedTask();

        Subscription giveUpOnlineTask(OtListResponse.ActItem actItem);
    }

    interface View {
        void showUnfinishedRunTask();

        void showUnfinishedOtTask(OtListResponse.ActItem actItem);
    }
}
