/*
 * Sends feedback text through FeedbackModel. The call runs on the io scheduler and its result
 * arrives on the Android main thread. The view's start hook runs first and synchronously. The
 * response then maps to success or to failure with the server's message, and a stream error also
 * counts as failure. The Subscription is returned so the caller can tie the request to its
 * lifecycle.
 */
package com.sytevel.orienteering.main.mine;

import android.util.Log;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.mine.model.FeedbackModel;
import com.sytevel.orienteering.main.mine.model.FeedbackResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedBackPresenter implements FeedBackContract.Presenter {
    private FeedBackContract.View mView;

    public FeedBackPresenter(FeedBackContract.View view) {
        mView = view;
    }

    @Override
    public Subscription submitFeedBack(String content) {
        // Runs on the caller's thread before the request is built or subscribed.
        mView.notifyFeedBackStart();
        return new FeedbackModel().submitFeedback(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FeedbackResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("修改用户信息失败", e);
                        // On a stream error the view gets an empty message, not the exception
                        // text.
                        mView.notifyFeedBackFailed("");
                    }

                    @Override
                    public void onNext(FeedbackResponse response) {
                        // A null response triggers no callback at all. A response that is not OK
                        // forwards its msg field.
                        if (response != null) {
                            if (response.isOK()) {
                                Log.i("FeedBack","意见反馈成功");
                                mView.notifyFeedBackSuccess();

                            } else {
                                mView.notifyFeedBackFailed(response.msg);
                            }
                        }
                    }
                });
    }
}
