/*
 * Runs the screen shown before a run of type "Ot" begins: it shows whether Bluetooth and GPS are
 * on, loads the map info for the chosen activity item and level, picks a start check point and
 * lets the user check in there. Control passes from onCreate through the presenter's loadMapInfo
 * to notifyLoadMapInfoSuccess, then to loadActStatusInfo and onLoadActStatusInfoSuccess. A tap on
 * the check button calls reachFirstPoint or reachAnyPoint, and the presenter reports back through
 * onReachFirstCheckPointSuccess, which starts motion tracing. When MotionRecorder calls
 * onRecordStart, the screen saves a task record, marks the checked points and offers to go on to
 * the next page. The flag leaveWithSuccess decides in onDestroy whether the motion service keeps
 * running.
 */
package com.sytevel.orienteering.main.run.ot;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.DeviceUtil;
import com.sytevel.orienteering.libble.ILibBleContract;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.contract.FinishActResponse;
import com.sytevel.orienteering.main.entity.TaskRecord;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.contract.OtStartContract;
import com.sytevel.orienteering.main.run.ot.contract.OtStartPresenter;
import com.sytevel.orienteering.main.run.ot.model.ActStatusInfoResponse;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.utils.OpenExternalMapAppUtils;
import com.sytevel.orienteering.utils.ServerTimeKeeper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.dialog.ReachFirstPointSuccessDialog;
import com.sytevel.orienteering.widget.dialog.ReachPointStatusDialog;
import com.sytevel.orienteering.widget.map.CustomMapFragment;
import com.sytevel.orienteering.widget.map.MapContract;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, the click handler for the status and check buttons, the GPS status
 * listener, the title bar listener and a MotionRecorder listener, so callbacks from all of these
 * land on this one instance.
 */
public class OtStartActivity extends BaseRxFragmentActivity implements OtStartContract.View, View.OnClickListener, GpsStatus.Listener, TitleBarView.ActionListener, MotionRecorder.ActionListener {

    private MapContract mapView;
    private TitleBarView titleBarView;
    private TextView tvBleStatus;
    private TextView tvBleOperation;
    private TextView tvGpsStatus;
    private TextView tvGpsOperation;
    private View rlCheckNow;
    private TextView tvCheckText;
    private BroadcastReceiver mReceiver;
    private OtStartContract.Presenter mPresenter;
    private TextView tvNavToStart;
    /**
     * Set by notifyLoadMapInfoSuccess; stays null until the map info arrives, and the check and
     * record paths read its levelCheckPointList.
     */
    private MapInfoResponse mMapInfo;
    /**
     * The point the map centres on and the navigation targets: the first check point, or the
     * nearest one when startType is 2.
     */
    private MapInfoResponse.CheckPoint mStartPoint;
    /**
     * Read from the launching intent; onCreate finishes early if it or its levelInfo is null, so
     * later code uses mActItem.levelInfo without checking.
     */
    private OtListResponse.ActItem mActItem;
    private ReachPointStatusDialog mReachPointStatusDialog;
    /**
     * Non-null only after the status request succeeds; checkOperationBtnStatus uses it to decide
     * the check button colour.
     */
    private ActStatusInfoResponse mActStatusInfo;
    /**
     * The point the server reports as actually checked, kept so onRecordStart can also mark it
     * when it is not the first point in the list.
     */
    private ReachCheckPointResponse.Point mActualCheckedPoint;

    private ReachFirstPointSuccessDialog mReachFirstPointSuccessDialog;
    /**
     * Location captured at the last check tap; onRecordStart adds it to the recorder as its forced
     * first point.
     */
    private Location myLocation;

    private ChoiceDialog mGiveUpConfirm;

