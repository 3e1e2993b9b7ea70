/*
 * Builds the rx streams behind the home screen. getHomeRunInfo runs the remote totals request and
 * a database scan of route records not yet synced. It turns a failure of either into null and zips
 * the two into one summed HomeRunInfoResponse. getActList wraps an ActListRequest the same way as
 * the remote totals: the callback forwards a successful body and completes, or forwards the status
 * throwable as an error. No method picks a scheduler, so callers decide which threads run the
 * request and the database read.
 */
package com.sytevel.orienteering.main.home.contract;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Holds no state; each call returns a fresh Observable from Observable.create, so nothing runs
 * until it is subscribed.
 */
public class HomeModel {

    /**
     * The result is the sum of the remote and unsynced totals. If only one side yields a value,
     * that side is returned as is; if both yield null, the zipped value is null.
     */
    public Observable<HomeRunInfoResponse> getHomeRunInfo(final String session) {
        return getRemoteHomeRunInfo(session)
                .onErrorReturn(new Func1<Throwable, HomeRunInfoResponse>() {
                    @Override
                    public HomeRunInfoResponse call(Throwable throwable) {
                        // Returning null instead of erroring keeps zipWith going: otherwise a
                        // network failure would end the whole stream and the local totals would be
                        // lost.
                        return null;
                    }
                })
                .zipWith(
                        getUnSyncHomeRunInfo(session).onErrorReturn(new Func1<Throwable, HomeRunInfoResponse>() {
                            @Override
                            public HomeRunInfoResponse call(Throwable throwable) {
                                // Same for the database side, so a failed scan still lets the
                                // remote totals through.
                                return null;
                            }
                        }),

                        new Func2<HomeRunInfoResponse, HomeRunInfoResponse, HomeRunInfoResponse>() {
                            @Override
                            public HomeRunInfoResponse call(HomeRunInfoResponse response, HomeRunInfoResponse homeRunInfoResponse) {
                                // 叠加数据
                                if (response == null) {
                                    return homeRunInfoResponse;
                                }
                                if (homeRunInfoResponse == null) {
                                    return response;
                                }

                                // Builds a new response instead of changing either input.
                                HomeRunInfoResponse totalRet = new HomeRunInfoResponse();
                                totalRet.data = new HomeRunInfoResponse.Data();
                                totalRet.data.orienteerRunInfo = new HomeRunInfoResponse.RunInfo();
                                totalRet.data.outdoorRunInfo = new HomeRunInfoResponse.RunInfo();

                                // Each field is summed pairwise. For example, 5000 remote outdoor
                                // distance plus 1200 from unsynced records gives 6200.
                                // totalCheckPointNum and totalScore are summed only for the
                                // orienteering block.
                                totalRet.data.outdoorRunInfo.totalDistance = response.data.outdoorRunInfo.totalDistance + homeRunInfoResponse.data.outdoorRunInfo.totalDistance;
                                totalRet.data.outdoorRunInfo.totalTakeTime = response.data.outdoorRunInfo.totalTakeTime + homeRunInfoResponse.data.outdoorRunInfo.totalTakeTime;
                                totalRet.data.outdoorRunInfo.totalNum = response.data.outdoorRunInfo.totalNum + homeRunInfoResponse.data.outdoorRunInfo.totalNum;

                                totalRet.data.orienteerRunInfo.totalDistance = response.data.orienteerRunInfo.totalDistance + homeRunInfoResponse.data.orienteerRunInfo.totalDistance;
                                totalRet.data.orienteerRunInfo.totalTakeTime = response.data.orienteerRunInfo.totalTakeTime + homeRunInfoResponse.data.orienteerRunInfo.totalTakeTime;
                                totalRet.data.orienteerRunInfo.totalNum = response.data.orienteerRunInfo.totalNum + homeRunInfoResponse.data.orienteerRunInfo.totalNum;
                                totalRet.data.orienteerRunInfo.totalCheckPointNum = response.data.orienteerRunInfo.totalCheckPointNum + homeRunInfoResponse.data.orienteerRunInfo.totalCheckPointNum;
                                totalRet.data.orienteerRunInfo.totalScore = response.data.orienteerRunInfo.totalScore + homeRunInfoResponse.data.orienteerRunInfo.totalScore;
                                return totalRet;
                            }
                        });
    }

