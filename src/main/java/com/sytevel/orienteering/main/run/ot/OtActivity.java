/*
 * Runs the screen for an act in progress: a map with the level's checkpoints, compass and layer
 * controls, a running timer, and the check-in flow for each checkpoint. The activity is the view
 * half of OtPresenter; it subscribes to the observables the presenter returns, and the presenter
 * answers through the OtContract.View callbacks such as updateMapInfo, onCheckPointFound,
 * showReachPointSuccess, onFinalPointChecked and the upload results. A check-in starts in
 * reachPoint and goes either through a Bluetooth search or a position-based request. A point with
 * a link opens a web page whose outcome comes back on the app-wide bus. The last point finishes
 * the game, and the screen then packs and uploads the track before leaving.
 */
package com.sytevel.orienteering.main.run.ot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libble.ILibBleContract;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.main.home.details.OtDetailFragment;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.contract.OtContract;
import com.sytevel.orienteering.main.run.ot.contract.OtPresenter;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.utils.DirectionSensorUtils;
import com.sytevel.orienteering.utils.StatusBarUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.dialog.ReachFinalCheckPointResultDialog;
import com.sytevel.orienteering.widget.dialog.ReachFirstPointSuccessDialog;
import com.sytevel.orienteering.widget.dialog.ReachPointFailDialog;
import com.sytevel.orienteering.widget.dialog.ReachPointStatusDialog;
import com.sytevel.orienteering.widget.dialog.ThreeWayChoiceDialog;
import com.sytevel.orienteering.widget.dialog.UploadTrackResultDialog;
import com.sytevel.orienteering.widget.map.CustomMapFragment;
import com.sytevel.orienteering.widget.text.FontTextView;
import com.sytevel.orienteering.widget.titlebar.OtTitleBar;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class OtActivity extends BaseRxFragmentActivity implements OtContract.View,
        View.OnClickListener, OtTitleBar.ActionListener, AMap.OnCameraChangeListener,
        ReachFirstPointSuccessDialog.ActionListener, MotionRecorder.ActionListener {

    /**
     * Created in initData and set to null in onDestroy; the dialog dismiss listeners check for
     * null because onDestroy dismisses dialogs after clearing it.
     */
    private OtContract.Presenter presenter = null;
    private CustomMapFragment mapFragment = null;

    private OtTitleBar titleBar;
    private FontTextView ivCompass;
    private FontTextView ivPosition;
    private FontTextView ivLayer;
    private ImageView ivNorth;
    private TextView tvScale;
    private TextView tvContous;

    private TextView tvReachPoint;
    private RelativeLayout rlCompass;
    private ImageView ivCompassPointer;
    private DirectionSensorUtils sensorUtils;
    private OtListResponse.ActItem mActItem;
    private MapInfoResponse mMapInfo;
    private RotateAnimation rotateAnimation;
    /**
     * Angle the north arrow was last rotated to, used as the start of the next animation so the
     * arrow turns on from where it stopped; starts at 0.
     */
    private float lastBearing = 0;
    /**
     * Index of the newest recorded position when the current check-in began, or -1 when there was
     * no position list; sent with every reachPoint request, including the one repeated after a web
     * answer.
     */
    private int mCurrentPosIndex;
    /**
     * Cleared at the start of each check-in and set by onCheckPointFound; onRxBus only accepts an
     * answer whose point id matches this one.
     */
    private volatile ReachCheckPointResponse.Point mCurrentCheckPoint;
    private ReachPointStatusDialog mReachingPointDialog;
    /**
     * Back-press confirmation dialog; dismissDialogs never touches it, so it is closed only by its
     * own buttons or by the next back press.
     */
    private Dialog mChoiceDialog;
    private ReachPointFailDialog mReachPointFailDialog;
    private ChoiceDialog mUploadTrackFailDialog;
    private ReachFinalCheckPointResultDialog mReachFinalPointResultDialog;
    private UploadTrackResultDialog mUploadTrackDialog;
    /**
     * Route entity from showReachFinalPointSuccess, forwarded to the record detail page once the
     * upload succeeds.
     */
    private RouteInfoEntity mEntity;
    private Subscription mBusSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ot);

        // initView must run first: initData builds the sensor helper on ivCompassPointer and may
        // call updateMapInfo, which uses mapFragment and tvContous.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mActItem = (OtListResponse.ActItem) intent
                .getSerializableExtra("extra_act_item");

        MapInfoResponse mapInfoResponse = (MapInfoResponse) intent
                .getSerializableExtra("map_info");

        presenter = new OtPresenter(this, this);

        // Needs the pointer view from initView; it is registered and unregistered in onResume and
        // onPause, not here.
        sensorUtils = new DirectionSensorUtils(this, ivCompassPointer);
        // 初始化蓝牙
        ILibBleContract.Factory.getInstance().initialize(this);

        // Map info passed in with data is applied at once; with no extra it is loaded from the act
        // and level ids. An extra whose data is null matches neither branch, so no map info is
        // shown or loaded.
        if (mapInfoResponse == null && mActItem != null) {
            subscribe(presenter.loadMapInfo(mActItem.id, mActItem.levelInfo.id));
        } else if (mapInfoResponse != null && mapInfoResponse.data != null) {
            updateMapInfo(mapInfoResponse);
        }

        // 开启计时器，刷新界面时间
        subscribe(presenter.startTimer());
        registerRxBus();
    }

    /**
     * Listens on the app-wide bus on the main thread. An Rx subscription ends after onError, so
     * the error handler subscribes again and replaces mBusSubscription; without this, check-in
     * answers would stop arriving after one error.
     */
    private void registerRxBus() {
        mBusSubscription = ILibBisBusContract.Factory.getSingleInstance()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent busEvent) {
                        onRxBus(busEvent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        registerRxBus();
                    }
                });
    }

    /**
     * Event 11 carries back, under the same key onCheckPointFound used to open the web page, the
     * point that was answered. It resubmits the check-in only if that point is still the current
     * one; event 12 reports failure, and other ids are ignored.
     */
    private void onRxBus(BusEvent busEvent) {
        if (busEvent.getId() == 11) {
            ReachCheckPointResponse.Point point = (ReachCheckPointResponse.Point) busEvent
                    .getExtra().getSerializable("extra_check_point_test");

            Lg.d("答题完毕");
            // Example: a point with id "A" returns, but the user has pressed check-in again
            // meanwhile, so mCurrentCheckPoint is null and the fail dialog is shown instead.
            if (point != null && !TextUtils.isEmpty(point.id) &&
                    mCurrentCheckPoint != null && point.id.equals(mCurrentCheckPoint.id)) {
                Lg.d("重新打卡");
                // Resubmits with mode 1 and no random string, reusing the position index captured
                // when the check-in began.
                subscribe(presenter.reachPoint(mActItem, mCurrentPosIndex, mCurrentCheckPoint.id,
                        1, null));
            } else {
                showReachPointFail("网络错误");
            }
        } else if (busEvent.getId() == 12) {
            showReachPointFail("打卡失败");
        }
    }

    private void initView() {
        mapFragment = (CustomMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_view);
        // Own position stays hidden until map info enables it; updateMapInfo and onPointAdded turn
        // it back on.
        mapFragment.init(this);
        mapFragment.setShowScale(true);
        mapFragment.hideMyPos();

        Location location = ILibLocationContract
                .Factory
                .getInstance()
                .getCurrentLocation();

        // Centers on the last known location only if one exists; otherwise the map keeps its
        // default view.
        if (location != null)
            mapFragment.setMapCenterTo(location.getLatitude(), location.getLongitude(), false);

        // Every camera move is forwarded to onCameraChange, which rotates the north arrow.
        mapFragment.getMap().setOnCameraChangeListener(this);

        titleBar = (OtTitleBar) findViewById(R.id.title_bar);
        titleBar.setActionListener(this);

        ivCompass = (FontTextView) findViewById(R.id.iv_compass);
        ivCompass.setOnClickListener(this);

        ivPosition = (FontTextView) findViewById(R.id.iv_position);
        ivPosition.setOnClickListener(this);

        ivLayer = (FontTextView) findViewById(R.id.iv_layer);
        ivLayer.setOnClickListener(this);

        ivNorth = (ImageView) findViewById(R.id.iv_north);
        ivNorth.setOnClickListener(this);

        tvScale = (TextView) findViewById(R.id.tv_scale);
        tvContous = (TextView) findViewById(R.id.tv_contours);

        tvReachPoint = (TextView) findViewById(R.id.tv_reach_point);
        tvReachPoint.setOnClickListener(this);

        rlCompass = (RelativeLayout) findViewById(R.id.rl_compass);
        ivCompassPointer = (ImageView) findViewById(R.id.iv_compass_pointer);

        // Paired with removeListener in onDestroy; new points reach onPointAdded.
        MotionRecorder.getInstance().addListener(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.parseColor("#00756b"));
    }

    @Override
    public void updateMapInfo(MapInfoResponse mapInfo) {
        // Stored and handed to the presenter even when null. Position and satellite display are
        // only switched on here, never off, so a second call cannot hide them.
        mMapInfo = mapInfo;

        presenter.setMapInfo(mMapInfo);
        if (mMapInfo != null && mMapInfo.data != null) {
            if (mMapInfo.data.showPosition == 1) {
                mapFragment.showMyPos();
            }

            if (mMapInfo.data.showSatelliteTile == 1) {
                mapFragment.showSatelliteMap(true);
            }

            mapFragment.setTileProviderUrl(mMapInfo.data.mapTileUrl);
            mapFragment.enableTileOverlay(true);

            // Also reads mActItem.levelInfo, so the act item must have been loaded from the intent
            // before this runs.
            mapFragment.addCheckPoints(mMapInfo.data.levelCheckPointList,
                    mMapInfo.data.actType == 1, mActItem.levelInfo.startType == 2);

            // Shows the equidistance label prefixed by a string resource, or hides the view when
            // the value is empty.
            if (!TextUtils.isEmpty(mMapInfo.data.equidistance)) {
                tvContous.setText(getResources().getString(R.string.equidistance) +
                        mMapInfo.data.equidistance);
            } else {
                tvContous.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void destroyMapView() {

    }

    @Override
    public void updateGpsAccuracy(float accuracy) {
        titleBar.setSignalAccuracy(accuracy);
    }

    @Override
    public void updateDuration(String duration) {
        titleBar.setDuration(duration);
    }

    /**
     * Every status or result dialog is opened only after this call, so at most one of the five
     * dialog fields is ever showing. Each field is nulled after dismiss, so repeated calls are
     * harmless.
     */
    private void dismissDialogs() {
        showCommonLoading(false);

        if (mReachingPointDialog != null) {
            mReachingPointDialog.dismiss();
            mReachingPointDialog = null;
        }

        if (mReachFinalPointResultDialog != null) {
            mReachFinalPointResultDialog.dismiss();
            mReachFinalPointResultDialog = null;
        }

        if (mUploadTrackDialog != null) {
            mUploadTrackDialog.dismiss();
            mUploadTrackDialog = null;
        }

        if (mReachPointFailDialog != null) {
            mReachPointFailDialog.dismiss();
            mReachPointFailDialog = null;
        }

        if (mUploadTrackFailDialog != null) {
            mUploadTrackFailDialog.dismiss();
            mUploadTrackFailDialog = null;
        }
    }

    @Override
    public void showReachingPointAnimation() {
        dismissDialogs();

        Lg.d("展示打卡动画");
        mReachingPointDialog = new ReachPointStatusDialog
                (this, ReachPointStatusDialog.Status.Processing, null);
        mReachingPointDialog.show();
    }

    @Override
    public void showReachPointFail(String msg) {
        dismissDialogs();

        mReachPointFailDialog = new ReachPointFailDialog(this, msg);
        // The retry button runs the whole reachPoint flow again, including a fresh position index.
        mReachPointFailDialog.setActionListener(new ReachPointFailDialog.ActionListener() {
            @Override
            public void onCheckPointAgain() {
                reachPoint();
            }
        });
        mReachPointFailDialog.show();
    }

    @Override
    public void onCheckPointFound(final ReachCheckPointResponse.Point foundPoint, final String randomStr) {
        Lg.d("onCheckPointFound");
        // Set even when null, which makes any later bus answer for an earlier point fail the id
        // check.
        mCurrentCheckPoint = foundPoint;

        if (foundPoint != null) {
            // Without a checkpoint list there is no way to tell the last point from the others, so
            // the check-in fails.
            if (mMapInfo == null || mMapInfo.data == null || mMapInfo.data.levelCheckPointList == null
                    || mMapInfo.data.levelCheckPointList.length == 0) {
                showReachPointFail("网络错误");
                return;
            }
            MapInfoResponse.CheckPoint lastPoint = mMapInfo.data
                    .levelCheckPointList[mMapInfo.data.levelCheckPointList.length - 1];

            // Only a match with the last list entry ends the game. Example: with five checkpoints,
            // a point whose id equals entry 4 calls finishGame, and any other point is checked in
            // normally.
            if (foundPoint.id.equals(lastPoint.id)) {
                subscribe(presenter.finishGame(mActItem));
            } else {
                // A point with a link first opens that page in a web view, carrying the point; the
                // check-in is finished later by onRxBus on event 11. Points without a link are
                // submitted at once with the random string from the search.
                if (!TextUtils.isEmpty(foundPoint.linkUrl)) {
                    IPageJumper.Factory.newInstance()
                            .putExtra("extra_check_point_test", foundPoint)
                            .putExtra("extra_url", foundPoint.linkUrl)
                            .gotoCommonWebView(this);
                } else {
                    subscribe(presenter.reachPoint(mActItem, mCurrentPosIndex,
                            foundPoint.id, 1, randomStr));
                }
            }
        } else {
            showReachPointFail("没有找到打卡点");
        }
    }

    @Override
    public void showReachPointSuccess(ReachCheckPointResponse response) {
        dismissDialogs();

        // A response without a point is shown as a failure rather than as an empty success dialog.
        if (response != null && response.data != null && response.data.point != null) {
            mReachingPointDialog = new ReachPointStatusDialog(
                    this, ReachPointStatusDialog.Status.Success,
                    response.data.point);
            mReachingPointDialog.show();
        } else {
            showReachPointFail("网络错误");
        }
    }

    @Override
    public void showReachFinalPointSuccess(final RouteInfoEntity entity) {
        // Saved before the dialog opens, so onUploadOtTrackSuccess can pass it on after the
        // upload.
        mEntity = entity;
        dismissDialogs();

        mReachFinalPointResultDialog = new ReachFinalCheckPointResultDialog(this);
        // Closing the result dialog starts the upload. If there is no entity, the upload-failed
        // dialog is shown instead. The presenter check stops this from running when onDestroy
        // dismisses the dialog after the presenter is gone.
        mReachFinalPointResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (presenter == null) {
                    return;
                }
                if (entity != null) {
                    showUploadingAnim();
                    subscribe(presenter.uploadOtTrack(mActItem, entity));
                } else {
                    onUploadOtTrackFail();
                }
            }
        });
        mReachFinalPointResultDialog.show();
    }

    private void showUploadingAnim() {
        dismissDialogs();

        // Reuses mReachingPointDialog so that the next dismissDialogs call, made by either upload
        // result, closes the spinner.
        mReachingPointDialog = new ReachPointStatusDialog(
                this, ReachPointStatusDialog.Status.Uploading,
                null);
        mReachingPointDialog.show();
    }

    @Override
    public void onUploadOtTrackFail() {
        dismissDialogs();

        mUploadTrackFailDialog = ChoiceDialog.Builder
                .newBuilder()
                .setMsg(getResources().getString(R.string.upload_track_failed))
                .setBtn1Text(getResources().getString(R.string.retry))
                .setBtn0Visible(true)
                .setBtn0Text(getResources().getString(R.string.upload_later))
                .setActionListener(new ChoiceDialog.ActionListener() {
                    @Override
                    public void onBtn1Clicked(ChoiceDialog dialog) {
                        showUploadingAnim();
                        // Retries through retryUpload without passing the entity again.
                        subscribe(presenter.retryUpload(mActItem));
                    }

                    @Override
                    public void onBtn0Clicked(ChoiceDialog dialog) {
                        // Upload later leaves for the record list with type Ot and closes this
                        // screen.
                        IPageJumper.Factory.newInstance()
                                .putExtra("record_type", "Ot")
                                .gotoRunRecord(OtActivity.this);
                        finish();
                    }
                })
                .build(this);
        mUploadTrackFailDialog.show();
    }

    @Override
    public void onUploadOtTrackSuccess() {
        dismissDialogs();

        mUploadTrackDialog = new UploadTrackResultDialog(this, true);
        // The screen closes only when the success dialog is closed, then opens the record detail
        // page for mEntity.
        mUploadTrackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                IPageJumper.Factory.newInstance()
                        .putExtra("route_entity", mEntity)
                        .putExtra("extra_fragment", OtDetailFragment.getName())
                        .gotoRunRecordDetail(OtActivity.this);
                finish();
            }
        });
        mUploadTrackDialog.show();
    }

    @Override
    public void onFinalPointChecked() {
        // Motion tracing and the motion service are stopped before the presenter packs the motion
        // data for this act.
        MotionService.stopTracing(this);
        MotionService.stop(this);
        subscribe(presenter.packMotionData(mActItem));
    }

    @Override
    public void closeView() {
        IPageJumper.Factory.newInstance()
                .gotoMain(this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The direction sensor is only registered while the screen is in the foreground; onPause
        // removes it.
        sensorUtils.registerSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorUtils.unregisterSensor();
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed and nulled before dismissDialogs, so dismiss listeners that
        // check the presenter do nothing during teardown.
        super.onDestroy();
        MotionRecorder.getInstance().removeListener(this);
        if (mBusSubscription != null) {
            mBusSubscription.unsubscribe();
            mBusSubscription = null;
        }
        showCommonLoading(false);
        presenter.onDestroy();
        presenter = null;

        dismissDialogs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_compass:
                // Toggles the compass panel; any state other than visible counts as hidden.
                if (rlCompass.getVisibility() != View.VISIBLE) {
                    rlCompass.setVisibility(View.VISIBLE);
                } else {
                    rlCompass.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_layer:
                if (mapFragment.isSatelliteMapShow()) {
                    mapFragment.showSatelliteMap(false);
                } else {
                    mapFragment.showSatelliteMap(true);
                }
                break;
            case R.id.iv_north:
                // Resets the map to face north only when it is rotated.
                if (mapFragment.getBearing() != 0)
                    mapFragment.setBearing(0);
                break;
            case R.id.iv_position:
                // Centers on the map center parsed from the coordinate strings in map info,
                // keeping the current zoom; nothing happens before map info arrives.
                if (mMapInfo != null && mMapInfo.data != null && mMapInfo.data.mapCenter != null) {
                    MapInfoResponse.MapCenter mapCenter = mMapInfo.data.mapCenter;
                    mapFragment.setMapCenterTo(Double.parseDouble(mapCenter.lat),
                            Double.parseDouble(mapCenter.lng), false, mapFragment.getZoomLevel());
                }
                break;
            case R.id.tv_reach_point:
                reachPoint();
                break;
            default:
                break;
        }
    }

    private void reachPoint() {
        Lg.d("打卡");
        // Cleared first so a late bus answer for an earlier point fails the id check.
        mCurrentCheckPoint = null;
        List<MotionData.Pos> posList = MotionRecorder.getInstance().getPosList();
        // Example: with 12 recorded positions the index is 11; with no list it is -1.
        mCurrentPosIndex = posList == null ? -1 : posList.size() - 1;

        showReachingPointAnimation();

        // Type 1 searches for a Bluetooth checkpoint, and the result comes back through
        // onCheckPointFound. Otherwise the newest position is sent with an empty point id, mode 0
        // and no random string, which requires at least one recorded position.
        if (mActItem.levelInfo.pointCheckType == 1) {
            subscribe(presenter.findBleReachPoint());
        } else {
            if (posList == null || posList.isEmpty()) {
                showReachPointFail("位置列表数据有误");
            } else {
                subscribe(presenter.reachPoint(mActItem, mCurrentPosIndex,
                        "", 0, null));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the screen directly; an existing
        // confirmation is closed before a new one is built.
        if (mChoiceDialog != null) {
            mChoiceDialog.dismiss();
            mChoiceDialog = null;
        }

        // Start type 2 offers give up, finish from the current point, or cancel; every other start
        // type offers only give up or cancel.
        if (mActItem.levelInfo.startType == 2) {
            mChoiceDialog = ThreeWayChoiceDialog.Builder
                    .newBuilder()
                    .setMsg("放弃比赛还是从当前点结束比赛？")
                    .setBtn2Text("取消")
                    .setBtn1Text("结束")
                    .setBtn0Text("放弃")
                    .setActionListener(new ThreeWayChoiceDialog.ActionListener() {
                        @Override
                        public void onButton0Clicked(ThreeWayChoiceDialog dialog) {
                            showCommonLoading(true);
                            subscribe(presenter.giveUpGame(mActItem));
                            mChoiceDialog.dismiss();
                            mChoiceDialog = null;
                        }

                        @Override
                        public void onButton1Clicked(ThreeWayChoiceDialog dialog) {
                            showCommonLoading(true);
                            subscribe(presenter.finishGame(mActItem));
                            mChoiceDialog.dismiss();
                            mChoiceDialog = null;
                        }

                        @Override
                        public void onButton2Clicked(ThreeWayChoiceDialog dialog) {
                            mChoiceDialog.dismiss();
                            mChoiceDialog = null;
                        }
                    })
                    .build(this);
        } else {
            mChoiceDialog = ChoiceDialog.Builder
                    .newBuilder()
                    .setMsg("确认要放弃比赛吗？")
                    .setBtn1Text("取消")
                    .setBtn0Text("放弃")
                    .setActionListener(new ChoiceDialog.ActionListener() {
                        @Override
                        public void onBtn0Clicked(ChoiceDialog dialog) {
                            showCommonLoading(true);
                            subscribe(presenter.giveUpGame(mActItem));
                            mChoiceDialog.dismiss();
                            mChoiceDialog = null;
                        }

                        @Override
                        public void onBtn1Clicked(ChoiceDialog dialog) {
                            mChoiceDialog.dismiss();
                            mChoiceDialog = null;
                        }
                    })
                    .build(this);
        }

        mChoiceDialog.show();
    }

    @Override
    public void onIvLeftClicked() {
        onBackPressed();
    }

    @Override
    public void onTvRightClicked() {
        // The checkpoint page opens only once map info with a checkpoint list is loaded; otherwise
        // a toast explains it is not ready.
        if (mMapInfo != null && mMapInfo.data != null && mMapInfo.data.levelCheckPointList != null) {
            IPageJumper.Factory.newInstance()
                    .putExtra("map_info", mMapInfo)
                    .putExtra("extra_act_item", mActItem)
                    .gotoCheckPoints(this);
        } else {
            ToastUtil.toast(this, getResources().getText(R.string.check_points_not_load)
                    .toString());
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        startIvCompass(cameraPosition.bearing);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    // 方向标方向转动
    private void startIvCompass(float bearing) {
        // The arrow turns against the map bearing: bearing 30 gives 330. A later bearing of 90
        // animates from 330 to 270 around the view center, and fillAfter keeps the final angle.
        float toDegrees = 360 - bearing;
        rotateAnimation = new RotateAnimation(lastBearing, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        ivNorth.startAnimation(rotateAnimation);

        lastBearing = toDegrees;
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordFinish() {

    }

    @Override
    public void onPointAdded(MotionData.Pos addedPoint) {
        // Turns own position on again on each new point when map info allows it, undoing the
        // hideMyPos from initView.
        if (mMapInfo != null && mMapInfo.data != null && mMapInfo.data.showPosition == 1) {
            mapFragment.showMyPos();
        }
    }

    @Override
    public void onPointIgnored(MotionData.Pos point) {

    }

    @Override
    public void onDialogConfirmed(boolean didAbandon) {

    }

    @Override
    public void onMotionLoaded(MotionData data) {

    }
}
