/*
 * Uploads each record of the current type that the local database lists as not yet synchronized,
 * one upload per record, with a progress indicator around the whole batch. The database query, the
 * uploads and their delivery all hang off the one Subscription returned to the caller.
 */
package com.sytevel.orienteering.main.home.records.run;

import android.content.Context;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.records.contract.RunRecordContract;
import com.sytevel.orienteering.main.home.records.model.RunRecordModel;
import com.sytevel.orienteering.main.run.run.model.UploadTrackResponse;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class RunRecordPresenter implements RunRecordContract.Presenter {

    private final Context mContext;
    private final RunRecordContract.View mView;
    /**
     * "Run" maps to type "1" and anything else to "2". It must be non-null, because
     * synchronizeRunRecords calls equals on it.
     */
    private final String mRecordType;
    private RunRecordModel mRRModel;

    public RunRecordPresenter(Context context, RunRecordContract.View view, String recordType) {
        this.mContext = context;
        this.mView = view;
        this.mRecordType = recordType;
        this.mRRModel = new RunRecordModel();
    }

    @Override
    public Subscription synchronizeRunRecords() {
        Lg.d("启动所有记录上传");
        final String type;
        if (mRecordType.equals("Run")) {
            type = "1";
        } else {
            type = "2";
        }
        mView.showProgress(true);
        return Observable.create(new Observable.OnSubscribe<List<RouteInfoEntity>>() {
            @Override
            public void call(Subscriber<? super List<RouteInfoEntity>> subscriber) {
                List<RouteInfoEntity> routeInfoEntities = DBRouteHelper.getsInstance()
                        .getUnSyncRouteRecordsByType(type, SessionKeeper.getSession(mContext));
                // Emission is skipped if the caller unsubscribed during the query.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(routeInfoEntities);
                    subscriber.onCompleted();
                }
            }
        })
                .flatMap(new Func1<List<RouteInfoEntity>, Observable<RouteInfoEntity>>() {
                    @Override
                    public Observable<RouteInfoEntity> call(List<RouteInfoEntity> routeInfoEntities) {
                        return Observable.from(routeInfoEntities);
                    }
                })
                .flatMap(new Func1<RouteInfoEntity, Observable<UploadTrackResponse>>() {
                    @Override
                    public Observable<UploadTrackResponse> call(RouteInfoEntity routeInfoEntity) {
                        return mRRModel.uploadTrackInfo(mContext, routeInfoEntity,
                                SessionKeeper.getSession(mContext));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadTrackResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("上传完毕");
                        mView.showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("上传异常", e);
                        mView.showProgress(false);
                    }

                    // Individual responses are ignored; only completion or error changes the view.
                    @Override
                    public void onNext(UploadTrackResponse trackResponse) {

                    }
                });
    }
}
