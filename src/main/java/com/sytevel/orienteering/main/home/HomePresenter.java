/*
 * Loads home-page data for HomeContract.View: run totals and hot events through HomeModel, and the
 * user's unfinished events through RunListModel. Each load subscribes on the io scheduler,
 * delivers on the Android main thread, and returns its Subscription so the caller can cancel it.
 * Results go to the matching onLoad callback. A failed event-list load switches the view to its
 * empty state, while a failed run-totals load is only logged.
 */
package com.sytevel.orienteering.main.home;

import android.app.Activity;
import android.text.TextUtils;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.main.home.contract.HomeContract;
import com.sytevel.orienteering.main.home.contract.HomeModel;
import com.sytevel.orienteering.main.home.contract.HomeRunInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.model.RunListModel;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class HomePresenter implements HomeContract.Presenter {

    private HomeModel mModel;
    private Activity mActivity;
    private HomeContract.View mView;

    /**
     * Keeps the Activity for session and location lookups and the view for callbacks; one model
     * instance serves every load from this presenter.
     */
    HomePresenter(Activity context, HomeContract.View view) {
        this.mActivity = context;
        this.mView = view;
        mModel = new HomeModel();
    }

    @Override
    public Subscription loadHomeRunInfo() {
        // The session is read on each call, so a login after construction is picked up; it is
        // passed along even when empty.
        String session = SessionKeeper.getSession(mActivity);
        Observable<HomeRunInfoResponse> homeRunInfoResponseObservable = mModel.getHomeRunInfo(session);
        return homeRunInfoResponseObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeRunInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are only logged, so the totals already on screen stay as they were.
                    @Override
                    public void onError(Throwable e) {
                        Lg.e("拉取首页跑步信息异常", e);
                    }

                    @Override
                    public void onNext(HomeRunInfoResponse homeRunInfoResponse) {
                        Lg.d("拉取首页跑步信息成功");
                        mView.onLoadHomeRunInfo(homeRunInfoResponse);
                    }
                });
    }

    /**
     * 获取热门活动
     */
    @Override
    public Subscription loadHotActivityInfo() {
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        // The province falls back to a fixed nationwide label when no location is known or the
        // location has no province; for example, a null location sends that label.
        String province = location != null && !TextUtils.isEmpty(location.getProvince()) ? location.getProvince() : "全国";
        Observable<ActListResponse> hotActs = mModel.getActList(null, 5, province, null);

        return hotActs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failure shows the empty placeholder, whereas onNext passes the raw
                    // response on and leaves the emptiness check to the view.
                    @Override
                    public void onError(Throwable e) {
                        Lg.e("加载首页活动信息异常", e);
                        mView.showGameListEmptyView();
                    }

                    @Override
                    public void onNext(ActListResponse response) {
                        Lg.d("加载首页活动信息成功");
                        mView.onLoadHotActivityInfo(response);
                    }
                });
    }

    /**
     * 加载当前用户报名的活动
     */
    @Override
    public Subscription loadMyActivityInfo(String session) {
        // The two status codes 0 and 1 are sent unchanged to getUnfinishedOtListOnline as its
        // status filter.
        int[] status = new int[2];
        status[0] = 0;
        status[1] = 1;
        // A new RunListModel is built per call, and the session is read again from SessionKeeper
        // rather than taken from the parameter.
        RunListModel model = new RunListModel();
        return model
                .getUnfinishedOtListOnline(status, SessionKeeper.getSession(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OtListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failure shows the empty view, while an empty success is handled by the
                    // fragment, which falls back to hot events.
                    @Override
                    public void onError(Throwable e) {
                        Lg.e("获取首页用户参加的活动列表异常", e);
                        mView.showGameListEmptyView();
                    }

                    @Override
                    public void onNext(OtListResponse response) {
                        Lg.d("获取首页用户参加的活动列表成功");
                        mView.onLoadMyActivityInfo(response);
                    }
                });
    }
}