    /**
     * Wraps the callback-based HomeRunInfoRequest: a success emits the body once and completes,
     * and a failure emits status.getThrowable() as the error. Nothing is delivered once the
     * subscriber has unsubscribed.
     */
    private Observable<HomeRunInfoResponse> getRemoteHomeRunInfo(final String session) {
        return Observable.create(new Observable.OnSubscribe<HomeRunInfoResponse>() {
            @Override
            public void call(final Subscriber<? super HomeRunInfoResponse> subscriber) {
                HomeRunInfoRequest request = new HomeRunInfoRequest(new IRequestCallBack<HomeRunInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, HomeRunInfoResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // The session is assigned before exec so that the request's sessionKey header
                // carries it.
                request.session = session;
                request.exec();
            }
        });
    }

    /***
     * 获取未同步到服务器的运动数据，并计算出累加数
     * @param session 唯一用户标识
     * @return 根据未同步到服务器的运动数据，返回结果封装为{@link HomeRunInfoResponse}
     */
    private Observable<HomeRunInfoResponse> getUnSyncHomeRunInfo(final String session) {
        return Observable.create(new Observable.OnSubscribe<HomeRunInfoResponse>() {
            @Override
            public void call(Subscriber<? super HomeRunInfoResponse> subscriber) {
                // The database read runs on whatever thread subscribes.
                List<RouteInfoEntity> list = DBRouteHelper.getsInstance().getUnSyncRouteRecords(session);

                // Both blocks start at zero, so an empty list yields an all-zero response rather
                // than null.
                HomeRunInfoResponse response = new HomeRunInfoResponse();
                response.data = new HomeRunInfoResponse.Data();
                response.data.outdoorRunInfo = new HomeRunInfoResponse.RunInfo();
                response.data.orienteerRunInfo = new HomeRunInfoResponse.RunInfo();

                // Null entries are skipped. Run type "1" adds to the outdoor block. Type "2" adds
                // to the orienteering block, including check points and score. Any other type is
                // only logged. For example, two type "1" records of 3000 and 2000 give outdoor
                // totalDistance 5000 and totalNum 2.
                for (RouteInfoEntity routeInfoEntity : list) {
                    if (routeInfoEntity != null) {
                        if ("1".equals(routeInfoEntity.getRun_type())) {
                            // 户外跑
                            response.data.outdoorRunInfo.totalDistance += routeInfoEntity.getDistance();
                            response.data.outdoorRunInfo.totalTakeTime += routeInfoEntity.getDuration();
                            response.data.outdoorRunInfo.totalNum++;
                        } else if ("2".equals(routeInfoEntity.getRun_type())) {
                            // 定向跑
                            response.data.orienteerRunInfo.totalDistance += routeInfoEntity.getDistance();
                            response.data.orienteerRunInfo.totalTakeTime += routeInfoEntity.getDuration();
                            response.data.orienteerRunInfo.totalNum++;
                            response.data.orienteerRunInfo.totalCheckPointNum += routeInfoEntity.getCheck_num();
                            response.data.orienteerRunInfo.totalScore += routeInfoEntity.getScore();
                        } else {
                            Lg.d("无法识别的运动类型");
                        }
                    }
                }

                // Emits one item while still subscribed; zipWith pairs it with the single remote
                // item.
                if(!subscriber.isUnsubscribed()){
                    subscriber.onNext(response);
                }
            }
        });
    }

    /***
     * 获取活动信息列表
     */
    public Observable<ActListResponse> getActList(final String lastActId, final int pageSize, final String province, final String city) {
        // Same wrapper as the remote totals: one item and completion on success, the status
        // throwable on failure, and nothing after unsubscribe.
        return Observable.create(new Observable.OnSubscribe<ActListResponse>() {
            @Override
            public void call(final Subscriber<? super ActListResponse> subscriber) {
                ActListRequest request = new ActListRequest(new IRequestCallBack<ActListResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ActListResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                request.lastActId = lastActId;
                // The request holds pageSize as a string, so the int is concatenated; for example,
                // 20 becomes "20".
                request.pageSize = "" + pageSize;
                request.province = province;
                request.city = city;
                request.exec();
            }
        });
    }
}
