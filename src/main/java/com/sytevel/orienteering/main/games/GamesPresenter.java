/*
 * Fetches data for the games view and passes the results back to it on the main thread. Each call
 * starts its work at once and returns the Subscription so the caller can cancel it. The banner
 * request is wrapped from a callback into an Observable, while the paged list comes from HomeModel
 * with a page size of 20; list loading also reports loading start, loading end and errors to the
 * view.
 */
package com.sytevel.orienteering.main.games;

import android.content.Context;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.main.games.contract.GamesContract;
import com.sytevel.orienteering.main.games.contract.TopActRequest;
import com.sytevel.orienteering.main.games.contract.TopActResponse;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.main.home.contract.HomeModel;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

class GamesPresenter implements GamesContract.Presenter {
    private Context mContext = null;
    private GamesContract.View mView = null;

    public GamesPresenter(Context context, GamesContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public Subscription loadTopAct() {
        // Adapts the callback-style TopActRequest: exec runs on an io thread, and the callback
        // emits and completes only for a successful status, so a failed status produces no event
        // and the view is not told.
        return Observable.create(
                new Observable.OnSubscribe<TopActResponse>() {
                    @Override
                    public void call(final Subscriber<? super TopActResponse> subscriber) {
                        TopActRequest request = new TopActRequest(new IRequestCallBack<TopActResponse>() {
                            @Override
                            public void onResponse(BaseStatus status, TopActResponse response) {
                                // A callback that arrives after unsubscribing is ignored, so
                                // nothing is pushed to a view that has gone.
                                if (subscriber.isUnsubscribed()) {
                                    return;
                                }
                                if (status.isSuccessful()) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                        request.exec();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopActResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("加载置顶活动失败", e);
                    }

                    @Override
                    public void onNext(TopActResponse topActResponse) {
                        Lg.d("加载置顶活动成功");
                        mView.onLoadTopAct(topActResponse);
                    }
                });
    }

    @Override
    public Subscription loadHotActList(String currLoc, String lastActId) {
        HomeModel mModel = new HomeModel();
        // The first subscribeOn puts the network work on an io thread. The later
        // subscribeOn(mainThread) applies to the doOnSubscribe above it, so
        // showCommonLoading(true) runs on the main thread.
        return mModel.getActList(lastActId, 20, currLoc, null)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showCommonLoading(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActListResponse>() {
                    @Override
                    public void onCompleted() {
                        mView.showCommonLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("加载活动页活动信息异常", e);
                        // Ends loading before showing the error overlay, and the view's error
                        // handler also clears its pending cursor.
                        mView.showCommonLoading(false);
                        mView.showErrorView();
                    }

                    @Override
                    public void onNext(ActListResponse actListResponse) {
                        Lg.d("加载活动页活动信息成功");
                        // Loading is ended before the page is handed over; onCompleted then calls
                        // showCommonLoading(false) a second time.
                        mView.showCommonLoading(false);
                        mView.onLoadHotActivityInfo(actListResponse);
                    }
                });
    }
}
