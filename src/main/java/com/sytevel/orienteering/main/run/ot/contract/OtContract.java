/*
 * Defines the view and presenter roles for a running orienteering session: the presenter runs a
 * timer, loads map info, finds and reports checkpoints, uploads the track and finishes or abandons
 * the activity, while the view receives each outcome through its callbacks. Most presenter
 * operations return an RxJava Subscription, which the caller keeps so it can cancel the work;
 * setMapInfo, onDestroy and isOfflineMode return no Subscription.
 */
package com.sytevel.orienteering.main.run.ot.contract;

import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;

import rx.Subscription;

public interface OtContract {
    /**
     * Implemented by the screen; the presenter pushes timer text, GPS accuracy, checkpoint results
     * and upload outcomes back through these methods.
     */
    interface View {
        void updateDuration(String duration);
        void updateGpsAccuracy(float accuracy);
        void showReachingPointAnimation();
        void showReachPointSuccess(ReachCheckPointResponse response);
        void showReachFinalPointSuccess(RouteInfoEntity route);
        void updateMapInfo(MapInfoResponse mapInfo);
        void showReachPointFail(String msg);
        void destroyMapView();
        void onFinalPointChecked();
        void onUploadOtTrackSuccess();
        void onUploadOtTrackFail();
        void closeView();

        void onCheckPointFound(ReachCheckPointResponse.Point point, String deviceName);
    }

    interface Presenter {
        Subscription startTimer();
        Subscription loadMapInfo(String actOrderNo, String mapId);
        void setMapInfo(MapInfoResponse mapInfo);
        Subscription findBleReachPoint();
        Subscription reachPoint(OtListResponse.ActItem actItem, int positionIndex, String deviceName, int lat, String lng);
        void onDestroy();
        Subscription giveUpGame(OtListResponse.ActItem actItem);
        Subscription packMotionData(OtListResponse.ActItem actItem);
        boolean isOfflineMode();
        Subscription retryUpload(OtListResponse.ActItem actItem);
        Subscription uploadOtTrack(OtListResponse.ActItem actItem, RouteInfoEntity route);
        Subscription finishGame(OtListResponse.ActItem act);
    }
}
