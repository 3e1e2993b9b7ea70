/*
 * Asks the view to show a start state, then fetches the apply-card info through ApplyCardModel and
 * reports either success or failure back to the view. The network work runs on the IO scheduler
 * and the results are delivered on the Android main thread, so the view callbacks can touch UI
 * directly.
 */
package com.sytevel.orienteering.main.mine.applyCard;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardModel;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegistrationCardPresenter implements RegistrationCardContract.Presenter {

    private RegistrationCardContract.View mView;

    public RegistrationCardPresenter(RegistrationCardContract.View view) {
        this.mView = view;
    }

    @Override
    public Subscription getRegistrationCardInfo() {
        // The start callback is called synchronously with an empty string, before the request is
        // subscribed.
        mView.notifyGetRegistrationStart("");

        // A fresh model is built on each call. The returned Subscription lets the caller
        // unsubscribe, and the model checks for that before it emits.
        return new ApplyCardModel().getApplyCardInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyCardResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are logged and reported to the view as a failure.
                    @Override
                    public void onError(Throwable e) {
                        Lg.e("获取验证码失败", e);
                        mView.notifyGetRegistrationFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(ApplyCardResponse response) {
                        // A null response is dropped without telling the view. Otherwise isOK()
                        // splits the outcome: success passes the whole response, failure passes
                        // the server's msg.
                        if (response != null) {
                            if (response.isOK()) {
                                mView.notifyGetRegistrationSuccess(response);
                            } else {
                                mView.notifyGetRegistrationFailed(response.msg);
                            }
                        }
                    }
                });
    }
}
