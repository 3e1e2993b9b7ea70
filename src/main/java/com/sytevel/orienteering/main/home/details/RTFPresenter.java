/*
 * Presenter for the route-map screen that fetches a recorded track and map information through
 * RunRecordDetailModel and reports each success to the View. Every request subscribes on the io
 * scheduler and is observed on the main thread, so the view methods run on the UI thread. Track
 * data is converted to MotionData by EntitiesAdapter; map data reaches the view as the raw
 * MapInfoResponse. Errors are logged only and each method returns its Subscription, so the caller
 * decides when to unsubscribe.
 */
package com.sytevel.orienteering.main.home.details;

import android.content.Context;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.home.details.contract.RunRecordDetailModel;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.utils.EntitiesAdapter;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * RTF 的 p 层代码
 */

class RTFPresenter implements RTFContract.Presenter {
    private RTFContract.View mView;
    private Context mContext;
    private RunRecordDetailModel mModel;

    public RTFPresenter(Context context, RTFContract.View view) {
        this.mContext = context;
        this.mView = view;
        mModel = new RunRecordDetailModel();
    }

    @Override
    public Subscription loadTrackInfo(String trackId) {
        Lg.d("加载轨迹记录：" + trackId);
        // The current session comes from SessionKeeper at call time, and the model is given the
        // Context held since construction.
        return mModel.getTrackInfo(mContext, trackId, SessionKeeper.getSession(mContext))
                .map(new Func1<TrackInfoResponse, MotionData>() {
                    @Override
                    public MotionData call(TrackInfoResponse trackInfoResponse) {
                        return EntitiesAdapter.adaptToMotionData(trackInfoResponse);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MotionData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures stop at the log; the view receives nothing, so any loading
                        // state it shows is not cleared here.
                        Lg.e("地图页面加载路径信息异常", e);
                    }

                    @Override
                    public void onNext(MotionData motionData) {
                        Lg.d("地图页面加载路径信息成功");
                        mView.onLoadTrackInfoSuccess(motionData);
                    }
                });
    }

    @Override
    public Subscription loadMapInfo(String userId, String mapId) {
        // Both arguments are forwarded to the model unchanged and in the same order, followed by
        // the current session; nothing is validated here, so null or empty ids reach the model as
        // they are.
        return mModel.getMapInfo(userId, mapId, SessionKeeper.getSession(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MapInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("地图页面加载地图信息异常", e);
                    }

                    @Override
                    public void onNext(MapInfoResponse mapInfoResponse) {
                        Lg.d("地图页面加载地图信息成功");
                        mView.onLoadMapInfoSuccess(mapInfoResponse);
                    }
                });
    }
}
