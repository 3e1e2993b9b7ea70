/*
 * Presenter for the run detail screen. Each load calls RunRecordDetailModel with the current
 * session from SessionKeeper. The stream runs on the io scheduler and results arrive on the
 * Android main thread, where they are passed to the view.
 */
package com.sytevel.orienteering.main.home.details;

import android.content.Context;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.details.contract.RunRecordDetailModel;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Package-private; the detail fragment creates it with its context and itself as the view.
 */
class RDFPresenter implements RDFContract.Presenter {
    private RDFContract.View mView;
    private Context mContext;
    private RunRecordDetailModel mModel;

    public RDFPresenter(Context mContext, RDFContract.View view) {
        this.mContext = mContext;
        this.mView = view;
        this.mModel = new RunRecordDetailModel();
    }

    @Override
    public Subscription loadTrackInfo(String trackId) {
        // A null id returns null instead of a Subscription, so callers must allow for that.
        if (trackId == null) {
            return null;
        }
        return mModel.getTrackInfo(mContext, trackId, SessionKeeper.getSession(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TrackInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(TrackInfoResponse trackInfoResponse) {
                        Lg.d("加载轨迹信息成功");
                        mView.onLoadTrackInfoSuccess(trackInfoResponse);
                    }
                });
    }

    @Override
    public Subscription loadTrackRemote(final RouteInfoEntity entity) {
        // entity must be non-null, since its id is read before the stream is built.
        return mModel.loadTrackRemote(entity.getId(), SessionKeeper.getSession(mContext)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TrackInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.e("加载远程信息异常", throwable);
                        mView.onGetRouteInfo(entity);
                    }

                    @Override
                    public void onNext(TrackInfoResponse response) {
                        Lg.d("加载远程路径信息成功");
                        mView.onLoadTrackInfoSuccess(response);
                    }
                });
    }
}
