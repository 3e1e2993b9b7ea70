/*
 * Contract for the route-map fragment: the presenter starts track and map loads and returns their
 * Subscriptions, and the view receives each successful result.
 */
package com.sytevel.orienteering.main.home.details;

import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.motion.entities.MotionData;

import rx.Subscription;

/**
 * 显示路线图 Fragment 的契约接口
 */

public interface RTFContract {
    interface View {
        void onLoadTrackInfoSuccess(MotionData data);
        void onLoadMapInfoSuccess(MapInfoResponse data);
    }

    interface Presenter {
        Subscription loadTrackInfo(String trackId);
        /**
         * Implementations forward both strings in order to the model, so callers must keep this
         * argument order.
         */
        Subscription loadMapInfo(String mapId, String mapType);
    }
}