    /**
     * Set only by jumpToOt, so that onDestroy leaves the motion service running for the next page.
     */
    private boolean leaveWithSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ot_start);
        Intent intent = getIntent();
        // If the intent is null, this check is skipped and mActItem stays null, which initView
        // then reads.
        if (intent != null) {
            mActItem = (OtListResponse.ActItem) intent.getSerializableExtra("extra_act_item");
            // Both the item and its levelInfo are required, because the map info request and every
            // check type decision read levelInfo.
            if (mActItem == null || mActItem.levelInfo == null) {
                Lg.d("越野启动页面参数错误");
                finish();
                return;
            }
        }

        initView();
        initData();
        // Registered here and removed in onDestroy, so onRecordStart can reach this screen while
        // it exists.
        MotionRecorder.getInstance().addListener(this);
    }

    private void initData() {
        // Created before the receiver and before the first subscribe, since loadMapInfo below
        // needs the presenter.
        mPresenter = new OtStartPresenter(this, this);

        // Reacts to Bluetooth on/off changes while the screen is resumed (it is registered in
        // onResume and unregistered in onPause). Each change refreshes the status row on the UI
        // thread and initializes the Bluetooth library again once Bluetooth is on.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkBleStatus();
                            if (DeviceUtil.isBluetoothOpen()) {
                                ILibBleContract.Factory.getInstance().initialize(OtStartActivity.this);
                            }
                        }
                    });
                }
            }
        };

        //如果开启了蓝牙则重新初始化蓝牙信标
        if (DeviceUtil.isBluetoothOpen()) {
            // Initialization also happens here, because Bluetooth may already be on before any
            // state-change broadcast arrives.
            ILibBleContract.Factory.getInstance().initialize(this);
        }
        // Starts the chain: its result arrives in notifyLoadMapInfoSuccess or alertActRouteError.
        subscribe(mPresenter.loadMapInfo(mActItem.id, mActItem.levelInfo.id));

        // Starts the service early; onDestroy stops it again unless the user left through
        // jumpToOt.
        MotionService.start(this);
    }

    private void initView() {
        mapView = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        mapView.init(this);
        // Centres on the item's own location first; notifyLoadMapInfoSuccess re-centres on the
        // start point once it is known.
        if (mActItem.location != null) {
            mapView.setMapCenterTo(Double.parseDouble(mActItem.location.lat), Double.parseDouble(mActItem.location.lng), true);
        }

        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getText(R.string.prepare_to_start));
        titleBarView.setIvRightTextSize(14);
        titleBarView.setIvRightText(getResources().getText(R.string.quit_game));
        titleBarView.showIvRightLeft(false);
        titleBarView.setActionListener(this);

        TextView tvGameName = findViewById(R.id.tv_game_name);
        tvGameName.setText(mActItem.name);

        TextView tvGrouup = findViewById(R.id.tv_group);
        TextView tvGameType = findViewById(R.id.tv_game_type);
        if (mActItem.levelInfo != null) {
            tvGrouup.setText(mActItem.levelInfo.name);
            // A startType of 0 shows the race text and any other value shows the score text; a
            // pointCheckType of 1 shows the Bluetooth check text and any other value the GPS text.
            // For example, startType 0 with pointCheckType 1 gives the race text, a dot, then the
            // Bluetooth text.
            int startTypeRes = mActItem.levelInfo.startType == 0 ? R.string.race_game : R.string.score_game;
            int checkTypeRes = mActItem.levelInfo.pointCheckType == 1 ? R.string.check_bluetooth : R.string.check_gps;

            String typeText = getResources().getString(startTypeRes) + "." + getResources().getString(checkTypeRes);
            tvGameType.setText(typeText);
        }


        tvBleStatus = findViewById(R.id.tv_ble_status);
        tvBleOperation = findViewById(R.id.tv_ble_operation);
        tvBleOperation.setOnClickListener(this);

        tvGpsStatus = findViewById(R.id.tv_gps_status);
        tvGpsOperation = findViewById(R.id.tv_gps_operation);
        tvGpsOperation.setOnClickListener(this);

        rlCheckNow = findViewById(R.id.rl_check_now);
        rlCheckNow.setOnClickListener(this);
        tvCheckText = findViewById(R.id.tv_check_text);

        tvNavToStart = findViewById(R.id.tv_nav_to_start);
        tvNavToStart.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; the receiver and GPS listener only run while
        // the screen is in the foreground.
        unregisterReceiver(mReceiver);
        unregisterGpsStatusCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status rows are refreshed on every resume, so returning from the system settings
        // pages opened by the operation buttons shows the new state.
        checkBleStatus();
        checkGpsStatus();
        checkOperationBtnStatus();
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        registerGpsStatusCallback();
    }

    /**
     * Colours the check button as active only when GPS is on, Bluetooth is also on if
     * pointCheckType is 1, and the activity status has loaded. The click handler itself checks
     * only the map data and location, not this state.
     */
    private void checkOperationBtnStatus() {
        boolean canReach = false;

        if (DeviceUtil.isGpsOpen(this)) {
            if (mActItem.levelInfo.pointCheckType != 1) {
                canReach = true;
            } else {
                if (DeviceUtil.isBluetoothOpen()) {
                    canReach = true;
                }
            }
        }

        if (canReach && mActStatusInfo != null) {
            rlCheckNow.setBackgroundColor(getResources().getColor(R.color.bottom_status_red));
            tvCheckText.setTextColor(getResources().getColor(R.color.white));
        } else {
            // The grey colours mark the button as not ready.
            rlCheckNow.setBackgroundColor(Color.parseColor("#757575"));
            tvCheckText.setTextColor(Color.parseColor("#BDBDBD"));
        }
    }

    /**
     * Without the fine location permission the listener is not added, so GPS on/off changes are
     * then only seen on the next resume.
     */
    private void registerGpsStatusCallback() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.addGpsStatusListener(this);
    }

    private void unregisterGpsStatusCallback() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeGpsStatusListener(this);
    }

    /**
     * When GPS is on, the settings shortcut is hidden; when it is off, the row turns red and shows
     * the shortcut.
     */
    private void checkGpsStatus() {
        if (DeviceUtil.isGpsOpen(this)) {
            tvGpsStatus.setText(R.string.status_gps_open);
            tvGpsStatus.setTextColor(getResources().getColor(R.color.common_btn_gray));
            tvGpsStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
            tvGpsOperation.setVisibility(View.GONE);
        } else {
            tvGpsStatus.setText(R.string.status_gps_close);
            tvGpsStatus.setTextColor(getResources().getColor(R.color.bottom_status_red));
            tvGpsStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
            tvGpsOperation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout rules as checkGpsStatus, but for Bluetooth.
     */
    private void checkBleStatus() {
        if (DeviceUtil.isBluetoothOpen()) {
            tvBleStatus.setText(R.string.status_ble_open);
            tvBleStatus.setTextColor(getResources().getColor(R.color.common_btn_gray));
            tvBleStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
            tvBleOperation.setVisibility(View.GONE);
        } else {
            tvBleStatus.setText(R.string.status_ble_close);
            tvBleStatus.setTextColor(getResources().getColor(R.color.bottom_status_red));
            tvBleStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
            tvBleOperation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_check_now:
                // Requires loaded map info with at least one check point; otherwise the tap does
                // nothing.
                if (mMapInfo != null && mMapInfo.data != null && mMapInfo.data.levelCheckPointList != null && mMapInfo.data.levelCheckPointList.length > 0) {
                    // Stored in the field as well, because onRecordStart later adds this same
                    // location to the recorder.
                    myLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                    MapInfoResponse.CheckPoint checkPoint = mMapInfo.data.levelCheckPointList[0];
                    // With no current location yet, the tap is ignored silently.
                    if (myLocation != null) {
                        // For startType values other than 2, only the first check point is tried.
                        // The two booleans passed are whether pointCheckType is 1 and whether
                        // startType is 1.
                        if (mActItem.levelInfo.startType != 2){
                            subscribe(mPresenter.reachFirstPoint(mActItem.actOrderNo, myLocation.getLatitude(), myLocation.getLongitude(), 0, checkPoint, mActItem.levelInfo.pointCheckType == 1 ? true : false, mActItem.levelInfo.startType == 1 ? true : false));
                        }else {
                            // When startType is 2, the whole point list is sent, so a check-in at
                            // any of them can count as the start.
                            subscribe(mPresenter.reachAnyPoint(mActItem.actOrderNo, myLocation.getLatitude(), myLocation.getLongitude(), 0, mMapInfo.data.levelCheckPointList, mActItem.levelInfo.pointCheckType == 1 ? true : false));
                        }

                    }
                }
                break;

            case R.id.tv_ble_operation:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;

            case R.id.tv_gps_operation:
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;

            case R.id.tv_nav_to_start:
                // Navigation is offered only after notifyLoadMapInfoSuccess has chosen a start
                // point with a location.
                if (mStartPoint != null && mStartPoint.location != null) {
                    checkInstalledNavApp();
                }
                break;
        }

    }

    /**
     * 筛选已安装的导航类应用
     */
    public void checkInstalledNavApp() {
        // Builds one label for each installed app matching paks[0] or paks[1], in the order
        // getMapApps returns them; any other entries are skipped.
        String[] maps = OpenExternalMapAppUtils.getMapApps(this);
        List<String> list = new ArrayList<>();
        for (String map : maps) {
            if (OpenExternalMapAppUtils.paks[0].equals(map)) {
                list.add("使用高德地图导航到起点");
            } else if (OpenExternalMapAppUtils.paks[1].equals(map)) {
                list.add("使用百度地图导航到起点");
            }
        }
        showNavAppChoseDialog(list);
    }


    @Override
    public void showNavAppChoseDialog(List<String> list) {
        Location currentLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (currentLocation == null) {
            Lg.d("没有获取到当前位置");
            return;
        }

        if (mStartPoint != null && mStartPoint.location != null) {
            // Coordinates are passed as strings, longitude before latitude, for both the origin
            // and the destination.
            OpenExternalMapAppUtils.openMapDirection(this, currentLocation.getLongitude() + "", currentLocation.getLatitude() + "","我的位置", mStartPoint.location.lng, mStartPoint.location.lat, "定向起点","");
        } else {
            Lg.d("目的地位置不存在");
        }
    }

    @Override
    public void alertActRouteError() {

        Log.e("OtStartActivity", "asasdqweqeqw");
        ChoiceDialog.Builder.newBuilder().setMsg("路线错误").setBtn0Text("确定").setBtn1Text("取消").setActionListener(new ChoiceDialog.ActionListener() {
            @Override
            public void onBtn0Clicked(ChoiceDialog dialog) {
                finish();
            }

            @Override
            public void onBtn1Clicked(ChoiceDialog dialog) {
                finish();
            }
        }).build(this).show();

    }

    @Override
    public void notifyLoadMapInfoSuccess(MapInfoResponse mapInfo) {
        mMapInfo = mapInfo;
        Log.e("OtStartActivity", new Gson().toJson(mapInfo));
        if (mapInfo != null && mapInfo.data != null && mapInfo.data.levelCheckPointList != null && mapInfo.data.levelCheckPointList.length > 0) {
            Lg.d("线路没有问题，继续下一步流程");
            // For startType 2, the start is the check point with the shortest straight-line
            // distance from the current location. For example, points at 120 m and 45 m give the
            // 45 m one.
            if (mActItem.levelInfo.startType == 2){
                // start from the check point nearest to the current location
                Location curLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                Float minPoint = null;
                // Defaults to the first point, which stays the choice when the current location is
                // null and the loop stops on its first pass.
                MapInfoResponse.CheckPoint checkPoint = mapInfo.data.levelCheckPointList[0];
                for (MapInfoResponse.CheckPoint point : mapInfo.data.levelCheckPointList){
                    if (curLocation == null) break;
                    float distance = AMapUtils.calculateLineDistance(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()), new LatLng(Double.parseDouble(point.location.lat), Double.parseDouble(point.location.lng)));
                    // Only a strictly shorter distance replaces the current pick, so when two
                    // distances are equal the earlier point in the list is kept.
                    if (minPoint == null || minPoint > distance){
                        minPoint = distance;
                        checkPoint = point;
                    }
                }
                mStartPoint = checkPoint;
            }else {
                mStartPoint = mapInfo.data.levelCheckPointList[0];
            }

            // Draws a line from the user's position to the chosen start so the user can walk to
            // it.
            if (mStartPoint != null && mStartPoint.location != null) {
                mapView.setMapCenterTo(Double.parseDouble(mStartPoint.location.lat), Double.parseDouble(mStartPoint.location.lng), true);
                mapView.showMyPosWithLineToMarker(Double.parseDouble(mStartPoint.location.lat), Double.parseDouble(mStartPoint.location.lng));
            }

            // Requested only after the route is valid; its result is what lets
            // checkOperationBtnStatus show the button as ready.
            subscribe(mPresenter.loadActStatusInfo(mActItem.actOrderNo, SessionKeeper.getSession(this)));
        } else {
            alertActRouteError();
        }
    }

    /**
     * Hands the item and map info to the next page and sets leaveWithSuccess first, so onDestroy
     * does not stop tracing or the motion service.
     */
    public void jumpToOt(){
        leaveWithSuccess = true;
        IPageJumper.Factory.newInstance()
                .putExtra("extra_act_item", mActItem)
                .putExtra("map_info", mMapInfo)
                .gotoOtActivity(this);
        finish();
    }

    @Override
    public void onLoadActStatusInfoSuccess(ActStatusInfoResponse response) {
        mActStatusInfo = response;
        if (mActStatusInfo != null && mActStatusInfo.data != null) {
            checkOperationBtnStatus();
        }
    }

    @Override
    public void showReachingPointAnimation() {
        dismissReachStatusDialog();
        dismissReachFirstPointSuccess();

        Lg.d("展示打卡动画");
        mReachPointStatusDialog = new ReachPointStatusDialog(this, ReachPointStatusDialog.Status.Processing, null);
        mReachPointStatusDialog.show();
    }

    @Override
    public void showReachPointFail(String msg) {
        dismissReachStatusDialog();
        dismissReachFirstPointSuccess();

        Lg.d("展示打卡失败");
        mReachPointStatusDialog = new ReachPointStatusDialog(this, ReachPointStatusDialog.Status.Failed, null);
        mReachPointStatusDialog.setMessage(msg);
        mReachPointStatusDialog.show();
        ToastUtil.toast(msg);
    }

    @Override
    public void onReachFirstCheckPointSuccess(ReachCheckPointResponse.Point checkedPoint) {
        mActualCheckedPoint = checkedPoint;
        MotionService.startTracing(this, MotionService.MotionType.Ot, false);
    }

    @Override
    public void onGiveUpGame(FinishActResponse response) {
        if (response != null) {
            if (response.isOK()) {
                finish();
            } else {
                ToastUtil.toast(this, response.msg);
            }
        }
    }

    /**
     * Sets the field to null after dismissing, so repeated calls do nothing.
     */
    private void dismissReachFirstPointSuccess() {
        if (mReachFirstPointSuccessDialog != null) {
            Lg.d("关闭起点打卡成功弹窗");
            mReachFirstPointSuccessDialog.dismiss();
            mReachFirstPointSuccessDialog = null;
        }
    }

    private void dismissReachStatusDialog() {
        if (mReachPointStatusDialog != null) {
            Lg.d("关闭打卡状态弹窗");
            mReachPointStatusDialog.dismiss();
            mReachPointStatusDialog = null;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MotionRecorder.getInstance().removeListener(this);
        clearDialog();
        dismissReachStatusDialog();
        dismissReachFirstPointSuccess();
        unregisterGpsStatusCallback();

        if (!leaveWithSuccess) {
            MotionService.stopTracing(this);
            MotionService.stop(this);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_STARTED
                || event == GpsStatus.GPS_EVENT_STOPPED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkGpsStatus();
                }
            });
        }
    }

    @Override
    public void onIvLeftClicked() {
        onBackPressed();
    }

    @Override
    public void onIvRightLeftClicked() {

    }

    @Override
    public void onIvRightClicked() {
        clearDialog();

        // Button 1 confirms and sends the give-up request, with its result arriving in
        // onGiveUpGame; button 0 cancels and only closes the dialog.
        mGiveUpConfirm = new ChoiceDialog.Builder().setMsg(getResources().getString(R.string.confirm_to_give_up))
                .setBtn1Text(getResources().getString(R.string.confirm))
                .setBtn0Visible(true)
                .setBtn0Text(getResources().getString(R.string.cancel))
                .setActionListener(new ChoiceDialog.ActionListener() {
                    @Override
                    public void onBtn1Clicked(ChoiceDialog dialog) {
                        subscribe(mPresenter.giveUpGame(mActItem));
                    }

                    @Override
                    public void onBtn0Clicked(ChoiceDialog dialog) {
                        mGiveUpConfirm.dismiss();
                        mGiveUpConfirm = null;
                    }
                })
                .build(this);
        mGiveUpConfirm.show();

    }

    private void clearDialog() {
        if (mGiveUpConfirm != null) {
            mGiveUpConfirm.dismiss();
            mGiveUpConfirm = null;
        }
    }

    @Override
    public void onRecordStart() {
        Lg.d("起点页记录开始");
        // Adds the location from the check tap as a point, so the track begins where the check-in
        // happened.
        MotionRecorder.getInstance().addMotionPointByForce(myLocation);

        TaskRecord tr = new TaskRecord();
        tr.startTime = System.currentTimeMillis();
        tr.type = "Ot";
        tr.actItem = mActItem;

        String jsonTask = new Gson().toJson(tr);
        ILibStorageContract.Factory.getSingleInstance().getSharedPreference(this, "main").putByUser(SessionKeeper.getSession(this), "task", jsonTask);

        // The first listed point is always marked with position index 0, even when startType 2
        // chose a different start.
        MapInfoResponse.CheckPoint startPoint = mMapInfo.data.levelCheckPointList[0];
        startPoint.checkedPosIndex = 0;
        startPoint.timestamp = ServerTimeKeeper.getServerTime(this);
        MotionService.markPointChecked(this, startPoint);

        // the point actually checked differs from the first one: mark it as well
        if (mActualCheckedPoint != null && !mActualCheckedPoint.id.equals(startPoint.id)) {
            for (MapInfoResponse.CheckPoint checkPoint : mMapInfo.data.levelCheckPointList) {
                if (checkPoint.id.equals(mActualCheckedPoint.id)) {
                    // The point is tied to the recorder's last position index; for example, with 5
                    // positions recorded the index is 4.
                    checkPoint.checkedPosIndex = MotionRecorder.getInstance().getPosList().size() - 1;
                    checkPoint.timestamp = ServerTimeKeeper.getServerTime(this);
                    MotionService.markPointChecked(this, checkPoint);
                    break;
                }
            }
        }

        dismissReachStatusDialog();
        dismissReachFirstPointSuccess();
        // Any earlier check dialog is closed before the success dialog is shown.
        mReachFirstPointSuccessDialog = new ReachFirstPointSuccessDialog(this, true);
        mReachFirstPointSuccessDialog.setActionListener(new ReachFirstPointSuccessDialog.ActionListener() {
            @Override
            public void onDialogConfirmed(boolean startNav) {
                // Moves on only when the dialog reports startNav as true; otherwise the user stays
                // on this screen.
                if (startNav){
                    jumpToOt();
                }
            }
        });
        mReachFirstPointSuccessDialog.show();
    }

    @Override
    public void onPointAdded(MotionData.Pos pos) {

    }

    @Override
    public void onPointIgnored(MotionData.Pos pos) {

    }

    @Override
    public void onRecordFinish() {

    }

    @Override
    public void onMotionLoaded(MotionData data) {

    }
}
