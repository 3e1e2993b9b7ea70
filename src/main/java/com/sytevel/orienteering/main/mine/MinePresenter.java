/*
 * Fetches the user's info through UserInfoModel on the io scheduler and delivers the result on the
 * Android main thread. The view gets the data only for a non-null OK response. Errors are only
 * logged, so the view keeps what it already shows. The Subscription is returned so the caller
 * manages its lifetime.
 */
package com.sytevel.orienteering.main.mine;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.mine.model.UserInfoModel;
import com.sytevel.orienteering.main.mine.model.UserInfoResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Describe: MVP Presenter
 */

public class MinePresenter implements MineContract.Presenter {
    private MineContract.View mView;

    public MinePresenter(MineContract.View view) {
        mView = view;
    }


    @Override
    public Subscription getUserinfo() {
        return new UserInfoModel().getUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("获取用户信息失败", e);
                    }

                    @Override
                    public void onNext(UserInfoResponse userInfoResponse) {
                        // Null responses and responses that are not OK are dropped without a
                        // callback. The data passed on may itself be null, which the fragment
                        // checks.
                        if (userInfoResponse != null) {
                            if (userInfoResponse.isOK()) {
                                mView.notifyGetUserInfoSuccess(userInfoResponse.data);
                            }
                        }
                    }
                });
    }
}
