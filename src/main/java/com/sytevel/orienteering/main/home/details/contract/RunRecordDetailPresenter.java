/*
 * Loads share info for a route record and hands it to the view. It either fetches share info
 * directly, or first uploads the route and then fetches share info for the share number the upload
 * returns. Both chains subscribe on the io scheduler and observe on the Android main thread, so
 * the view callback runs on the UI thread. Each method returns its Subscription so the caller can
 * cancel it. Failures are only logged, with a toast added on the upload path.
 */
package com.sytevel.orienteering.main.home.details.contract;

import android.content.Context;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.records.model.RunRecordModel;
import com.sytevel.orienteering.main.run.run.model.UploadTrackResponse;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RunRecordDetailPresenter implements RunRecordDetailContract.Presenter {
  private Context mContext;
  private RunRecordDetailContract.View mView;
  private RunRecordDetailModel mModel;

  public RunRecordDetailPresenter(Context context, RunRecordDetailContract.View view) {
    this.mContext = context;
    this.mView = view;

    mModel = new RunRecordDetailModel();
  }

  @Override
  public Subscription loadShareInfo(final RouteInfoEntity routeInfoEntity) {
    // Returns null instead of a Subscription when there is no entity or no share number, so
    // callers must null-check before unsubscribing.
    if (routeInfoEntity == null) {
      return null;
    }
    if (routeInfoEntity.getShare_num() == null) {
      Lg.d("share number is null");
      return null;
    }
    // The model's Observable is cold, so its request starts here, on an io thread, when subscribe
    // is called.
    return mModel.getShareInfo("2", routeInfoEntity.getShare_num(), routeInfoEntity.getAct_id())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ShareInfoResponse>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            Lg.e("获取分享信息异常", e);
          }

          @Override
          public void onNext(ShareInfoResponse shareInfoResponse) {
            Lg.d("获取分享信息成功");
            mView.onLoadShareInfo(shareInfoResponse);
          }
        });
  }

  @Override
  public Subscription uploadRecordAndShare(final RouteInfoEntity routeInfoEntity) {
    // subscribeOn applies to the whole upstream chain, so the upload starts on an io thread.
    // flatMap then subscribes to the share request from whichever thread delivers the upload
    // result. An error from either step reaches onError.
    return new RunRecordModel().uploadTrackInfo(mContext, routeInfoEntity, SessionKeeper.getSession(mContext))
        .flatMap(new Func1<UploadTrackResponse, Observable<ShareInfoResponse>>() {
          @Override
          public Observable<ShareInfoResponse> call(UploadTrackResponse response) {
            return mModel.getShareInfo("2", response.data.shareNo, routeInfoEntity.getAct_id());
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ShareInfoResponse>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            Lg.e("获取分享信息异常", e);
            ToastUtil.toast(mContext, "分享失败");
          }

          @Override
          public void onNext(ShareInfoResponse shareInfoResponse) {
            Lg.d("获取分享信息成功");
            mView.onLoadShareInfo(shareInfoResponse);
          }
        });
  }
}
