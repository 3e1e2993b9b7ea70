/*
 * Builds RxJava 1 observables for a live activity: loadActStatusInfo fetches the activity and user
 * status, and reachCheckPoint reports one check point as reached. Each subscription creates and
 * executes a new request, and its callback emits the response and completes. Unlike OtModel,
 * neither callback consults baseStatus, so a failed call still reaches onNext with whatever res
 * the callback was given.
 */
package com.sytevel.orienteering.main.run.ot.model;

import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.utils.ServerTimeKeeper;

import rx.Observable;
import rx.Subscriber;

/**
 * 赛事数据类
 */

public class OtStartModel {

    /**
     * Emits the ActStatusInfoResponse for actOrderNo, sending session as the sessionKey header of
     * the request.
     */
    public Observable<ActStatusInfoResponse> loadActStatusInfo(final String actOrderNo,
            final String session) {
        return Observable.create(new Observable.OnSubscribe<ActStatusInfoResponse>() {
            @Override
            public void call(final Subscriber<? super ActStatusInfoResponse> subscriber) {

                ActStatusInfoRequest request = new ActStatusInfoRequest(
                        new IRequestCallBack<ActStatusInfoResponse>() {
                            @Override
                            public void onResponse(BaseStatus baseStatus,
                                    ActStatusInfoResponse res) {
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onNext(res);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                request.actOrderNo = actOrderNo;
                request.session = session;
                request.exec();
            }
        });
    }

    /**
     * 通知服务端，打卡点抵达状态
     */
    public Observable<ReachCheckPointResponse> reachCheckPoint(final String actOrderNo,
            final String pointId,
            final int posIndex, final double startLat, final double startLng,
            final int type) {
        // Reports arrival at pointId on every subscription; type is sent as the answered value.
        return Observable.create(new Observable.OnSubscribe<ReachCheckPointResponse>() {
            @Override
            public void call(final Subscriber<? super ReachCheckPointResponse> subscriber) {

                ReachCheckPointRequest request = new ReachCheckPointRequest(
                        new IRequestCallBack<ReachCheckPointResponse>() {
                            @Override
                            public void onResponse(BaseStatus baseStatus,
                                    ReachCheckPointResponse res) {
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onNext(res);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                // A server time of 0 is treated as unknown and replaced by the device clock, so
                // the timestamp is never sent as "0".
                long serverTime = ServerTimeKeeper.getServerTime(
                        MainApplication.getInstance());
                if (serverTime == 0) {
                    serverTime = System.currentTimeMillis();
                }
                request.actOrderNo = actOrderNo;
                request.pointId = pointId;
                // Numbers are sent as strings built by concatenation: posIndex 3 gives "3",
                // startLat 31.25 gives "31.25", while a tiny value such as 0.0001 would give
                // "1.0E-4".
                request.positionIndex = "" + posIndex;
                request.lat = "" + startLat;
                request.lng = "" + startLng;
                // The timestamp is the server time in milliseconds, or the device time when server
                // time is unknown.
                request.timestamp = "" + serverTime;
                request.answered = type;
                request.exec();
            }
        });
    }

    public void packMotionDataSync() {

    }
}
