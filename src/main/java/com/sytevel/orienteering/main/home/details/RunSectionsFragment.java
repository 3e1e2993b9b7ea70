/*
 * Shows a run's split statistics as a bar chart placed above a list, in one of two modes chosen by
 * the route's run type. onCreateView reads the route from the arguments, builds the views, then
 * asks the presenter for track data. For type "1", onLoadTrackInfoSuccess builds per-kilometre
 * pace bars and rows. For type "2" it only fills the pace summary and the titles, then issues a
 * second request whose reply, handled in onLoadSharedCheckPointInfo, builds per-check-point
 * distance bars. Both paths feed RunSection lists to the chart and to the adapter, and add six
 * scale labels to the vertical bar.
 */
package com.sytevel.orienteering.main.home.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.details.contract.GetShareRoutePointResponse;
import com.sytevel.orienteering.main.home.records.entities.RunSection;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.widget.charts.BarViewWithXY;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;
import com.sytevel.orienteering.widget.radio.RadioGroupPlus;
import com.sytevel.orienteering.widget.text.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 跑步各种信息（公里数，时长，配速，...）分段统计界面
 */
public class RunSectionsFragment extends BaseRxFragment implements RSFContract.View {

    /**
     * Created in initData; its results come back through onLoadTrackInfoSuccess and
     * onLoadSharedCheckPointInfo.
     */
    private RSFContract.Presenter mPresenter;

    private RouteInfoEntity routeInfoEntity; //路线详情信息，主要用于获取路线参数

    /**
     * Inflated from a separate layout and added as the list header, so the chart scrolls together
     * with the rows.
     */
    private BarViewWithXY bvRunSections = null;

    /**
     * Holds the y-axis scale labels; each successful load appends six TextViews to it.
     */
    private LinearLayout llVerticalBar;

    private ListView lvRunSections = null;
    /**
     * Created with the fragment so initView can attach it to the ListView before any data arrives.
     */
    private RunSectionsAdapter adapter = new RunSectionsAdapter();

    private TextView tvMaxPace;
    private TextView tvAveragePace;
    private TextView tvMinPace;

