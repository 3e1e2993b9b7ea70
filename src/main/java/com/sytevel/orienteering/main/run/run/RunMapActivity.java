/*
 * Shows the current run on a map fragment: it centres on the last known device location, draws the
 * positions MotionRecorder already holds, then adds each new point as the recorder reports it. GPS
 * accuracy from added and ignored points feeds the signal indicator in SignalTitleBar. The
 * recorder listener is registered in initData and removed in onDestroy, so the map receives points
 * for the activity's whole lifetime, not only while visible. The location button recentres the map
 * and the title bar's left icon acts as back.
 */
package com.sytevel.orienteering.main.run.run;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.main.run.run.contract.RunMapContract;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.map.CustomMapFragment;
import com.sytevel.orienteering.widget.map.MapContract;
import com.sytevel.orienteering.widget.titlebar.SignalTitleBar;

import java.util.List;

public class RunMapActivity extends BaseRxFragmentActivity implements RunMapContract.View,
        MotionRecorder.ActionListener,
        View.OnClickListener,
        SignalTitleBar.ActionListener {
    private RunMapContract.Presenter mPresenter;
    private SignalTitleBar titleBarView;
    private ImageView ivMyLocation = null;

    private MapContract mapContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_map);

        initView();
        initData();
    }

    private void initView() {
        initTitleBar();
        // The fragment is used through MapContract, and init is called here before any other map
        // call.
        mapContract = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        mapContract.init(this);
        mapContract.showMyPos();
        Location curLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        // With no known location, the map is not recentred.
        if (null != curLocation) {//将地图中心设为当前位置
            mapContract.setMapCenterTo(curLocation.getLatitude(), curLocation.getLongitude(), false);
        }

        ivMyLocation = (ImageView) findViewById(R.id.iv_my_location);
        ivMyLocation.setOnClickListener(this);

    }

    private void initTitleBar() {
        titleBarView = (SignalTitleBar) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(Color.parseColor("#223736"));
        titleBarView.showTitle(false);
        titleBarView.setActionListener(this);
    }

    private void initData() {
        mPresenter = new RunMapPresenter(this, this);
        MotionRecorder.getInstance().addListener(this);

        // Existing positions are drawn once here; later ones arrive through onPointAdded.
        List<MotionData.Pos> posList = MotionRecorder.getInstance().getPosList();
        if (null != posList && !posList.isEmpty()) {
            mapContract.addMultiPos(posList, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MotionRecorder.getInstance().removeListener(this);
    }

    @Override
    public void onPointAdded(final MotionData.Pos pos) {//添加每一个记录的定位点
        // The point goes to the map directly from the callback; only the title-bar update is
        // posted to the UI thread.
        mapContract.addMovePoint(pos);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGpsStatus(pos.accuracy);
            }
        });
    }

    @Override
    public void onMotionLoaded(MotionData motionData) {
        // Draws a whole loaded track at once.
        mapContract.addMultiPos(motionData.positions, false);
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
            }
        });
    }

    private void updateGpsStatus(float accuracy) {
        titleBarView.setSignalAccuracy(accuracy);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_location:
                //设置地图中心点到我的位置
                Location currentLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                // Nothing happens when no location is known yet.
                if (null != currentLocation) {
                    mapContract.setMapCenterTo(currentLocation.getLatitude(), currentLocation.getLongitude(), false);
                }
            default:
                break;
        }
    }

    @Override
    public void onIvLeftClicked() {//返回按钮
        this.onBackPressed();
    }
}
