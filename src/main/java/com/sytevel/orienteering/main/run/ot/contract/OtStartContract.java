/*
 * Defines the view and presenter roles for the start stage of an orienteering activity: loading
 * map and activity status, checking in at the first or any checkpoint, and abandoning the
 * activity. Presenter operations return an RxJava Subscription the caller holds for cancellation,
 * and each result comes back through one of the view callbacks.
 */
package com.sytevel.orienteering.main.run.ot.contract;

import com.sytevel.orienteering.main.contract.FinishActResponse;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.model.ActStatusInfoResponse;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;

import java.util.List;

import rx.Subscription;

public interface OtStartContract {
    interface View {
        void notifyLoadMapInfoSuccess(MapInfoResponse response);
        void showReachingPointAnimation();

        void onReachFirstCheckPointSuccess(ReachCheckPointResponse.Point point);

        void onGiveUpGame(FinishActResponse response);

        void onLoadActStatusInfoSuccess(ActStatusInfoResponse response);

        void showReachPointFail(String msg);
        void alertActRouteError();
        void showNavAppChoseDialog(List<String> list);
    }

    interface Presenter {
        Subscription loadMapInfo(String actOrderNo, String mapId);
        /**
         * In OtStartPresenter the check-in uses GPS when the last flag is true or needTime is
         * false; otherwise it scans Bluetooth for the given checkpoint.
         */
        Subscription reachFirstPoint(String actOrderNo, double lat, double lng, int type, MapInfoResponse.CheckPoint checkPoint, boolean needTime, boolean b);

        Subscription giveUpGame(OtListResponse.ActItem actItem);

        Subscription loadActStatusInfo(String actOrderNo, String userId);

        /**
         * OtStartPresenter treats the int argument as a position index and passes it through to
         * every check-in request it sends.
         */
        Subscription reachAnyPoint(String actOrderNo, double lat, double lng, int type, MapInfoResponse.CheckPoint[] checkPoints, boolean needScanBle);
    }
}
