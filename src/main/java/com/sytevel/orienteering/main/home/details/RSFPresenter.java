/*
 * Presenter for the RSF screen that loads either a recorded track or shared check-point data
 * through RunRecordDetailModel and hands each result to the View. Both requests subscribe on the
 * RxJava io scheduler and observe on the Android main thread, so view callbacks run where UI
 * updates are allowed. The track response is converted to MotionData before it reaches the view,
 * while the check-point response is passed through unchanged. Each load returns its Subscription,
 * so cancelling is left to the caller, and a failure is only logged: the view gets no callback
 * when a request fails.
 */
package com.sytevel.orienteering.main.home.details;

import android.app.Activity;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.home.details.contract.GetShareRoutePointResponse;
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
 * RSF 的 p 层代码
 */

class RSFPresenter implements RSFContract.Presenter {
    private RSFContract.View mView;
    private Activity mActivity;
    private RunRecordDetailModel mModel;

    public RSFPresenter(Activity activity, RSFContract.View view) {
        this.mActivity = activity;
        this.mView = view;
        mModel = new RunRecordDetailModel();
    }

    @Override
    public Subscription loadTrackInfo(String trackId) {
        Lg.d("加载轨迹记录：" + trackId);
        // The session is read from SessionKeeper on every call, so a load always uses whichever
        // session is current at that moment rather than one captured at construction.
        return mModel.getTrackInfo(mActivity, trackId, SessionKeeper.getSession(mActivity))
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
                        // The error is only logged; the view keeps whatever it showed before,
                        // since no failure method exists on the view side.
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
    public Subscription loadSharedCheckPointInfo(String shareId) {
        Lg.d("加载分享的检查点信息");
        // Unlike loadTrackInfo, no context or session is passed to the model and no map step is
        // applied, so the response object goes to the view as received.
        return mModel.loadSharedCheckPointInfo(shareId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetShareRoutePointResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("加载分享的检查点信息异常", e);
                    }

                    @Override
                    public void onNext(GetShareRoutePointResponse getShareRoutePointResponse) {
                        Lg.d("加载分享的检查点信息成功");
                        mView.onLoadSharedCheckPointInfo(getShareRoutePointResponse);
                    }
                });
    }
}
