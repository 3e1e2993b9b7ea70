/*
 * Pairs a view that receives the loaded list with a presenter that starts loading and returns its
 * subscription.
 */
package com.sytevel.orienteering.main.run.run;

import com.sytevel.orienteering.main.run.model.OtListResponse;

import rx.Subscription;

public interface RunListContract {
    interface View{
        void onLoadOtListSuccess(OtListResponse response);
    }

    interface Presenter{
        Subscription loadOtList();
    }
}
