/*
 * Loads a list through RunListModel.getUnfinishedOtListOnline for a view. The request passes
 * status codes 0 and 1 with the session from SessionKeeper, runs on the IO scheduler, and the
 * response is delivered on the Android main thread to the view.
 */
package com.sytevel.orienteering.main.run.run;

import android.content.Context;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.model.RunListModel;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RunListPresenter implements RunListContract.Presenter {
    private Context mContext;
    private RunListContract.View mView;
    private RunListModel mModel;

    public RunListPresenter(Context context, RunListContract.View view){
        mContext = context;
        mView = view;
        mModel = new RunListModel();
    }

    @Override
    public Subscription loadOtList() {
        Lg.d("获取已参加的定向活动");
        return mModel.getUnfinishedOtListOnline(new int[]{0, 1}, SessionKeeper.getSession(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OtListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("获取已参加的定向活动异常", e);
                    }

                    @Override
                    public void onNext(OtListResponse response) {
                        Lg.d("获取已参加的定向活动成功");
                        mView.onLoadOtListSuccess(response);
                    }
                });
    }
}