    /**
     * Column headings inside the header: type "1" sets them to km, duration and pace, type "2" to
     * check point, duration and distance.
     */
    private FontTextView tvTitle0;
    private FontTextView tvTitle1;
    private FontTextView tvTitle2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fg_run_sections, container, false);

        // The route must be read before initView, which uses its run type to pick the headings,
        // and before initData, which needs its route id.
        Bundle bundle = getArguments();
        if (bundle != null) routeInfoEntity = (RouteInfoEntity) bundle.getSerializable("route_entity");
        // Views are bound before initData so the presenter callbacks have views to write into.
        initView(root);
        initData();

        return root;
    }

    private void initData() {
        mPresenter = new RSFPresenter(getActivity(), this);

        // Without a route nothing is requested and the screen stays empty.
        if (routeInfoEntity != null) {
            subscribe(mPresenter.loadTrackInfo(routeInfoEntity.getRoute_id()));
        }
    }

    private void initView(ViewGroup rootView) {

        // Inflated without a parent because addHeaderView attaches it; the pace and title
        // TextViews live in this header, not in the root layout.
        ViewGroup barViewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.ll_bar_view_run_sections, null);
        bvRunSections = barViewGroup.findViewById(R.id.bv_run_sections);
        llVerticalBar = barViewGroup.findViewById(R.id.ll_vertical_bar);
        tvAveragePace = barViewGroup.findViewById(R.id.tv_average_pace);
        tvMaxPace = barViewGroup.findViewById(R.id.tv_max_pace);
        tvMinPace = barViewGroup.findViewById(R.id.tv_min_pace);

        tvTitle0 = barViewGroup.findViewById(R.id.tv_title_0);
        tvTitle1 = barViewGroup.findViewById(R.id.tv_title_1);
        tvTitle2 = barViewGroup.findViewById(R.id.tv_title_2);

        if (routeInfoEntity != null && "1".equals(routeInfoEntity.getRun_type())){
            tvTitle0.setText(getResources().getString(R.string.font_km));
            tvTitle1.setText(getResources().getString(R.string.font_duration));
            tvTitle2.setText(getResources().getString(R.string.font_pace));
        }

        lvRunSections = rootView.findViewById(R.id.lv_run_sections);
        // The header is added before setAdapter, as older Android versions require.
        lvRunSections.addHeaderView(barViewGroup);
        lvRunSections.setAdapter(adapter);

    }

    /**
     * Type "1" builds one RunSection per kilometre entry and tracks the largest pace for the chart
     * scale. Type "2" only sets the summary and headings here and leaves the rows to
     * onLoadSharedCheckPointInfo. Any other type, or a null route, does nothing.
     */
    @Override
    public void onLoadTrackInfoSuccess(MotionData motionData) {
        if (routeInfoEntity != null && "1".equals(routeInfoEntity.getRun_type())) {

            if (motionData != null && motionData.kmInfos != null) {
                ArrayList<RunSection> runSections = new ArrayList<>();
                ArrayList<String> bottomTListText = new ArrayList<>();
                float maxPace = 0;
                // A run with no kilometre entries gets a single section built from the overall
                // summary; its empty index name makes the adapter show "< 1 KM".
                if (motionData.kmInfos.isEmpty()) {
                    RunSection section = new RunSection();
                    runSections.add(section);
                    section.setDuration(FormatUtil.formatDuration(motionData.summary.totalTakeTime));
                    section.setIndexName("");
                    // Pace is total time over distance divided by 1000: 600 time over 2000
                    // distance gives 600 / 2 = 300. Zero distance yields 0 instead of a division
                    // by zero.
                    float pace = motionData.summary.totalDistance > 0
                            ? motionData.summary.totalTakeTime / (motionData.summary.totalDistance / 1000f)
                            : 0f;
                    maxPace = pace;
                    section.setValueDesc(FormatUtil.formatPace(pace));
                    // value 用作柱状图的高度
                    section.setValue(pace);
                    // The single bar gets the x label "1".
                    int index = 0;
                    bottomTListText.add("" + ++index);
                } else {
                    int index = 0;
                    for (MotionData.KilometerInfo info : motionData.kmInfos) {
                        RunSection section = new RunSection();
                        runSections.add(section);
                        section.setDuration(FormatUtil.formatDuration(info.duration));
                        // The pre-increment starts labels at 1, so the first entry reads "1 KM"
                        // with x label "1".
                        section.setIndexName((++index) + " KM");
                        bottomTListText.add("" + index);
                        section.setValueDesc(FormatUtil.formatPace(info.pace));
                        // value 用作柱状图的高度
                        section.setValue(info.pace);

                        // maxPace ends as the largest per-kilometre pace, which is the slowest
                        // kilometre and the tallest bar.
                        if (maxPace < info.pace) {
                            maxPace = info.pace;
                            Lg.d(String.format("最大配速修改为: %f", maxPace));
                        }
                    }
                }

                bvRunSections.setBottomTextList(bottomTListText);

                // The chart ceiling is 10% above the largest value: for maxPace 300 the top is
                // 330, so the tallest bar stops short of the top.
                bvRunSections.setDataList(runSections, maxPace * 1.1f);

                // Zero height with weight 1 gives each scale label an equal share of the vertical
                // bar.
                RadioGroupPlus.LayoutParams params = new RadioGroupPlus.LayoutParams(
                        RadioGroupPlus.LayoutParams.WRAP_CONTENT,
                        0, 1);
                // Six labels step down from the ceiling to 0 in fifths: for maxPace 300 they show
                // the formatted paces of 330, 264, 198, 132, 66 and 0.
                for (int i = 0; i <= 5; i++) {
                    String pace = FormatUtil.formatPace(maxPace * 1.1f / 5 * (5 - i));
                    TextView textView = new TextView(getContext());

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    textView.setTextColor(Color.WHITE);
                    textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

                    textView.setText(pace);

                    llVerticalBar.addView(textView, params);
                }

                // setData copies the list into the adapter, and notifyDataSetChanged then redraws
                // the rows.
                adapter.setData(runSections);
                adapter.notifyDataSetChanged();

                // A smaller pace value means faster running, so the "max pace" text shows
                // summary.minPace and the "min pace" text shows summary.maxPace.
                tvMaxPace.setText(getResources().getString(R.string.max_pace,
                        FormatUtil.formatPace(motionData.summary.minPace)));
                tvAveragePace.setText(getResources().getString(R.string.average_pace,
                        FormatUtil.formatPace(motionData.summary.averagePace)));
                tvMinPace.setText(getResources().getString(R.string.min_pace,
                        FormatUtil.formatPace(motionData.summary.maxPace)));

            }
        } else if (routeInfoEntity != null && "2".equals(routeInfoEntity.getRun_type())) {

            // checkPoints only gates this branch; the rows themselves come from the shared-route
            // reply.
            if (motionData != null && motionData.checkPoints != null) {
                tvMaxPace.setText(getResources().getString(R.string.max_pace,
                        FormatUtil.formatPace(motionData.summary.minPace)));
                tvAveragePace.setText(getResources().getString(R.string.average_pace,
                        FormatUtil.formatPace(motionData.summary.averagePace)));
                tvMinPace.setText(getResources().getString(R.string.min_pace,
                        FormatUtil.formatPace(motionData.summary.maxPace)));

                tvTitle0.setText(R.string.font_check_point);
                tvTitle1.setText(R.string.font_duration);
                tvTitle2.setText(R.string.font_distance);

                // 获取分享路线的点信息，以显示点序号
                if (!TextUtils.isEmpty(routeInfoEntity.getShare_num())) {
                    subscribe(mPresenter.loadSharedCheckPointInfo(routeInfoEntity.getShare_num()));
                }
            }
        }

    }

    /**
     * Builds one section per returned point from its time and distance, then adds a start row for
     * the list only, so the chart gets the points without it. Nothing happens unless the reply is
     * OK and carries a point list.
     */
    @Override
    public void onLoadSharedCheckPointInfo(GetShareRoutePointResponse pointResponse) {
        if (pointResponse != null && pointResponse.isOK()
                && pointResponse.data != null && pointResponse.data.points != null) {

            ArrayList<String> numListText = new ArrayList<>();
            ArrayList<RunSection> runSections = new ArrayList<>();

            // 获取所有点的信息
            float maxDistance = 0;

            int index = 0;
            for (GetShareRoutePointResponse.Point point : pointResponse.data.points) {
                RunSection section = new RunSection();
                section.setIndexName(point.pointNumber);
                section.setDuration(FormatUtil.formatDuration(point.takeTime));
                // Non-positive distances are shown and charted as 0 metres, and the text truncates
                // to whole metres, so 123.7 becomes "123米".
                if (point.distance > 0) {
                    section.setValueDesc(((int) point.distance) + "米");
                    section.setValue(point.distance);
                } else {
                    section.setValueDesc("0米");
                    section.setValue(0f);
                }
                runSections.add(section);
                // maxDistance stays 0 if no point has a positive distance, which gives a zero
                // chart ceiling and all scale labels 0.
                if (point.distance > maxDistance) {
                    maxDistance = point.distance;
                }
                index++;
                numListText.add("" + index);
            }

            // The last point's number is replaced by the finish label.
            if (runSections.size() > 0) runSections.get(runSections.size()-1).setIndexName("终点");

            // A zero-time, zero-distance start row goes first, so the list reads start, points,
            // finish.
            RunSection section = new RunSection();
            section.setIndexName("起点");
            section.setDuration(FormatUtil.formatDuration(0L));
            section.setValueDesc(0 + "米");
            runSections.add(0, section);

            // setData copies the sections, so removing the start row afterwards keeps it in the
            // list but drops it from the chart data, which then matches numListText one to one.
            adapter.setData(runSections);
            adapter.notifyDataSetChanged();

            runSections.remove(0);

            bvRunSections.setBottomTextList(numListText);

            bvRunSections.setDataList(runSections, maxDistance * 1.1f);

            RadioGroupPlus.LayoutParams params = new RadioGroupPlus.LayoutParams(
                    RadioGroupPlus.LayoutParams.WRAP_CONTENT,
                    0, 1);
            for (int i = 0; i <= 5; i++) {
                // Labels are whole numbers: for maxDistance 500 the ceiling is 550, and they read
                // 550, 440, 330, 220, 110, 0.
                String distance = "" + (int) (maxDistance * 1.1f / 5 * (5 - i));
                TextView textView = new TextView(getContext());

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

                textView.setText(distance);

                llVerticalBar.addView(textView, params);
            }
        }
    }

    private void showPoints(List<GetShareRoutePointResponse.Point> points) {
    }

    public static String getName() {
        return "run_sections";
    }

    /**
     * Supplies the list rows; the chart header is not one of its items.
     */
    class RunSectionsAdapter extends BaseAdapter {

        private ArrayList<RunSection> sections = new ArrayList<>();

        /**
         * Copies the caller's list instead of keeping it, so later changes to that list reach the
         * rows only through another setData call.
         */
        public void setData(ArrayList<RunSection> sections) {
            this.sections.clear();
            this.sections.addAll(sections);
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public RunSection getItem(int position) {
            // Out-of-range positions return null, which getView turns into a row left unfilled.
            if (position >= 0 && position < sections.size()) {
                return sections.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its TextViews in the tag, so findViewById runs only when a row
            // view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ll_run_section_item, null);

                holder = new ViewHolder();

                holder.tvKMDuration = convertView.findViewById(R.id.tv_km_duration);
                holder.tvKMIndex = convertView.findViewById(R.id.tv_km_index);
                holder.tvKMUseSpeed = convertView.findViewById(R.id.tv_km_use_speed);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RunSection section = getItem(position);

            if (section != null) {
                holder.tvKMDuration.setText(section.getDuration());
                if ("1".equals(routeInfoEntity.getRun_type())){
                    holder.tvKMUseSpeed.setText(section.getValueDesc());
                }else{
                    holder.tvKMUseSpeed.setText(section.getValueDesc());
                }
                // An empty index name, as set for a run with no kilometre entries, is shown as "<
                // 1 KM".
                if (TextUtils.isEmpty(section.getIndexName())) holder.tvKMIndex.setText("< 1 KM");
                else holder.tvKMIndex.setText(section.getIndexName());
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvKMIndex;
            TextView tvKMDuration;
            TextView tvKMUseSpeed;
        }


    }
}
