/*
 * Shows a recorded run on a map with its distance, time and pace summary, and has buttons to
 * switch map layers, toggle kilometre markers and fit the view to the track. For run type "2" the
 * presenter first loads map settings, namely check points and an optional tile URL, and
 * onLoadMapInfoSuccess then requests the track. Other types request the track directly.
 * onLoadTrackInfoSuccess stores the MotionData that the buttons later read, draws the track and
 * fills the summary.
 */
package com.sytevel.orienteering.main.home.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.commlib.utils.UnitConvertUtil;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;
import com.sytevel.orienteering.widget.map.CustomMapFragment;
import com.sytevel.orienteering.widget.map.MapContract;

/**
 * <p>
 * 跑步路线，以地图上显示
 */
public class RunTrackFragment extends BaseRxFragment implements View.OnClickListener,RTFContract.View {
    /**
     * The same child fragment as mapFragment, used through the map interface for drawing and for
     * the toggles.
     */
    private MapContract mapDelegate = null;

    private RTFContract.Presenter mPresenter;

    private RouteInfoEntity routeInfoEntity; //路线详情信息，主要用于获取路线参数

    private ImageView ivKM = null; //显示KM点信息
    private ImageView ivLayers = null; //切换图层，卫星/街道
    private ImageView ivMyLocation = null; //将地图范围调整到整条轨迹

    private TextView tvDurationSum;
    private TextView tvDistanceSum;
    private TextView tvSpeedSlowest;
    private TextView tvSpeedAverage;
    private TextView tvSpeedFastest;

    /**
     * Stays null until a track loads, so the buttons do nothing before then.
     */
    private MotionData motionData; //这条轨迹的数据，包含了轨迹点信息和统计数据

    private CustomMapFragment mapFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fg_run_track, container, false);
        // Views are bound first because the requests made in initData call back into mapDelegate
        // and the summary TextViews.
        initView(rootView);
        initData();
        return rootView;
    }

    private void initData() {
        mPresenter = new RTFPresenter(getContext(), this);

        Bundle args = getArguments();

        if (args != null) {
            routeInfoEntity = (RouteInfoEntity) args.get("route_entity");
            if (routeInfoEntity != null) {
                // 类型 2 先加载地图配置，成功后再加载轨迹
                if ("2".equals(routeInfoEntity.getRun_type())){
                    String activityID = routeInfoEntity.getAct_id();
                    String levelID = routeInfoEntity.getAct_level_id();

                    // Both ids are needed; if either is empty, neither the map settings nor the
                    // track is requested.
                    if(!TextUtils.isEmpty(activityID) && !TextUtils.isEmpty(levelID))
                        subscribe(mPresenter.loadMapInfo(activityID, levelID));
                }
                // 其它类型直接加载轨迹
                else{
                    // 加载轨迹数据，显示到地图上，并更新数据显示
                    if(!TextUtils.isEmpty(routeInfoEntity.getRoute_id()))subscribe(mPresenter.loadTrackInfo(routeInfoEntity.getRoute_id()));
                }
            }
        }
    }

    private void initView(ViewGroup rootView) {
        // The map is a child fragment declared in the layout, so it is found through the child
        // fragment manager and initialised before use, with the current-position marker hidden.
        mapFragment = (CustomMapFragment)getChildFragmentManager().findFragmentById(R.id.map_view);
        mapFragment.init(getContext());
        mapFragment.hideMyPos();

        ivKM = rootView.findViewById(R.id.iv_km);
        ivKM.setOnClickListener(this);
        ivLayers = rootView.findViewById(R.id.iv_layers);
        ivLayers.setOnClickListener(this);
        ivMyLocation = rootView.findViewById(R.id.iv_my_location);
        ivMyLocation.setOnClickListener(this);

        tvDurationSum = rootView.findViewById(R.id.tv_duration_sum_value);
        tvDistanceSum = rootView.findViewById(R.id.tv_distance_sum_value);

        tvSpeedSlowest = rootView.findViewById(R.id.tv_speed_slowest);
        tvSpeedAverage = rootView.findViewById(R.id.tv_speed_average);
        tvSpeedFastest = rootView.findViewById(R.id.tv_speed_fastest);

        mapDelegate = (MapContract)getChildFragmentManager().findFragmentById(R.id.map_view);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_layers:
                // 地图类型 2 为卫星图
                mapDelegate.showSatelliteMap(mapDelegate.getMapType() != 2);
                break;
            case R.id.iv_km:
                // A second tap hides the markers by passing null.
                if (!mapDelegate.isKmPointsShowing()) {
                    if(motionData != null && motionData.kmInfos != null)
                        mapDelegate.showKmPoints(motionData.kmInfos);
                }else{
                    mapDelegate.showKmPoints(null);
                }
                break;
            case R.id.iv_my_location:
                if (motionData != null && motionData.positions != null) {
                    mapDelegate.setMapBounds(motionData.positions);
                }
                break;
        }
    }

    @Override
    public void onLoadTrackInfoSuccess(MotionData data) {
        // Stored even when null or incomplete; drawing and the summary need both positions and
        // summary.
        motionData = data;
        if (motionData!=null && motionData.positions!=null && motionData.summary!=null) {
            mapDelegate.addMultiPos(motionData.positions,true);
            updateSummary(motionData.summary);
        }
    }

    private void updateSummary(MotionData.Summary summary){
        if(summary == null)return;
        // Distance in kilometres to two decimals, so 3.456 becomes "3.46".
        tvDistanceSum.setText(String.format("%.02f", UnitConvertUtil.toKm(summary.totalDistance)));
        tvDurationSum.setText(FormatUtil.formatDuration(summary.totalTakeTime));
        // A larger pace value is slower, so "slowest" shows maxPace and "fastest" shows minPace.
        tvSpeedSlowest.setText(getString(R.string.slowest, FormatUtil.formatPace(summary.maxPace)));
        tvSpeedAverage.setText(getString(R.string.average, FormatUtil.formatPace(summary.averagePace)));
        tvSpeedFastest.setText(getString(R.string.fastest, FormatUtil.formatPace(summary.minPace)));
    }

    /**
     * 路线配置加载成功后，再去请求路线轨迹的数据
     */
    @Override
    public void onLoadMapInfoSuccess(MapInfoResponse response) {
        if (response != null && response.data != null) {
            // The last argument is true only when the route's start type is 2; a null start type
            // counts as false.
            mapDelegate.addCheckPoints(response.data.levelCheckPointList,false,
                    routeInfoEntity.getOt_start_type()!=null && routeInfoEntity.getOt_start_type().intValue() == 2);
            // A custom tile source is enabled only when the reply names one.
            if (!TextUtils.isEmpty(response.data.mapTileUrl)) {
                mapDelegate.setTileProviderUrl(response.data.mapTileUrl);
                mapDelegate.enableTileOverlay(true);
            }
        }
        // Runs whether or not the map settings reply carried data, so the track still loads
        // without check points or tiles.
        if(!TextUtils.isEmpty(routeInfoEntity.getRoute_id()))subscribe(mPresenter.loadTrackInfo(routeInfoEntity.getRoute_id()));

    }

    public static String getName() {
        return "run_track";
    }
}
