/*
 * Turns the two network requests behind sign-up into Subscriptions for the view. Each method
 * subscribes on the io scheduler, delivers on the Android main thread, and forwards each emitted
 * response to the matching SignUpContract.View callback. Errors are only logged, so the view gets
 * no callback and keeps its earlier state. The Subscription is returned to the caller, which hands
 * it to its own subscribe.
 */
package com.sytevel.orienteering.main.games;

import android.app.Activity;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.games.contract.SignUpContract;
import com.sytevel.orienteering.main.games.contract.SignUpModel;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardModel;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class SignUpPresenter implements SignUpContract.Presenter {

    private final Activity mActivity;
    private final SignUpContract.View mView;

    /**
     * Created once in the constructor and reused for every applyAct call.
     */
    private SignUpModel mModel;


    public SignUpPresenter(Activity activity, SignUpContract.View view) {
        this.mActivity = activity;
        this.mView = view;

        mModel = new SignUpModel();
    }

    @Override
    public Subscription getApplyCard() {
        // A new card model is built on each call, unlike mModel.
        ApplyCardModel applyCardModel = new ApplyCardModel();

        return applyCardModel.getApplyCardInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyCardResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view is not told, so its card fields keep whatever they showed
                        // before.
                        Lg.e("获取报名卡信息异常", e);
                    }

                    @Override
                    public void onNext(ApplyCardResponse applyCardResponse) {
                        Lg.d("获取报名卡信息成功");
                        mView.onGetApplyCard(applyCardResponse);
                    }
                });
    }

    @Override
    public Subscription applyAct(String actId, String levelId, String actName, String applyCode) {
        return mModel.applyAct(actId, levelId,actName, applyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyActResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No toast or view callback follows, so the pay button can be tapped
                        // again.
                        Lg.e("报名异常", e);
                    }

                    @Override
                    public void onNext(ApplyActResponse applyActResponse) {
                        // Forwarded as is, including a not-OK response; onApplyAct decides what to
                        // show.
                        mView.onApplyAct(applyActResponse);
                    }
                });
    }
}
