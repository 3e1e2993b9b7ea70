/*
 * Decides whether the user has an unfinished task and tells MainActivity, through
 * MainContract.View, which dialog to show. It also carries out the give-up actions those dialogs
 * offer. A task is first looked up as a per-user JSON TaskRecord in the main shared preferences,
 * and only when none can be read does it ask the server for unfinished OT activities.
 * clearLocalTask empties that stored record and stops recording, and giveUpOnlineTask ends an
 * activity on the server, calling clearLocalTask only when that succeeds.
 */
package com.sytevel.orienteering.main;

import android.app.Activity;
import android.text.TextUtils;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.contract.FinishActResponse;
import com.sytevel.orienteering.main.contract.MainContract;
import com.sytevel.orienteering.main.contract.MainModel;
import com.sytevel.orienteering.main.entity.TaskRecord;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.model.RunListModel;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;
import com.google.gson.Gson;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * MainActivity 的 presenter
 */
class MainPresenter implements MainContract.Presenter {
    private Activity mActivity;
    private MainContract.View mView;
    private MainModel mModel;

    public MainPresenter(Activity activity, MainContract.View view) {
        mActivity = activity;
        mView = view;

        mModel = new MainModel();
    }

    /**
     * Returns null when a stored record decides the outcome, and otherwise returns the
     * subscription of the network request.
     */
    @Override
    public Subscription checkUnfinishedTask() {
        // 检查是否有未完成任务
        String taskJson = ILibStorageContract.Factory.getSingleInstance()
                .getSharedPreference(mActivity, MainConstant.MAIN_SP_NAME)
                .getByUser(
                        SessionKeeper.getSession(mActivity),
                        MainConstant.MAIN_SP_KEY_TASK,
                        "");
        TaskRecord taskRecord = null;
        // Both an empty string and JSON that fails to parse leave taskRecord null, so either case
        // falls through to the network check.
        if (!TextUtils.isEmpty(taskJson)) {
            try {
                Gson gson = new Gson();
                taskRecord = gson.fromJson(taskJson, TaskRecord.class);
            } catch (Exception e) {
                Lg.e("转换本地任务json异常", e);
            }
        }
        // A stored record stops the network check whatever it holds: an Ot record without actItem,
        // or a type other than Ot or Run, shows no dialog at all.
        if (taskRecord != null) {
            if (MainConstant.MOTION_TYPE_OT.equals(taskRecord.type)) {
                if (taskRecord.actItem != null)
                    mView.showUnfinishedOtTask(taskRecord.actItem);
            }
            else if (MainConstant.MOTION_TYPE_RUN.equals(taskRecord.type))
                mView.showUnfinishedRunTask();
            return null;
        } else {
            // 网络检查是否有未完成定向类活动
            return new RunListModel().getUnfinishedOtListOnline(new int[]{1}, SessionKeeper.getSession(mActivity))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OtListResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(OtListResponse otListResponse) {
                            // Only the first unfinished activity in the list is offered; an empty
                            // or missing list, or any network error, ends the check with no
                            // dialog.
                            if (otListResponse != null && otListResponse.data != null
                                    && otListResponse.data.actList != null
                                    && !otListResponse.data.actList.isEmpty()) {
                                Lg.d("有未完成的在线活动");
                                mView.showUnfinishedOtTask(otListResponse.data.actList.get(0));
                            }
                        }
                    });
        }
    }

    /**
     * Writing an empty string makes the next checkUnfinishedTask find no stored record and go to
     * the server instead.
     */
    @Override
    public void clearLocalTask() {
        // 清除本地任务
        ILibStorageContract.Factory.getSingleInstance()
                .getSharedPreference(mActivity, MainConstant.MAIN_SP_NAME)
                .putByUser(
                        SessionKeeper.getSession(mActivity),
                        MainConstant.MAIN_SP_KEY_TASK,
                        "");
        // 如果运动记录仪在运行，则停止它
        if (MotionRecorder.getInstance().isRecording()) {
            // Tracing is stopped before the service itself, and both steps run only while
            // MotionRecorder reports recording.
            MotionService.stopTracing(mActivity);
            MotionService.stop(mActivity);
        }
    }

    @Override
    public Subscription giveUpOnlineTask(OtListResponse.ActItem actItem) {
        // actItem must be non-null because its actOrderNo is read at once; the local record is
        // cleared only when the response isOK, so on failure the stored task remains and the next
        // check offers it again.
        return mModel.finishAct(actItem.actOrderNo, SessionKeeper.getSession(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FinishActResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("结束当前在线任务异常", e);
                    }

                    @Override
                    public void onNext(FinishActResponse finishActResponse) {
                        if (finishActResponse != null && finishActResponse.isOK()) {
                            clearLocalTask();
                            Lg.d("结束当前在线任务");
                        }
                    }
                });
    }
}
