/*
 * Pairs the run screen's view callbacks with presenter operations. Every presenter method returns
 * a Subscription that the caller can unsubscribe to cancel that work.
 */
package com.sytevel.orienteering.main.run.run.contract;

import rx.Subscription;

public interface RunContract {

    interface View {

        void showCounterText(String text);

        void onCountCompleted();

        void updateData();

        void closeView();

    }

    interface Presenter {

        Subscription startCount();

        Subscription startTimer();

        Subscription saveMotionData();

        Subscription clearMotionData();

    }
}
