/*
 * Pairs the run detail view with its presenter: the view takes either a local RouteInfoEntity or a
 * server TrackInfoResponse, and each presenter load returns its Subscription.
 */
package com.sytevel.orienteering.main.home.details;

import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;

import rx.Subscription;

/**
 * 跑步详情契约
 */
public interface RDFContract {

    public interface View {
        void onGetRouteInfo(RouteInfoEntity routeInfoEntity);

        void onLoadTrackInfoSuccess(TrackInfoResponse response);
    }

    public interface Presenter {
        Subscription loadTrackInfo(String trackId);

        Subscription loadTrackRemote(RouteInfoEntity trackEntity);
    }

}
