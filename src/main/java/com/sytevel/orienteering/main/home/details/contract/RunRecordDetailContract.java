/*
 * Pairs a view that receives loaded share info with a presenter whose two calls return an Rx
 * Subscription the caller can unsubscribe from.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;

import rx.Subscription;

public interface RunRecordDetailContract {

  interface View {
     void onLoadShareInfo(ShareInfoResponse response);
  }

  interface Presenter {
    Subscription loadShareInfo(RouteInfoEntity routeInfoEntity);

    Subscription uploadRecordAndShare(RouteInfoEntity routeInfoEntity);
  }
}
