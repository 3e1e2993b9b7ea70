/*
 * Pairs a view that toggles a progress indicator with a presenter that starts record
 * synchronization and returns its Rx Subscription.
 */
package com.sytevel.orienteering.main.home.records.contract;

import rx.Subscription;

public interface RunRecordContract {
    interface View {
        void showProgress(boolean show);
    }

    interface Presenter {
        Subscription synchronizeRunRecords();
    }
}
