/*
 * Shows the home screen: outdoor-run and orienteering totals from the server, plus a horizontal,
 * snapping card list. The list holds the user's unfinished events when a session exists, and
 * location-based hot events otherwise. HomePresenter does the loading and calls back into the
 * onLoad methods, and every returned Subscription is passed to the base class's subscribe.
 * initViews must run before initData, because loadGameList and the callbacks write to the views
 * found there. The "view more" tag and each card's filled item field record which list is showing,
 * and the click handlers branch on them.
 */
package com.sytevel.orienteering.main.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.games.GamesFragment;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.main.home.contract.HomeContract;
import com.sytevel.orienteering.main.home.contract.HomeRunInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;
import com.sytevel.orienteering.widget.list.ItemClickSupport;
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper;

import java.util.ArrayList;
import java.util.Date;

public class HomeFragment extends BaseRxFragment implements HomeContract.View, View.OnClickListener {

    // 登陆后新增: 最近参加
    // 登录前: 热门赛事
    private TextView tvViewMore;
    /**
     * Title above the card list; loadGameList and onLoadHotActivityInfo switch it between the
     * recently-attended and hot-events strings.
     */
    private TextView tvHomeHotSports;

    // 热门体育列表(是热门赛事, 还是登录后最近参加的赛事, 由登录状态决定)
    private RecyclerView lvHotSports;
    private HotSportsAdapter hotSportsAdapter;

    /**
     * Placeholder over the card list. It is shown when a load fails or hot events come back empty,
     * hidden once a non-empty list is bound, and tapping it reruns loadGameList.
     */
    private RelativeLayout rlEmpty;

    private RelativeLayout rlRunRecord;

    private RelativeLayout rlOtRecord;

    // 跑步记录
    private TextView tvRunTimeSum;
    private TextView tvRunDistanceSum;
    private TextView tvRunCount;

    // 定向越野记录
    private TextView tvOtTimeSum;
    private TextView tvOtDistanceSum;
    private TextView tvOtCount;
    private TextView tvOtSwipeCardCount;
    private TextView tvOtScoreSum;

    /**
     * Created in initData during onCreateView; onHiddenChanged and the click handlers assume it is
     * already set.
     */
    private HomeContract.Presenter mPresenter;

