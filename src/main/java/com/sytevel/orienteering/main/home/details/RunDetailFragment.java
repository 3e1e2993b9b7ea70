/*
 * Detail tab for a run that shows distance, duration, speed, pace, calories, climbing, steps and
 * step frequency. When the view is created it looks up the eight TextViews first and only then
 * builds an RDFPresenter and asks it to load the track for the RouteInfoEntity passed in the
 * arguments, so the views exist before any result can arrive. Results come back through two
 * callbacks: one fills the fields from a server TrackInfoResponse summary, the other from the
 * RouteInfoEntity values.
 */
package com.sytevel.orienteering.main.home.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.commlib.utils.UnitConvertUtil;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;

import rx.Subscription;

/**
 * 跑步详情页面
 */

public class RunDetailFragment extends BaseRxFragment implements RDFContract.View {
    /**
     * Used by RunRecordDetailActivity as this fragment's tab name.
     */
    public static String getName() {
        return "run_detail";
    }

    private RDFContract.Presenter mPresenter;
    private RouteInfoEntity routeInfoEntity;

    private TextView tvDistance;
    private TextView tvDuration;
    private TextView tvSpeed;
    private TextView tvPace;
    private TextView tvConsumption;
    private TextView tvClimbing;
    private TextView tvSteps;
    private TextView tvFrequency;

    public RunDetailFragment(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because the load started in initData may deliver a
        // result that writes into these TextViews.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fg_run_detail, container, false);
        initView(root);
        initData();
        return root;
    }

    private void initData() {
        // A new presenter is created on each onCreateView, so a recreated view gets a presenter
        // bound to the current fragment instance.
        mPresenter = new RDFPresenter(getContext(), this);
        Bundle args = getArguments();
        if (args != null) {
            routeInfoEntity = (RouteInfoEntity) args.getSerializable("route_entity");
            // Runs only when arguments exist; if the bundle lacks route_entity, null is passed on
            // to the presenter. The returned Subscription is handed to the base class's subscribe.
            Subscription s = mPresenter.loadTrackRemote(routeInfoEntity);
            subscribe(s);
        }
    }

    private void initView(ViewGroup root) {
        tvDistance = (TextView) root.findViewById(R.id.tv_distance);
        tvDuration = (TextView) root.findViewById(R.id.tv_duration);
        tvSpeed = (TextView) root.findViewById(R.id.tv_speed);
        tvPace = (TextView) root.findViewById(R.id.tv_use_speed);
        tvConsumption = (TextView) root.findViewById(R.id.tv_consumption);
        tvClimbing = (TextView) root.findViewById(R.id.tv_height_sum);
        tvSteps = (TextView) root.findViewById(R.id.tv_steps);
        tvFrequency = (TextView) root.findViewById(R.id.tv_hertz);
    }

    @Override
    public void onLoadTrackInfoSuccess(TrackInfoResponse response) {
        // Any missing level of the response leaves all fields untouched instead of partly filling
        // them.
        if (response != null && response.data != null && response.data.summary != null) {
            TrackInfoResponse.Summary summary = response.data.summary;

            // Two decimals after conversion to km; a converted value of 3.456 is shown as 3.46.
            tvDistance.setText(String.format("%.02f", UnitConvertUtil.toKm(summary.totalDistance)));
            tvDuration.setText(FormatUtil.formatDuration(summary.totalTakeTime));
            tvSpeed.setText(String.format("%.02f", summary.speedPerHour));
            // averagePace is divided by 60 and shown with one decimal, e.g. 330 gives 5.5.
            tvPace.setText(String.format("%.1f", summary.averagePace/60.0F));
            tvConsumption.setText(summary.calorie + "");
            tvClimbing.setText(String.format("%.02f", summary.climbing));
            tvSteps.setText(summary.stepNum + "");
            tvFrequency.setText(String.format("%.1f", summary.stepFrequency));
        }
    }

    /**
     * Fills the same eight fields from the stored route; every null Number falls back to 0.
     */
    @Override
    public void onGetRouteInfo(RouteInfoEntity routeInfoEntity) {
        if (routeInfoEntity != null) {
            tvDistance.setText(String.format("%.02f", UnitConvertUtil.toKm(routeInfoEntity.getDistance())));
            tvDuration.setText(FormatUtil.formatDuration(routeInfoEntity.getDuration() == null ? 0L : routeInfoEntity.getDuration().intValue()));
            tvSpeed.setText(String.format("%.02f", UnitConvertUtil.toKm(routeInfoEntity.getAvg_speed() == null ? 0 : routeInfoEntity.getAvg_speed().intValue())));
            // Pace and speed use intValue, so fractions are dropped before conversion, e.g. 7.9
            // becomes 7.
            tvPace.setText(FormatUtil.formatPace(UnitConvertUtil.toKm(routeInfoEntity.getAvg_pace() == null ? 0 : routeInfoEntity.getAvg_pace().intValue())));
            tvConsumption.setText((routeInfoEntity.getCalorie() == null ? 0 : routeInfoEntity.getCalorie().intValue()) + "");
            // Climbing and step frequency use %d after intValue, so 12.7 is shown as 12.
            tvClimbing.setText(String.format("%d", routeInfoEntity.getClimbing() == null ? 0 : routeInfoEntity.getClimbing().intValue()));
            tvSteps.setText((routeInfoEntity.getStep_num() == null ? 0 : routeInfoEntity.getStep_num().intValue()) + "");
            tvFrequency.setText(String.format("%d", routeInfoEntity.getStep_feq() == null ? 0 : routeInfoEntity.getStep_feq().intValue()));
        }
    }
}
