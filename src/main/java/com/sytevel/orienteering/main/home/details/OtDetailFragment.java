/*
 * Shows one run's detail figures. onCreateView binds the text views, then creates an RDFPresenter
 * and asks it for the remote track of the RouteInfoEntity passed under "route_entity". On success
 * the presenter calls onLoadTrackInfoSuccess with the server summary. On failure it calls
 * onGetRouteInfo with the same local entity. So the screen is filled from one of two sources,
 * which format their numbers differently. Both paths switch between a rank area and an
 * illegal-rank label.
 */
package com.sytevel.orienteering.main.home.details;

import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 运动记录详情界面
 */
public class OtDetailFragment extends BaseRxFragment implements RDFContract.View {
    private TextView tvDistance;
    private TextView tvDuration;
    private TextView tvSpeed;
    private TextView tvPace;
    private TextView tvConsumption;
    private TextView tvClimbing;
    private TextView tvSteps;
    private TextView tvFrequency;
    private TextView tvRank;
    private TextView tvNumOfCheckPoint;
    private TextView tvSocre;
    /**
     * Set from the arguments in initData; it stays null when no arguments are passed, and then
     * nothing is loaded.
     */
    private RouteInfoEntity routeInfoEntity;
    private RDFContract.Presenter mPresenter;
    /**
     * The rank container, and the label shown in its place when there is no valid rank.
     */
    private ViewGroup rlRankArea;
    private TextView tvIllegalRank;

    public OtDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Constant identifier string for this fragment.
     */
    public static String getName() {
        return "ot_detail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fg_ot_detail, container, false);
        // Views are bound before initData starts the load, so the presenter callbacks find the
        // fields already set.
        initView(rootView);
        initData();
        return rootView;
    }

    private void initData() {
        mPresenter = new RDFPresenter(getContext(), this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            routeInfoEntity = (RouteInfoEntity) arguments.getSerializable("route_entity");
            // The returned Subscription is handed to the base class's subscribe.
            subscribe(mPresenter.loadTrackRemote(routeInfoEntity));
        }
    }

    private void initView(ViewGroup rootView) {
        tvDistance = (TextView) rootView.findViewById(R.id.tv_distance);
        tvDuration = (TextView) rootView.findViewById(R.id.tv_duration);
        tvSpeed = (TextView) rootView.findViewById(R.id.tv_speed);
        tvPace = (TextView) rootView.findViewById(R.id.tv_use_speed);
        tvConsumption = (TextView) rootView.findViewById(R.id.tv_consumption);
        tvClimbing = (TextView) rootView.findViewById(R.id.tv_height_sum);
        tvSteps = (TextView) rootView.findViewById(R.id.tv_steps);
        tvFrequency = (TextView) rootView.findViewById(R.id.tv_hertz);
        tvRank = (TextView) rootView.findViewById(R.id.tv_rank);
        tvNumOfCheckPoint = (TextView) rootView.findViewById(R.id.tv_num_of_check_points);
        tvSocre = (TextView) rootView.findViewById(R.id.tv_score_value);
        rlRankArea = (ViewGroup) rootView.findViewById(R.id.rl_rank_area);
        tvIllegalRank = (TextView) rootView.findViewById(R.id.tv_illegal);
    }


    @Override
    public void onGetRouteInfo(RouteInfoEntity routeInfoEntity) {
        // Fallback path, used when the remote load fails.
        if(routeInfoEntity==null){
            return;
        }
        tvDistance.setText(String.format("%.02f",UnitConvertUtil.toKm(routeInfoEntity.getDistance())));
        // The boxed getters may return null; each such value is shown as 0 here.
        tvDuration.setText(FormatUtil.formatDuration((routeInfoEntity.getDuration() == null ? 0 : routeInfoEntity.getDuration())));
        // On this path speed and pace go through the same unit conversion as distance. The remote
        // path instead shows speedPerHour as is.
        tvSpeed.setText(String.format("%.02f",UnitConvertUtil.toKm((routeInfoEntity.getAvg_speed() == null ? 0 : routeInfoEntity.getAvg_speed()))));
        tvPace.setText(FormatUtil.formatPace(UnitConvertUtil.toKm((routeInfoEntity.getAvg_pace() == null ? 0 : routeInfoEntity.getAvg_pace()))));
        tvConsumption.setText((routeInfoEntity.getCalorie() == null ? 0 : routeInfoEntity.getCalorie()) + "");
        tvClimbing.setText(String.format("%d",(routeInfoEntity.getClimbing() == null ? 0 : routeInfoEntity.getClimbing())));
        tvSteps.setText((routeInfoEntity.getStep_num() == null ? 0 : routeInfoEntity.getStep_num()) + "");
        tvFrequency.setText(String.format("%d",(routeInfoEntity.getStep_feq() == null ? 0 : routeInfoEntity.getStep_feq())));
        // A non-empty rank string shows the rank area. Otherwise the area is made INVISIBLE, which
        // keeps its layout space, and the illegal label is shown.
        if(!TextUtils.isEmpty(routeInfoEntity.getRank())){
            rlRankArea.setVisibility(View.VISIBLE);
            tvIllegalRank.setVisibility(View.GONE);
            tvRank.setText(routeInfoEntity.getRank());
        }else{
            rlRankArea.setVisibility(View.INVISIBLE);
            tvIllegalRank.setVisibility(View.VISIBLE);
        }
        // Check points and score fall back to an empty string, not 0, when null.
        tvNumOfCheckPoint.setText(routeInfoEntity.getCheck_num()==null?"":routeInfoEntity.getCheck_num().toString());
        tvSocre.setText(routeInfoEntity.getScore()==null?"":routeInfoEntity.getScore().toString());
    }

    @Override
    public void onLoadTrackInfoSuccess(TrackInfoResponse response) {
        // If response, data or summary is missing, the views are left as they are.
        if (response == null || response.data == null || response.data.summary == null) {
            return;
        }
        TrackInfoResponse.Summary summary = response.data.summary;
        tvDistance.setText(String.format("%.02f",UnitConvertUtil.toKm((summary.totalDistance))));
        tvDuration.setText(FormatUtil.formatDuration(summary.totalTakeTime));
        tvSpeed.setText(String.format("%.02f",summary.speedPerHour));
        // averagePace is divided by 60 and shown to one decimal; for example, 330 shows as 5.5.
        tvPace.setText(String.format("%.1f",summary.averagePace / 60.0F));
        tvConsumption.setText(summary.calorie + "");
        // Climbing gets two decimals here, while the local path formats it as an integer.
        tvClimbing.setText(String.format("%.02f",summary.climbing));
        tvSteps.setText(summary.stepNum + "");
        tvFrequency.setText(String.format("%.1f",summary.stepFrequency));
        // Only a positive rank counts as valid. For example, rank 3 shows "3", while rank 0 hides
        // the area and shows the illegal label.
        if (summary.rank > 0) {
            rlRankArea.setVisibility(View.VISIBLE);
            tvIllegalRank.setVisibility(View.GONE);
            tvRank.setText(summary.rank + "");
        } else {
            rlRankArea.setVisibility(View.INVISIBLE);
            tvIllegalRank.setVisibility(View.VISIBLE);
        }
        tvNumOfCheckPoint.setText(summary.checkPointNum + "");
        tvSocre.setText(summary.score + "");
    }
}