    public static String getName() {
        return "home";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_home, container, false);
        // Views must be bound first, because loadGameList inside initData immediately sets the
        // title text and the "view more" tag.
        initViews(view);
        initData();
        return view;
    }

    /**
     * Starts both loads: the run totals, and, through loadGameList, whichever card list fits the
     * current login state.
     */
    private void initData() {
        // MVP
        mPresenter = new HomePresenter(getActivity(), this);
        // 获取首页跑步相关的数据(网络)
        subscribe(mPresenter.loadHomeRunInfo());
        loadGameList();
    }

    /**
     * Fragments shown and hidden by a transaction get onHiddenChanged instead of a new
     * onCreateView. So both loads repeat each time the page becomes visible again, which picks up
     * a login or logout that happened in between.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 重新获取首页跑步相关的数据
            subscribe(mPresenter.loadHomeRunInfo());
            loadGameList();
        }
    }

    /**
     * Chooses the list by session: a non-empty session loads the user's events, while null or
     * empty loads hot events. The title and the tag 1 or 0 set here are what onClick later reads
     * to decide where "view more" leads.
     */
    private void loadGameList() {
        if (!TextUtils.isEmpty(SessionKeeper.getSession(getContext()))) {
            // 获取用户已经成功参加的活动
            String session = SessionKeeper.getSession(getContext());
            subscribe(mPresenter.loadMyActivityInfo(session));
            tvHomeHotSports.setText(R.string.home_recently_attended);
            tvViewMore.setTag(1);
        } else {
            // 获取热门活动
            subscribe(mPresenter.loadHotActivityInfo());
            tvHomeHotSports.setText(R.string.home_hot_sports);
            tvViewMore.setTag(0);
        }
    }

    private void initViews(View view) {

        // Both record panels open the same record page, told apart by the record_type extra "Run"
        // or "Ot"; without a session they send the user to login instead.
        rlRunRecord = view.findViewById(R.id.rl_run_record);
        rlRunRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SessionKeeper.isSessionExist(getActivity())) {
                    IPageJumper.Factory.newInstance().putExtra("record_type", "Run").gotoRunRecord(getActivity());
                } else {
                    IPageJumper.Factory.newInstance().gotoLogin(getActivity());
                }
            }
        });

        rlOtRecord = view.findViewById(R.id.rl_ot_record);
        rlOtRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SessionKeeper.isSessionExist(getActivity())) {
                    IPageJumper.Factory.newInstance().putExtra("record_type", "Ot").gotoRunRecord(getActivity());
                } else {
                    IPageJumper.Factory.newInstance().gotoLogin(getActivity());
                }
            }
        });

        lvHotSports = view.findViewById(R.id.lv_home_hot_sports);
        // A horizontal layout with a start-gravity pager snap helper, so each fling settles with
        // one card aligned to the start edge.
        lvHotSports.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        GravityPagerSnapHelper snapHelper = new GravityPagerSnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(lvHotSports);
        hotSportsAdapter = new HotSportsAdapter();
        lvHotSports.setAdapter(hotSportsAdapter);
        ItemClickSupport.addTo(lvHotSports).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // getItem returns null for positions outside the current list, so a click that
                // races a data change is ignored.
                ActivityItem activityItem = hotSportsAdapter.getItem(position);

                if (activityItem == null) {
                    return;
                }

                // 热门活动
                if (activityItem.actItem != null) {
                    // A hot event opens its detail page, while a user's own event goes straight to
                    // the orienteering start page. The two pages receive different item classes
                    // under the same extra key.
                    IPageJumper.Factory.newInstance().putExtra("extra_act_item", activityItem.actItem).gotoGameDetail(getActivity());
                } else if (activityItem.myActItem != null) {
                    IPageJumper.Factory.newInstance().putExtra("extra_act_item", activityItem.myActItem).gotoOtStart(getActivity());
                }

            }
        });

        // 跑步数据
        tvRunTimeSum = view.findViewById(R.id.tv_home_run_time_sum_value);
        tvRunDistanceSum = view.findViewById(R.id.tv_home_run_distance_sum_value);
        tvRunCount = view.findViewById(R.id.tv_home_run_count_value);

        // 定向数据
        tvOtTimeSum = view.findViewById(R.id.tv_home_ot_time_sum_value);
        tvOtDistanceSum = view.findViewById(R.id.tv_home_ot_distance_sum_value);
        tvOtCount = view.findViewById(R.id.tv_home_ot_count_value);
        tvOtSwipeCardCount = view.findViewById(R.id.tv_home_ot_swipe_card_count_value);
        tvOtScoreSum = view.findViewById(R.id.tv_home_ot_points_sum_value);

        tvHomeHotSports = view.findViewById(R.id.tv_home_hot_sports);
        tvViewMore = view.findViewById(R.id.tv_view_more);
        tvViewMore.setOnClickListener(this);

        // 空布局
        rlEmpty = view.findViewById(R.id.rl_empty);
        rlEmpty.setOnClickListener(this);
    }

    /**
     * 加载首页:跑步信息
     */
    @Override
    public void onLoadHomeRunInfo(HomeRunInfoResponse response) {
        // When the response or its data is null nothing changes, so the previous totals stay on
        // screen.
        if (response == null || response.data == null) {
            return;
        }

        // 设置户外跑步数据
        HomeRunInfoResponse.RunInfo outdoor = response.data.outdoorRunInfo;
        // Each block is filled only when its part of the response is present; a missing block
        // keeps the values already shown.
        if (outdoor != null) {
            tvRunTimeSum.setText(FormatUtil.formatDuration(outdoor.totalTakeTime));
            // Distance is divided by 1000 and shown with two decimals, for example 1500 becomes
            // "1.50".
            tvRunDistanceSum.setText(String.format("%.02f", outdoor.totalDistance / 1000.0f));
            tvRunCount.setText(outdoor.totalNum + "");
        }

        // 设置定向相关数据
        HomeRunInfoResponse.RunInfo ot = response.data.orienteerRunInfo;
        if (ot != null) {
            // Uses the same duration and distance formatting as the run block, and additionally
            // shows the checkpoint count and the score total.
            tvOtTimeSum.setText(FormatUtil.formatDuration(ot.totalTakeTime));
            tvOtDistanceSum.setText(String.format("%.02f", ot.totalDistance / 1000.0f));
            tvOtCount.setText(ot.totalNum + "");
            tvOtSwipeCardCount.setText(ot.totalCheckPointNum + "");
            tvOtScoreSum.setText(ot.totalScore + "");
        }
    }

    /**
     * 加载首页: 热门活动
     */
    @Override
    public void onLoadHotActivityInfo(ActListResponse response) {
        // A missing or empty list shows the placeholder but leaves the adapter's previous cards in
        // place.
        if (response == null || response.data == null || response.data.actList == null || response.data.actList.isEmpty()) {
            rlEmpty.setVisibility(View.VISIBLE);
            return;
        }
        // 设置标题
        tvHomeHotSports.setText(R.string.home_hot_sports);
        // Title and tag are reset here because this method also runs as the fallback from
        // onLoadMyActivityInfo. By then loadGameList has already set the recently-attended title
        // and tag 1.
        tvViewMore.setTag(0);
        // 设置内容列表
        ArrayList<ActivityItem> items = new ArrayList<>();

        // Each server item is wrapped with only actItem set, which makes getItemViewType choose
        // the hot-event card layout.
        for (ActListResponse.ActItem actItem : response.data.actList) {
            ActivityItem item = new ActivityItem();
            item.actItem = actItem;
            items.add(item);
        }
        // setData only swaps the list reference, so the notifyDataSetChanged call that follows is
        // what redraws the cards.
        hotSportsAdapter.setData(items);
        hotSportsAdapter.notifyDataSetChanged();

        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * 加载的是用户报名的赛事
     */
    @Override
    public void onLoadMyActivityInfo(OtListResponse response) {
        // An empty or missing result falls back to loading hot events. onLoadHotActivityInfo then
        // fixes the title and tag, and an error there shows the placeholder.
        if (response == null || response.data == null || response.data.actList == null || response.data.actList.isEmpty()) {
            // 如果用户没有未完结的赛事, 那么我们应该加载热门赛事
            subscribe(mPresenter.loadHotActivityInfo());
            return;
        }
        ArrayList<ActivityItem> items = new ArrayList<>();

        // Wrapping with only myActItem set makes getItemViewType choose the user-event layout.
        for (OtListResponse.ActItem actItem : response.data.actList) {
            ActivityItem item = new ActivityItem();
            item.myActItem = actItem;
            items.add(item);
        }
        hotSportsAdapter.setData(items);
        hotSportsAdapter.notifyDataSetChanged();

        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * Called by the presenter when either list request fails; only the placeholder changes, and
     * the cards underneath are kept.
     */
    @Override
    public void showGameListEmptyView() {
        rlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Holder for a hot-event card, which shows only the event image.
     */
    class ActViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView imageView;

        ActViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_sports);
        }
    }

    /**
     * Holder for a user-event card, showing the image, title, group, status text and order time.
     */
    class MyActViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView imageView;

        TextView tvTitle;
        TextView tvGroup;
        TextView tvStatus;
        TextView tvTime;

        public MyActViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_sports);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvGroup = itemView.findViewById(R.id.tv_group);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * 热门赛事的适配器
     */
    private class HotSportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View-type codes. An item with actItem set is type 0 and any other item is type 1, and
         * onCreateViewHolder inflates a different layout for each.
         */
        private int VIEW_TYPE_ACT = 0;

        private int VIEW_TYPE_MY_ACT = 1;

        /**
         * Null until the first setData; getItemCount and getItem treat null as an empty list.
         */
        private ArrayList<ActivityItem> data;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ACT) {
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fg_home_li_hot_sports, parent, false);
                return new ActViewHolder(convertView);
            } else {
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fg_home_li_my_act, parent, false);
                return new MyActViewHolder(convertView);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ActivityItem activityItem = getItem(position);
            if (activityItem == null) {
                return;
            }
            // The branch follows the holder class, which always matches the item because
            // getItemViewType and onCreateViewHolder decide on the same field.
            if (holder instanceof ActViewHolder) {
                // 显示热门比赛
                ActViewHolder viewHolder = (ActViewHolder) holder;
                viewHolder.imageView.setImageUrl(activityItem.actItem.image,
                        ILibStorageContract.Factory.getSingleInstance().getImageCacheManager().getImageLoader());
            } else {

                MyActViewHolder viewHolder = (MyActViewHolder) holder;
                viewHolder.imageView.setImageUrl(activityItem.myActItem.image,
                        ILibStorageContract.Factory.getSingleInstance().getImageCacheManager().getImageLoader());
                // orderTime is handed to java.util.Date, which reads it as milliseconds since the
                // epoch.
                viewHolder.tvTime.setText(FormatUtil.formatSimpleDateString(new Date(activityItem.myActItem.orderTime)));
                viewHolder.tvStatus.setText(getStatusResource(activityItem.myActItem.status));
                viewHolder.tvTitle.setText(activityItem.myActItem.name);

                // Group text shows the level info name when present and is cleared otherwise.
                if (activityItem.myActItem.levelInfo != null) {
                    viewHolder.tvGroup.setText(activityItem.myActItem.levelInfo.name);
                } else {
                    viewHolder.tvGroup.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            ActivityItem activityItem = getItem(position);

            // Worked cases: an item with actItem gives 0, an item with only myActItem gives 1, and
            // a position outside the list gives 0, the hot layout.
            return activityItem != null ? (activityItem.actItem != null ? VIEW_TYPE_ACT : VIEW_TYPE_MY_ACT) : VIEW_TYPE_ACT;
        }

        private ActivityItem getItem(int position) {

            // The range check makes out-of-range positions, including RecyclerView's -1
            // no-position value, return null instead of throwing.
            if (data != null && position >= 0 && position < data.size()) {
                return data.get(position);
            }
            return null;
        }

        /**
         * 用于设置数据
         */
        public void setData(ArrayList<ActivityItem> data) {
            // Keeps the caller's list object itself rather than copying it; both loaders pass a
            // freshly built list each time.
            this.data = data;
        }

        /**
         * Only codes 1, 4 and 5 have their own text; any other code, such as 0 or 2, shows the
         * unknown-status string.
         */
        private int getStatusResource(int status) {
            int resource;
            switch (status) {
                case 1:
                    resource = R.string.not_open;
                    break;
                case 4:
                    resource = R.string.runing;
                    break;
                case 5:
                    resource = R.string.game_finished;
                    break;
                default:
                    resource = R.string.unknow;
                    break;
            }
            return resource;
        }
    }


    /**
     * Wraps one card. Each loader sets exactly one of the two fields, and that field decides the
     * layout, the bound data and the click target.
     */
    class ActivityItem {

        public ActListResponse.ActItem actItem;

        public OtListResponse.ActItem myActItem;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_more:
                // Tag 1 (set when the user's list was requested) opens the full list of the user's
                // events. Any other Integer tag opens the main page on the games fragment, and a
                // missing tag does nothing.
                Object object = v.getTag();
                if (object != null && object instanceof Integer) {
                    if ((Integer) object == 1) {
                        // 跳转到用户最近参加的赛事列表
                        IPageJumper.Factory.newInstance().gotoOtList(getActivity());
                    } else {
                        // 热门赛事
                        IPageJumper.Factory.newInstance()
                                .putExtra("extra_fragment", GamesFragment.getName())
                                .gotoMain(getContext());
                    }
                }
                break;
            // Tapping the placeholder repeats the session check and the reload, which acts as the
            // retry path after an error.
            case R.id.rl_empty:
                // 重新加载数据
                loadGameList();
            default:
                break;
        }
    }

}
