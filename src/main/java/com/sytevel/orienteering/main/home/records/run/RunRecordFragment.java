/*
 * Shows one period (month, week or day) of run or OT records: a bar chart header, a totals header
 * and a record list. Records are loaded through the presenter. A BarData passed to
 * notifyBarDataUpdate fills the chart and selects its first bar. Each bar selection, whether by
 * default or by a user tap, refreshes the totals, the list and the period text from the maps held
 * in barData. After each list change the fragment posts bus event 9 or 10, so the host activity
 * can show or hide its sync bar. Tapping a record's sync alert opens a confirm dialog whose tag
 * carries that record for upload. A successful upload starts a fresh load.
 */
package com.sytevel.orienteering.main.home.records.run;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.main.home.records.ChannelItem;
import com.sytevel.orienteering.main.home.records.contract.RunRecordFragmentContract;
import com.sytevel.orienteering.main.home.records.entities.BarData;
import com.sytevel.orienteering.main.home.records.entities.SumData;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.charts.BarView;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;
import com.sytevel.orienteering.widget.text.FontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class RunRecordFragment extends BaseRxFragment
        implements RunRecordFragmentContract.View, BarView.ActionListener, ChoiceDialog.ActionListener {

    private ListView lvRunRecord = null;
    private BarView bvRunRecord = null;
    private TextView tvDurationSum, tvPeriod, tvPeriodUnit, tvDistanceSum, tvAvgSpeed, tvConsumpSum, tvCount;
    private TextView tvReachPointCount, tvScoreSum;
    private ChannelItem channelItem;
    private String mRecordType;
    private RunRecordAdapter adapter = new RunRecordAdapter();
    private BarData barData;
    private RunRecordFragmentContract.Presenter mPresenter;
    private ChoiceDialog mChoiceDialog;

    /**
     * Channel and record type travel as fragment arguments, so they survive re-creation.
     * onCreateView reads them back under the same keys.
     */
    public static Fragment newInstance(ChannelItem channelItem, String runType) {
        Lg.d("创建新Fragment: " + channelItem.getChannelName());
        RunRecordFragment runRecordFragment = new RunRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channelItem);
        args.putString("record_type", runType);
        runRecordFragment.setArguments(args);
        return runRecordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_run_record, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelItem = (ChannelItem) bundle.getSerializable("channel");
            mRecordType = bundle.getString("record_type");
        }
        // initView needs channelItem and mRecordType, so both are read from the arguments before
        // it runs. The presenter is created after the views exist.
        initView((ViewGroup) rootView);
        initData();
        return rootView;
    }

    private void initData() {
        //创建当前类型、当前Channel的数据Presenter
        mPresenter = new RunRecordFragmentPresenter(getContext(), this, channelItem, mRecordType);
        Subscription s = mPresenter.loadRunRecords();
        subscribe(s);
    }

    private void initView(ViewGroup rootView) {

        lvRunRecord = (ListView) rootView.findViewById(R.id.run_record_list_view);

        LinearLayout llBarView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ll_bar_view_run_record, null);
        bvRunRecord = (BarView) llBarView.findViewById(R.id.bv_run_record);
        bvRunRecord.setActionListener(this);

        // Two headers come before the records, the bar chart first and the totals view second. The
        // header count is therefore 2, and list positions are offset by it.
        lvRunRecord.addHeaderView(llBarView);

        RelativeLayout rlSumView;
        // The record type picks the totals layout. "Run" gets the pace and consumption fields, and
        // any other type gets reach-point count and score. Fields shared by both layouts are
        // looked up afterwards by common ids.
        if ("Run".equals(mRecordType)) {
            rlSumView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rl_sum_view_run_record, null);
            tvAvgSpeed = (TextView) rlSumView.findViewById(R.id.tv_average_pace_value);
            tvConsumpSum = (TextView) rlSumView.findViewById(R.id.tv_consumption_sum_value);
        } else {
            rlSumView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rl_sum_view_ot_record, null);
            tvReachPointCount = (TextView) rlSumView.findViewById(R.id.tv_reach_point_count_value);
            tvScoreSum = (TextView) rlSumView.findViewById(R.id.tv_score_sum_value);
        }
        lvRunRecord.addHeaderView(rlSumView);
        tvPeriod = (TextView) rlSumView.findViewById(R.id.tv_period);
        tvPeriodUnit = (TextView) rlSumView.findViewById(R.id.tv_period_unit);
        tvDistanceSum = (TextView) rlSumView.findViewById(R.id.tv_distance_sum);
        tvDurationSum = (TextView) rlSumView.findViewById(R.id.tv_duration_sum_value);
        tvCount = (TextView) rlSumView.findViewById(R.id.tv_count_value);
        adapter = new RunRecordAdapter();
        lvRunRecord.setAdapter(adapter);

        lvRunRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions include the headers. With two headers, a tap at position 2 maps to
                // record 0, and taps on the headers themselves are ignored.
                int headCount = lvRunRecord.getHeaderViewsCount();  //头部的数量
                if (position >= headCount) {
                    RouteInfoEntity routeInfo = adapter.getItem(position - headCount);
                    IPageJumper.Factory.newInstance()
                            .putExtra("route_entity", routeInfo)
                            .gotoRunRecordDetail(getActivity());
                }
            }
        });

        //设置周期类型的文本
        if ("月".equals(channelItem.channelName)) {
            tvPeriodUnit.setText(R.string.month_sum);
        } else if ("周".equals(channelItem.channelName)) {
            tvPeriodUnit.setText(R.string.week_sum);
        } else {
            tvPeriodUnit.setText(R.string.day_sum);
        }
    }

    /**
     * Replaces the list contents first, then reports the upload state on the bus.
     */
    public void updateRouteList(List<RouteInfoEntity> records) {
        adapter.setData(records);
        adapter.notifyDataSetChanged();

        //更新底部状态栏
        boolean isAllUploaded = true;
        for (RouteInfoEntity oneRoute : records) {
            if (!"1".equals(oneRoute.getHas_upload())) {
                isAllUploaded = false;
                break;
            }
        }
        ILibBisBusContract singleInstance = ILibBisBusContract.Factory.getSingleInstance();
        // Event 10 hides the activity's sync bar and event 9 shows it.
        if (isAllUploaded) {
            singleInstance.send(BusEvent.Builder.newBuilder()
                    .setId(10).build());
        } else {
            singleInstance.send(BusEvent.Builder.newBuilder()
                    .setId(9)
                    .build());
        }
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void notifyBarDataUpdate(BarData barData) {
        if (barData == null) {
            return;
        }
        // Stored before the map checks so that later onBarSelected calls can look up sums and
        // records by key.
        this.barData = barData;
        //更新柱状图
        Map<String, Integer> barValues = barData.getBarValues();
        Map<String, List<RouteInfoEntity>> barEntities = barData.getBarEntities();
        Map<String, SumData> barSumDatas = barData.getBarSumDatas();
        Map<String, String> barTitles = barData.getBarTitles();
        // All four maps are needed. If any is missing, or there are no bar values, the chart keeps
        // what it showed before.
        if (barValues == null || barEntities == null || barSumDatas == null || barTitles == null) {
            return;
        }
        if (barValues.isEmpty()) {
            return;
        }
        // The first key in barValues' iteration order becomes the default selection.
        String keyDefaultSelected = null;
        for (Map.Entry<String, Integer> entry : barValues.entrySet()) {
            keyDefaultSelected = entry.getKey();
            break;
        }

        // Titles, values and keys come from three separate maps. Bar i, its title and its key
        // match only when the maps iterate the same keys in the same order.
        ArrayList<String> topTexts = new ArrayList<>();
        topTexts.addAll(barTitles.values());
        ArrayList<Integer> barValueList = new ArrayList<>();
        barValueList.addAll(barValues.values());
        bvRunRecord.setTopTextList(topTexts);
        bvRunRecord.setDataList(barValueList, barData.getMax());

        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(barTitles.keySet());
        bvRunRecord.setKeys(keys);

        // Selecting the default bar fills the totals and the list at once, with no user tap
        // needed.
        onBarSelected(keyDefaultSelected);
    }

    @Override
    public void showProgress(boolean show) {
        showCommonLoading(show);
    }

    /**
     * 上传跑步/OT路线信息成功
     */
    @Override
    public void onUploadRouteInfoSuccess(RouteInfoEntity record) { //重新加载记录并更新UI
        showCommonLoading(false);
        // Starts a fresh load through the presenter instead of updating the one uploaded record in
        // place.
        Subscription s = mPresenter.loadRunRecords();
        subscribe(s);
    }

    public void updateSumData(SumData sumData) {
        // When a key has no totals, the previous values stay on screen.
        if (sumData == null) {
            return;
        }
        // Total distance is shown with two decimals; for example 12.3456 becomes "12.35".
        tvDistanceSum.setText(String.format("%.02f", sumData.getTotalDistance()));
        tvDurationSum.setText(FormatUtil.formatDuration(sumData.getTotalDuration()));
        tvPeriod.setText(sumData.getPeriod());
        tvCount.setText(sumData.getCount() + "");
        if ("Run".equals(mRecordType)) {
            // Consumption is summed in kcal and shown as it is.
            tvConsumpSum.setText(sumData.getTotalConsumption() + "");
            tvAvgSpeed.setText(FormatUtil.formatPace(sumData.getAveragePace()));
        } else {
            tvReachPointCount.setText(sumData.getReachPointCount() + "");
            tvScoreSum.setText(sumData.getScoreSum()+"");
        }
    }

    @Override
    public void onBarSelected(String key) {
        // Ignores a selection that arrives before any chart data has been stored.
        if (barData == null || barData.getBarSumDatas() == null || barData.getBarEntities() == null) {
            return;
        }
        // Order matters here. Totals come first, then the list, which also sends the bus event.
        // Last, the bar's title replaces the period text that updateSumData just wrote.
        updateSumData(barData.getBarSumDatas().get(key));
        updateRouteList(barData.getBarEntities().get(key));
        tvPeriod.setText(barData.getBarTitles().get(key));
    }

    @Override
    public void onBtn1Clicked(ChoiceDialog dialog) {//上传记录
        // The tag is the record set by itemOnClickListener. The instanceof check also rules out
        // null.
        Object entity = dialog.getTag();
        if (entity != null && entity instanceof RouteInfoEntity) {
            RouteInfoEntity recordEntity = (RouteInfoEntity) entity;
            Subscription s = mPresenter.uploadRouteInfo(recordEntity);
            subscribe(s);
        }
    }

    /**
     * Cancel needs no action here.
     */
    @Override
    public void onBtn0Clicked(ChoiceDialog dialog) {

    }

    class RunRecordAdapter extends BaseAdapter {
        ArrayList<RouteInfoEntity> records = new ArrayList<>();

        /**
         * Copies the items into the adapter's own list. Later changes to the caller's list do not
         * affect the rows until setData is called again.
         */
        public void setData(List<RouteInfoEntity> records) {
            this.records.clear();
            this.records.addAll(records);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public RouteInfoEntity getItem(int position) {
            // Out-of-range positions return null, and getView then leaves that row unbound.
            if (position < 0 || position >= records.size()) {
                return null;
            }
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View rlItemView;
            // A recycled view already carries a ViewHolder for the same layout, because the record
            // type is fixed for each fragment. Only new views are inflated and have their children
            // looked up.
            if (convertView == null) {
                vh = new ViewHolder();
                if ("Run".equals(mRecordType)) {
                    rlItemView = LayoutInflater.from(getActivity()).inflate(R.layout.rl_run_record_item, null);
                    vh.tvTime = (TextView) rlItemView.findViewById(R.id.tv_time);
                    vh.tvDistance = (TextView) rlItemView.findViewById(R.id.tv_distance);
                    vh.tvDistanceUnit = (TextView) rlItemView.findViewById(R.id.tv_duration);
                    vh.tvDuration = (TextView) rlItemView.findViewById(R.id.tv_duration);
                    vh.ivSync = (FontTextView) rlItemView.findViewById(R.id.iv_sync_alert);
                    vh.ivSyncDone = (FontTextView) rlItemView.findViewById(R.id.iv_sync_done);
                } else {
                    rlItemView = LayoutInflater.from(getActivity()).inflate(R.layout.rl_ot_record_item, null);
                    vh.tvTime = (TextView) rlItemView.findViewById(R.id.tv_time);
                    vh.tvGameName = (TextView) rlItemView.findViewById(R.id.tv_game_name);
                    vh.tvRank = (TextView) rlItemView.findViewById(R.id.tv_rank);
                    vh.tvDistance = (TextView) rlItemView.findViewById(R.id.tv_distance);
                    vh.tvDuration = (TextView) rlItemView.findViewById(R.id.tv_duration);
                    vh.tvNumOfCheckPoints = (TextView) rlItemView.findViewById(R.id.tv_num_of_check_points);
                    vh.tvLocation = (TextView) rlItemView.findViewById(R.id.tv_location);
                    vh.tvGroup = (TextView) rlItemView.findViewById(R.id.tv_group);
                    vh.ivSync = (FontTextView) rlItemView.findViewById(R.id.iv_sync_alert);
                    vh.ivSyncDone = (FontTextView) rlItemView.findViewById(R.id.iv_sync_done);
                }
                rlItemView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                rlItemView = convertView;
            }
            RouteInfoEntity runEntity = getItem(position);
            if (runEntity != null) {
                if ("Run".equals(mRecordType)) {
                    vh.tvTime.setText(
                            FormatUtil.formatSimpleDateString(runEntity.getStart_time())
                    );
                    // Distance is divided by 1000 and shown with two decimals; for example 5234
                    // becomes "5.23".
                    vh.tvDistance.setText(
                            String.format("%.02f", runEntity.getDistance() / 1000f)
                    );
                    vh.tvDuration.setText(
                            FormatUtil.formatDuration(runEntity.getDuration().intValue())
                    );

                    // Exactly one of the two sync icons is visible. INVISIBLE keeps their space,
                    // so the row layout does not shift.
                    vh.ivSync.setVisibility(runEntity.isHasSync() ? View.INVISIBLE : View.VISIBLE);
                    vh.ivSyncDone.setVisibility(runEntity.isHasSync() ? View.VISIBLE : View.INVISIBLE);
                    // The record is stored on the alert icon's tag, so the shared listener knows
                    // which record to upload.
                    vh.ivSync.setTag(runEntity);
                    vh.ivSync.setOnClickListener(itemOnClickListener);
                } else {
                    vh.tvTime.setText(
                            FormatUtil.formatSimpleDateString(runEntity.getStart_time())
                    );
                    vh.tvGameName.setText(runEntity.getGame_name());
                    vh.tvRank.setText(runEntity.getRank());
                    vh.tvDistance.setText(
                            String.format("%.02f", runEntity.getDistance() / 1000f)
                    );
                    vh.tvDuration.setText(
                            FormatUtil.formatDuration(runEntity.getDuration().intValue())
                    );
                    vh.tvNumOfCheckPoints.setText(
                            runEntity.getCheck_num() + ""
                    );
                    vh.tvGroup.setText(runEntity.getGroup_name());
                    // OT rows use the same sync-icon and tag rules as Run rows.
                    vh.ivSync.setVisibility(runEntity.isHasSync() ? View.INVISIBLE : View.VISIBLE);
                    vh.ivSync.setTag(runEntity);
                    vh.ivSync.setOnClickListener(itemOnClickListener);
                    vh.ivSyncDone.setVisibility(runEntity.isHasSync() ? View.VISIBLE : View.INVISIBLE);
                    vh.tvLocation.setText(runEntity.getLoc_desc());
                }
            }

            return rlItemView;
        }
    }

    /**
     * One listener is shared by all rows. It reads the record from the tag of the clicked alert
     * icon.
     */
    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_sync_alert) {
                RouteInfoEntity entity = (RouteInfoEntity) v.getTag();
                if (entity != null) {
                    // Any dialog still open is dismissed first, so only one confirm dialog exists
                    // at a time.
                    if (mChoiceDialog != null) {
                        mChoiceDialog.dismiss();
                        mChoiceDialog = null;
                    }
                    // Button 1 confirms and leads to onBtn1Clicked, which uploads. Button 0
                    // cancels.
                    mChoiceDialog = ChoiceDialog.Builder.newBuilder()
                            .setMsg("上传本条记录？")
                            .setBtn1Text("确定")
                            .setBtn0Text("取消")
                            .setActionListener(RunRecordFragment.this)
                            .build(getActivity());
                    // The tag carries the record on to onBtn1Clicked.
                    mChoiceDialog.setTag(entity);
                    mChoiceDialog.show();
                }
            }
        }
    };

    /**
     * Caches a row's child views on the row's tag. Run rows fill time, distance, duration and the
     * sync icons. OT rows also fill game name, rank, check points, location and group.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvDistance;
        TextView tvDistanceUnit;
        TextView tvDuration;

        TextView tvGroup;
        TextView tvLocation;
        TextView tvNumOfCheckPoints;
        TextView tvRank;
        TextView tvGameName;

        FontTextView ivSync;
        FontTextView ivSyncDone;
    }
}
