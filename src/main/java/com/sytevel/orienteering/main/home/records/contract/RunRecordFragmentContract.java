/*
 * Contract between the run-records screen and its presenter. The presenter loads records and
 * uploads a route, and returns a Subscription for each call so the caller can cancel it. It pushes
 * results back as BarData or an uploaded RouteInfoEntity.
 */
package com.sytevel.orienteering.main.home.records.contract;

import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.records.entities.BarData;

import rx.Subscription;

public interface RunRecordFragmentContract {
    interface View {
        /**
         * Lets the presenter hand UI work back to the view's main thread from background
         * callbacks.
         */
        void runOnUIThread(Runnable runnable);

        void showProgress(boolean show);

        void notifyBarDataUpdate(BarData barData);

        void onUploadRouteInfoSuccess(RouteInfoEntity entity);
    }

    interface Presenter {
        Subscription loadRunRecords();

        Subscription uploadRouteInfo(RouteInfoEntity routeInfoEntity);
    }
}
