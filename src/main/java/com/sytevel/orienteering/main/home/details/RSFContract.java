/*
 * Pairs a view that takes shared check point info and track MotionData with a presenter that
 * starts each load by id and returns its Subscription.
 */
package com.sytevel.orienteering.main.home.details;

import com.sytevel.orienteering.main.home.details.contract.GetShareRoutePointResponse;
import com.sytevel.orienteering.motion.entities.MotionData;

import rx.Subscription;

public interface RSFContract {

    public interface View {
        void onLoadSharedCheckPointInfo(GetShareRoutePointResponse response);

        void onLoadTrackInfoSuccess(MotionData response);
    }

    public interface Presenter {
        Subscription loadSharedCheckPointInfo(String routeId);

        Subscription loadTrackInfo(String trackId);
    }

}
