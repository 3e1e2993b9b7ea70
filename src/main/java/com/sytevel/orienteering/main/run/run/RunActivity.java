/*
 * Drives the running screen: it starts or joins a motion recording through MotionService, shows a
 * countdown before a new run, then shows live distance, calories, pace, duration and GPS strength.
 * Data reaches the views in two ways: MotionRecorder listener callbacks while the activity is
 * started, and a re-read of the recorder's summary and last position in onResume. Pause, continue
 * and lock swap which button area is visible, and the lock flag blocks the map button and the back
 * key. Holding the finish button to completion ends the run, with a confirmation that depends on
 * whether total distance reached 100 m.
 */
package com.sytevel.orienteering.main.run.run;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.entity.TaskRecord;
import com.sytevel.orienteering.main.run.run.contract.RunContract;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.pager.SignalIndicator;
import com.sytevel.orienteering.widget.progress.CircleProgressButton;
import com.sytevel.orienteering.widget.text.FontTextView;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.view.SlideLockView;
import com.google.gson.Gson;

import java.util.List;

import rx.Subscription;

public class RunActivity extends BaseRxFragmentActivity implements RunContract.View
        , CircleProgressButton.ActionListener,
        MotionRecorder.ActionListener,
        View.OnClickListener,
        SlideLockView.OnLockListener {

    /**
     * Created in initData; hands out Rx subscriptions for the countdown, timer, clearing and
     * saving, each of which is passed to subscribe.
     */
    private RunContract.Presenter mPresenter;

    private TextView tvCounter = null;
    private FontTextView tvLock = null;

    private RelativeLayout rlPauseArea = null;
    private RelativeLayout rlContinueArea = null;
    private RelativeLayout rlLockArea = null;
    private TextView tvDistance = null;
    private TextView tvGpsSignal = null;
    private RelativeLayout rlCounter = null;
    private ImageView ivRunMap = null;
    private SignalIndicator signalIndicator;

    private TextView tvDuration;
    private TextView tvPace;
    private TextView tvConsumption;
    private SlideLockView slideLockView = null;

    /**
     * Set by the lock button and cleared only by a successful slide on slideLockView; while true,
     * the map button and the back key do nothing.
     */
    private boolean mIsScreenLocked = false;
    /**
     * Pause and continue react to plain clicks through onClick; only the finish button registers
     * an ActionListener, so onProgressCompleted is reached only for it.
     */
    private CircleProgressButton progressBtnPause;
    private CircleProgressButton progressBtnFinish;
    private CircleProgressButton progressBtnContinue;
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);
        initView();
        initData();
    }

    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.showIvRightLeft(false);
        titleBarView.setIvLeftIcon('\ue9ef');
        titleBarView.setTitleTextAlign(3);
        titleBarView.setTitleText(getResources().getString(R.string.running));
        titleBarView.setIvRightIcon('\ue9af');
        titleBarView.showIvRight(false);
    }

    private void showPauseButtons() {
        rlPauseArea.setVisibility(View.VISIBLE);
        rlContinueArea.setVisibility(View.GONE);
    }

    private void showContinueButtons() {
        rlPauseArea.setVisibility(View.GONE);
        rlContinueArea.setVisibility(View.VISIBLE);
    }

    private void initView() {
        initTitleBar();

        rlCounter = (RelativeLayout) findViewById(R.id.rl_counter);
        tvCounter = (TextView) this.findViewById(R.id.tv_counter);
        tvDistance = (TextView) findViewById(R.id.tv_distance);

        tvGpsSignal = (TextView) findViewById(R.id.tv_gps_status);
        signalIndicator = (SignalIndicator) findViewById(R.id.ll_signal_indicator);
        // Starts at 0 until the first position reports an accuracy.
        signalIndicator.setSignalAccuracy(0);
        tvDuration = (TextView) findViewById(R.id.tv_duration_value);
        tvPace = (TextView) findViewById(R.id.tv_pace_value);
        tvConsumption = (TextView) findViewById(R.id.tv_consumption_value);

        ivRunMap = (ImageView) findViewById(R.id.iv_run_map);
        ivRunMap.setOnClickListener(this);

        tvLock = (FontTextView) findViewById(R.id.tv_lock);
        tvLock.setOnClickListener(this);

        rlPauseArea = (RelativeLayout) findViewById(R.id.rl_pause_area);
        rlContinueArea = (RelativeLayout) findViewById(R.id.rl_continue_area);
        rlLockArea = (RelativeLayout) findViewById(R.id.rl_lock_area);
        slideLockView = (SlideLockView) findViewById(R.id.slide_lock);
        // A completed slide calls back into onOpenLockSuccess.
        slideLockView.setmLockListener(this);

        progressBtnPause = (CircleProgressButton) findViewById(R.id.btn_pause);
        progressBtnPause.setProgressColor(getResources().getColor(android.R.color.white));
        progressBtnPause.setProgressBackgroundColor(Color.parseColor("#FFFFFF"));
        progressBtnPause.setBtnText(getResources().getString(R.string.pause));
        progressBtnPause.setBtnTextColor(getResources().getColor(android.R.color.black));
        progressBtnPause.setOnClickListener(this);
        progressBtnPause.setTouchMode(0);

        progressBtnContinue = (CircleProgressButton) findViewById(R.id.btn_continue);
        progressBtnContinue.setBtnBackground(R.drawable.round_button_green);
        progressBtnContinue.setProgressColor(Color.parseColor("#7ED321"));
        progressBtnContinue.setProgressBackgroundColor(Color.parseColor("#7ED321"));
        progressBtnContinue.setBtnText(getResources().getString(R.string.continue_str));
        progressBtnContinue.setBtnTextColor(getResources().getColor(android.R.color.white));
        progressBtnContinue.setOnClickListener(this);
        progressBtnContinue.setTouchMode(0);

        progressBtnFinish = (CircleProgressButton) findViewById(R.id.btn_finish);
        progressBtnFinish.setActionListener(this);
        progressBtnFinish.setBtnBackground(R.drawable.round_button_red);
        progressBtnFinish.setProgressColor(Color.parseColor("#FF5252"));
        // The background is the progress red with a 0x55 alpha prefix, so the unfilled ring shows
        // the same hue semi-transparent.
        progressBtnFinish.setProgressBackgroundColor(Color.parseColor("#55FF5252"));
        progressBtnFinish.setBtnText(getResources().getString(R.string.finish));
        progressBtnFinish.setBtnTextColor(getResources().getColor(android.R.color.white));
        // Uses touch mode 1 where pause and continue use 0, and has no click listener, so
        // finishing goes only through onProgressCompleted.
        progressBtnFinish.setTouchMode(1);

        showPauseButtons();//默认显示暂停按钮

    }

    /**
     * Picks one of three starts. If the recorder is idle, the service is started and either
     * tracing resumes at once with the countdown skipped (intent extra "continue" true), or a
     * countdown subscription begins and tracing waits for onCountCompleted. If the recorder is
     * already recording, this screen only joins it: the countdown is hidden and the timer started
     * without touching the service.
     */
    private void initData() {
        mPresenter = new RunPresenter(this, this);
        if (!MotionRecorder.getInstance().isRecording()) {
            MotionService.start(this);
            Intent intent = getIntent();
            // A null intent or a missing extra counts as a fresh run.
            if (null != intent && intent.getBooleanExtra("continue", false)) {
                MotionService.startTracing(this, MotionService.MotionType.Run, true);
                hideCounter();
            } else {
                Subscription subscription = mPresenter.startCount();
                subscribe(subscription);
            }
        } else {
            hideCounter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening only between onStart and onStop means no view updates arrive while hidden;
        // onResume re-reads the recorder to catch up.
        MotionRecorder.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MotionRecorder.getInstance().removeListener(this);
    }

    @Override
    public void showCounterText(String text) {//展示计数器
        // Each call scales the text from twice its size down to normal about the view's centre
        // over one second.
        Animation scanAnimation = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scanAnimation.setDuration(1000);
        tvCounter.setText(text);
        tvCounter.startAnimation(scanAnimation);
    }

    /**
     * Shared by every start path: removes the countdown overlay and starts the presenter's timer.
     */
    public void hideCounter() {
        rlCounter.setVisibility(View.GONE);
        Subscription subscription = mPresenter.startTimer();
        subscribe(subscription);
    }

    //更新运动时长
    @Override
    public void updateData() {
        // getRunTime() is divided by 1000 before formatting, e.g. 65000 becomes 65.
        tvDuration.setText(FormatUtil.formatDuration(MotionRecorder.getInstance().getRunTime() / 1000));
    }

    @Override
    public void closeView() {
        showCommonLoading(false);//关闭加载框
        IPageJumper.Factory.newInstance().gotoMain(this);
        this.finish();
    }

    @Override
    public void onCountCompleted() {
        MotionService.startTracing(this, MotionService.MotionType.Run, false);

        TaskRecord record = new TaskRecord();
        record.startTime = System.currentTimeMillis();
        record.type = "Run";
        String json = new Gson().toJson(record);
        ILibStorageContract.Factory.getSingleInstance().getSharedPreference(this, "main")
                .putByUser(SessionKeeper.getSession(this), "task", json);

        hideCounter();
    }

    @Override
    public void onProgressCompleted(View view) {
        Lg.d("progressButton进度结束");
        switch (view.getId()) {
            case R.id.btn_finish:  //progressBtnFinish,结束按钮
                // totalDistance is read as metres: a run of 80 takes this branch, while 100 or
                // more takes the upload branch.
                if (MotionRecorder.getInstance().getMotionData().summary.totalDistance < 100) {//里程小于100m
                    ChoiceDialog.Builder.newBuilder()
                            .setMsg(getResources().getString(R.string.distance_too_short))
                            .setBtn1Text(getResources().getString(R.string.confirm_finish))
                            .setBtn0Text(getResources().getString(R.string.continue_run))
                            .setActionListener(new ChoiceDialog.ActionListener() {
                                // Does nothing, so recording carries on.
                                @Override
                                public void onBtn0Clicked(ChoiceDialog dialog) {

                                }

                                // Stops tracing and the service, blanks the "task" value written
                                // in onCountCompleted, and leaves the screen without saving.
                                @Override
                                public void onBtn1Clicked(ChoiceDialog dialog) {
                                    MotionService.stopTracing(RunActivity.this);
                                    MotionService.stop(RunActivity.this);

                                    ILibStorageContract.Factory.getSingleInstance().getSharedPreference(RunActivity.this, "main")
                                            .putByUser(SessionKeeper.getSession(RunActivity.this), "task", "");
                                    closeView();
                                }
                            })
                            .build(this)
                            .show();
                } else {//里程不小于100m
                    // Tracing stops before the dialog appears, so both choices act on a finished
                    // recording and the run cannot be resumed from here.
                    MotionService.stopTracing(this);
                    MotionService.stop(this);
                    ChoiceDialog.Builder.newBuilder()
                            .setMsg("是否保存并上传记录？")
                            .setBtn1Text("上传").setBtn0Text("放弃")
                            .setActionListener(new ChoiceDialog.ActionListener() {
                                // Discards the run: the presenter clears the recorded motion data.
                                @Override
                                public void onBtn0Clicked(ChoiceDialog dialog) {
                                    //清除所有运动数据
                                    Subscription subscription = mPresenter.clearMotionData();
                                    subscribe(subscription);

                                }

                                @Override
                                public void onBtn1Clicked(ChoiceDialog dialog) {
                                    // The loading dialog stays up until closeView hides it.
                                    showCommonLoading(true);
                                    //保存并上传所有的运动数据
                                    Subscription subscription = mPresenter.saveMotionData();
                                    subscribe(subscription);
                                }
                            }).build(this)
                            .show();
                }
                break;
        }
    }

    @Override
    public void onPointAdded(final MotionData.Pos pos) {
        final MotionData.Summary summary = MotionRecorder.getInstance().getSummary();
        if (summary != null) {
            Lg.d("summary is: " + summary.toString());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Distance divided by 1000 and shown with two decimals, e.g. 1534 becomes
                    // "1.53".
                    tvDistance.setText(String.format("%.02f", summary.totalDistance / 1000f));
                    tvConsumption.setText("" + summary.calorie);
                    // Pace is updated only for a positive speed, which also avoids dividing by
                    // zero; e.g. speed 2.5 gives 400 for formatPace.
                    if (0f < pos.speed) {
                        tvPace.setText(FormatUtil.formatPace((1000.0f / pos.speed)));
                    }

                    updateGpsStatus(pos.accuracy);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MotionData.Summary summary = MotionRecorder.getInstance().getSummary();
        if (summary != null) {
            Lg.d("summary is: " + summary.toString());
            tvDistance.setText(String.format("%.02f", summary.totalDistance / 1000f));
            tvConsumption.setText("" + summary.calorie);
        }

        List<MotionData.Pos> posList = MotionRecorder.getInstance().getPosList();
        if (null != posList && !posList.isEmpty()) {
            // Only the newest position is used for pace and signal.
            MotionData.Pos pos = posList.get(posList.size() - 1);
            if (null != pos) {
                if (0f < pos.speed) {
                    tvPace.setText(FormatUtil.formatPace((1000.0f / pos.speed)));
                }
                updateGpsStatus(pos.accuracy);
            }
        }
    }

    @Override
    public void onMotionLoaded(MotionData motionData) {
        final MotionData.Summary summary = motionData.summary;
        if (summary != null) {
            Lg.d("motion loaded summary is: " + summary.toString());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDistance.setText(String.format("%.02f", summary.totalDistance / 1000f));
                    tvConsumption.setText("" + summary.calorie);
                }
            });
        }
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordFinish() {

    }

    @Override
    public void onPointIgnored(final MotionData.Pos pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGpsStatus(pos.accuracy);
                if (0f < pos.speed) {
                    tvPace.setText(FormatUtil.formatPace((1000.0f / pos.speed)));
                }
            }
        });
    }

    /**
     * Below 20 counts as normal signal, so 12 is normal and 20 or more is weak; the indicator
     * always gets the raw value.
     */
    private void updateGpsStatus(float gpsSignalAccuracy) {
        signalIndicator.setSignalAccuracy(gpsSignalAccuracy);
        if (gpsSignalAccuracy < 20) {
            tvGpsSignal.setText(R.string.gps_signal_normal);
        } else {
            tvGpsSignal.setText(R.string.gps_signal_weak);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_run_map:
                if (!mIsScreenLocked) {
                    IPageJumper.Factory.newInstance().gotoRunMap(this);
                }
                break;
            case R.id.tv_lock:
                // Locking hides both button areas, so neither pause nor continue can be pressed
                // until the slider is unlocked.
                rlLockArea.setVisibility(View.VISIBLE);
                rlPauseArea.setVisibility(View.GONE);
                rlContinueArea.setVisibility(View.GONE);
                lockScreen();
                break;
            case R.id.btn_continue:
                // Pause and continue only toggle tracing in the service and swap the visible area;
                // the countdown and timer subscriptions are not touched here.
                MotionService.resumeTracing(this);
                showPauseButtons();
                break;
            case R.id.btn_pause:
                MotionService.pauseTracing(this);
                showContinueButtons();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpenLockSuccess() {
        rlPauseArea.setVisibility(View.VISIBLE);
        rlLockArea.setVisibility(View.GONE);
        unlockScreen();
    }

    private void lockScreen() {
        mIsScreenLocked = true;
    }

    private void unlockScreen() {
        mIsScreenLocked = false;
    }

    @Override
    public void onBackPressed() {
        // While locked, the back key is swallowed, so the run screen cannot be left through it.
        if (mIsScreenLocked) {
            // DONT CALL SUPER
        } else {
            super.onBackPressed();
        }
    }
}
