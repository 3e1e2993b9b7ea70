/*
 * Drives the run screen: a 3-2-1-GO countdown, a one-second refresh tick, and two ways to end a
 * run, either saving and uploading the recorded motion data or discarding the stored run task.
 * Each method builds an RxJava chain that works off the main thread and calls the view on the main
 * thread. The caller holds each returned Subscription and unsubscribes it to stop the timer or
 * drop a pending result. Both ending paths ask the view to close, except when clearing fails.
 */
package com.sytevel.orienteering.main.run.run;

import android.app.Activity;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.run.run.contract.RunContract;
import com.sytevel.orienteering.main.run.run.model.RunModel;
import com.sytevel.orienteering.main.run.run.model.UploadTrackResponse;
import com.sytevel.orienteering.motion.MotionRecorder;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class RunPresenter implements RunContract.Presenter {

    private final Activity mActivity;
    private final RunContract.View mView;

    /**
     * Built in the constructor and used only by saveMotionData.
     */
    private RunModel mModel;

    public RunPresenter(Activity activity,
                        RunContract.View view) {

        mActivity = activity;
        mView = view;
        mModel = new RunModel();
    }

    /**
     * Ticks once per second for four ticks. The view shows "3" at subscription, then "2", "1" and
     * "GO", and finally gets onCountCompleted, so the whole count lasts about four seconds.
     */
    @Override
    public Subscription startCount() {

        // 3-2-1-GO
        return Observable.interval(1, TimeUnit.SECONDS)
                .take(4)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        // Maps tick indexes 0..3 to 2, 1, 0 and -1, which the subscriber turns
                        // into "2", "1", "GO" and the completion call.
                        return 2L - aLong;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(
                        new Action0() {
                            @Override
                            public void call() {
                                // Runs at subscription, a second before the first tick arrives.
                                // The later subscribeOn(mainThread) is what puts this view call on
                                // the main thread.
                                mView.showCounterText("3");
                            }
                        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {

                        Lg.d("跑步倒计时：" + aLong.intValue());

                        if (aLong > 0) {
                            mView.showCounterText("" + aLong.intValue());

                        } else if (aLong == 0){
                            mView.showCounterText("GO");

                        } else {
                            // Reached on the last tick (-1), one second after "GO" is shown.
                            mView.onCountCompleted();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("跑步开始倒计时异常", throwable);
                    }
                });
    }

    /**
     * The interval never ends on its own, so updateData keeps firing every second until the
     * returned Subscription is unsubscribed.
     */
    @Override
    public Subscription startTimer() {
        return Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mView.updateData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("跑步计时异常", throwable);
                    }
                });
    }

    /**
     * Saves and uploads the recorder's current data as motion type "1" with an empty order number.
     * The view closes after any result, including a null one or an error.
     */
    @Override
    public Subscription saveMotionData() {

        return mModel
                .saveMotionData(mActivity, "1", "", MotionRecorder.getInstance().getMotionData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadTrackResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("保存运动轨迹异常", e);
                        mView.closeView();

                    }

                    @Override
                    public void onNext(UploadTrackResponse uploadTrackResponse) {
                        // RunModel emits null when the track folder could not be created, and in
                        // that case nothing was saved.
                        if (null != uploadTrackResponse) {
                            Lg.d("保存运动轨迹成功");

                        } else {
                            Lg.d("保存运动轨迹失败");
                        }

                        mView.closeView();

                    }
                });
    }

    /**
     * Removes this user's stored run task from the "main" preferences on an IO thread, then closes
     * the view.
     */
    @Override
    public Subscription clearMotionData() {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                // Skips the work when nobody is listening any more.
                if (null == subscriber || subscriber.isUnsubscribed()) {
                    return;
                }

                String userId = SessionKeeper.getSession(mActivity);
                ILibStorageContract.Factory.getSingleInstance()
                        .getSharedPreference(mActivity, "main")
                        .removeByUser(userId, "task");

                // Only true is ever emitted, and onCompleted is not called. An exception thrown by
                // the storage call goes to the error handler instead.
                subscriber.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {

                        if (aBoolean) {
                            Lg.d("清除运动数据成功");

                        } else {
                            Lg.d("清除运动数据失败");
                        }

                        mView.closeView();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the view is left open, unlike in saveMotionData.
                        Lg.e("清除运动数据异常", throwable);
                    }
                });
    }
}
