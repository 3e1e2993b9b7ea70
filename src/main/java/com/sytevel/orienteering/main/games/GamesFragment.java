/*
 * Shows a two-column grid of activities under a full-width featured banner. It fetches data
 * through GamesPresenter and renders the results when the presenter calls back through
 * GamesContract.View. On creation it works out the region to filter by, either at once or after
 * the location permission is granted, then asks for the banner and the first page. Paging uses a
 * cursor: mLastActId holds the id of the last loaded item and is sent with each next-page request,
 * while mPendingActId blocks a second request for the same cursor until an answer, an error or the
 * loading-finished callback arrives. Region changes arrive as bus events and restart the list from
 * an empty cursor.
 */
package com.sytevel.orienteering.main.games;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.PermissionUtils;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.games.contract.GamesContract;
import com.sytevel.orienteering.main.games.contract.TopActResponse;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;
import com.sytevel.orienteering.widget.list.ItemClickSupport;
import com.sytevel.orienteering.widget.titlebar.LocationTitleBar;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GamesFragment extends BaseRxFragment implements GamesContract.View,
        LocationTitleBar.ActionListener, View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private LocationTitleBar mTitleBarView = null;

    private RecyclerView lvHotGames = null;
    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RelativeLayout rlError = null;
    private LinearLayout llEmpty = null;
    private LinearLayout llError = null;
    private HotGamesAdapter adapter = new HotGamesAdapter();
    private GamesContract.Presenter mPresenter = null;
    /**
     * Id of the last item loaded so far, sent as the cursor for the next page; null means the next
     * answer replaces the list instead of extending it.
     */
    private String mLastActId = null;
    /**
     * Cursor of the page request still awaiting its answer, or null when none is pending.
     */
    private String mPendingActId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fg_games, container, false);
        initView(rootView);
        initData();

        return rootView;
    }

    private void initView(ViewGroup rootView) {
        mTitleBarView = (LocationTitleBar) rootView.findViewById(R.id.title_bar);
        mTitleBarView.setBackgroundColor(getContext().getResources().getColor(R.color.view_title_bar_green));
        mTitleBarView.setActionListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        lvHotGames = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        lvHotGames.setLayoutManager(
                new GridLayoutManager(getActivity(), 2)
        );
        lvHotGames.setAdapter(adapter);
        ItemClickSupport.addTo(lvHotGames)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        IPageJumper pageJumper = IPageJumper.Factory.newInstance();
                        // getItem returns null for the banner at position 0 and for any stale
                        // position, so those taps open nothing here.
                        ActListResponse.ActItem item = adapter.getItem(position);
                        if (item == null) {
                            return;
                        }
                        pageJumper.putExtra("extra_act_item", item).gotoGameDetail(getActivity());
                    }
                });
        lvHotGames.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only checks once scrolling has stopped, so a single fling leads to at most one
                // end-of-list check.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    int lastVisiblePosition = 0;
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof GridLayoutManager) {
                        GridLayoutManager lmng = (GridLayoutManager) lm;
                        lastVisiblePosition = lmng.findLastVisibleItemPosition();
                    }

                    // Turns the zero-based position into a count to compare with getItemCount,
                    // which includes the banner row: with the banner and 20 items the count is 21,
                    // and a last visible position of 20 becomes 21, which triggers the next page.
                    lastVisiblePosition++;

                    if (lastVisiblePosition == adapter.getItemCount()) {
                        // last item, load more
                        loadHotActList(mLastActId);
                    }
                }
            }
        });
        // Pull-to-refresh resets the cursor, while the pull-up gesture asks for the next page just
        // as reaching the end of the list does.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        rlError = (RelativeLayout) rootView.findViewById(R.id.rl_error);
        llError = (LinearLayout) rootView.findViewById(R.id.ll_error);
        llEmpty = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        llError.setOnClickListener(this);
        llEmpty.setOnClickListener(this);
    }

    private void initData() {
        mPresenter = new GamesPresenter(getContext(), this);
        // With permission already granted the data loads at once; otherwise loading waits for the
        // permission result and is skipped if permission is refused.
        if (PermissionUtils.hasLocationPermission(getActivity())) {
            loadLBSData();
        } else {
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            subscribe(
                    rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe(
                                    new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean aBoolean) {
                                            // Decides from the permission state read back through
                                            // PermissionUtils rather than from the emitted flag.
                                            if (PermissionUtils.hasLocationPermission(getActivity())) {
                                                // 授权通过
                                                ILibLocationContract.Factory.getInstance().init(getActivity());
                                                // The location library is started and asked for
                                                // updates before loadLBSData reads the current
                                                // location; if none is available yet, loadLBSData
                                                // leaves the title bar as it is and still loads the
                                                // lists.
                                                ILibLocationContract.Factory.getInstance().requestLowAccuracyLocationUpdate();
                                                loadLBSData();
                                            } else {
                                                // 授权失败
                                                ToastUtil.toast(getActivity(), "没有授权定位权限，请在设置中打开该授权");
                                            }

                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            Lg.e("授予定位权限异常", throwable);
                                        }
                                    }
                            )
            );
        }
        // The bus subscription is registered on every path, whatever the permission outcome.
        subscribe(registerBus());
    }

    /**
     * Maps the current province to an entry of LocationConstants.PROVINCES before showing it, then
     * asks for the banner and the page for mLastActId. The list query reads the region back from
     * the title bar, so the label has to be set first.
     */
    private void loadLBSData() {
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (location != null) {
            String locName = location.getProvince();
            // Names that are missing or shorter than two characters can't supply the two-character
            // prefix used below, so they fall back to the nationwide label.
            if (TextUtils.isEmpty(locName) || locName.length() < 2) {
                locName = "全国";
            } else {
                if (!LocationConstants.PROVINCES.contains(locName)) {
                    // A name not found word for word is matched on its first two characters
                    // against each known province, and the first entry containing them wins; with
                    // no match locName stays null and becomes the nationwide label below.
                    String currLocKey = locName.substring(0, 2);
                    locName = null;
                    for (String item : LocationConstants.PROVINCES) {
                        if (item.contains(currLocKey)) {
                            locName = item;
                            break;
                        }
                    }
                }
            }
            if (locName == null) {
                locName = "全国";
            }
            mTitleBarView.setCurrentLocation(locName);
        }
        subscribe(mPresenter.loadTopAct());
        loadHotActList(mLastActId);
    }

    private void loadHotActList(String lastId) {
        // Drops a repeat request for a cursor that is still pending, which can happen when both
        // the scroll listener and the load-more gesture fire at the end of the list. A null cursor
        // is never deduplicated, so first-page loads always go out.
        if (lastId != null && lastId.equals(mPendingActId)) {
            return;
        }
        mPendingActId = lastId;
        String locationStr = mTitleBarView.getCurrentLocation();
        if (TextUtils.isEmpty(locationStr)) {
            locationStr = "全国";
        }
        // The nationwide label and an empty label are both sent as an empty region string.
        if (locationStr.equals("全国")) {
            locationStr = "";
        }
        subscribe(mPresenter.loadHotActList(locationStr, lastId));
    }

    /**
     * Delivers bus events on the main thread because onRxBus changes views and the adapter. An
     * error ends an Rx subscription, so the error handler logs it and subscribes again to keep
     * receiving events.
     */
    Subscription registerBus() {
        return ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<BusEvent>() {
                            @Override
                            public void call(BusEvent busEvent) {
                                onRxBus(busEvent);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Lg.e("rxbus exception: ", throwable);
                                subscribe(registerBus());
                            }
                        });
    }

    private void onRxBus(BusEvent event) {
        switch (event.getId()) {
            // location changed
            case 6:
                Bundle bundle = event.getExtra();
                if (bundle != null) {
                    String currLoc = bundle.getString("current_location");
                    if (!TextUtils.isEmpty(currLoc)) {
                        mTitleBarView.setCurrentLocation(currLoc);
                        // Clears the list and resets the cursor before loading, so the first
                        // answer for the new region replaces the data rather than being appended
                        // to the old region's items; the banner stays.
                        adapter.setData(null);
                        adapter.notifyDataSetChanged();
                        mLastActId = null;
                        loadHotActList(mLastActId);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoadHotActivityInfo(ActListResponse actListResponse) {
        // Any answer ends the pending request, so the same cursor may be asked for again.
        mPendingActId = null;
        if (null != actListResponse && null != actListResponse.data
                && null != actListResponse.data.actList && !actListResponse.data.actList.isEmpty()) {
            // A null cursor marks a first page (startup, refresh, region change, or a retry before
            // any page loaded), so it replaces the list; later pages are appended.
            if (null == mLastActId) {
                adapter.setData(actListResponse.data.actList);
            } else {
                adapter.appendData(actListResponse.data.actList);
            }
            // The cursor moves to the id of the final item received; an empty page leaves it
            // unchanged.
            mLastActId = actListResponse.data.actList.get(actListResponse.data.actList.size() - 1).id;
            adapter.notifyDataSetChanged();
            hideEmptyView();
        } else {
            // getItemCount always includes the header row; a loaded header alone suppresses the
            // empty view.
            if (adapter.getItemCount() <= 1 && adapter.headerData == null) {
                showEmptyView();
            }
        }
    }

    private void hideEmptyView() {
        // Hides the whole overlay, which covers both the empty and the error views.
        rlError.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        // An error also clears the pending cursor, so the user can retry the same page.
        mPendingActId = null;
        rlError.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        rlError.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
    }

    @Override
    public void onLocClicked(String currentLocation) {
        // Passes the label shown in the title bar to the location chooser, not the currentLocation
        // argument.
        IPageJumper.Factory.newInstance().putExtra("current_location", mTitleBarView.getCurrentLocation())
                .gotoChooseLocation(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_empty:
            case R.id.ll_error:
                // Retry keeps mLastActId, so after a failed next-page load it asks for that page
                // again; it also fetches the banner again and works out the region again.
                loadLBSData();
                break;
        }
    }

    @Override
    public void onLoadTopAct(TopActResponse topActResponse) {
        // The banner is stored even when it is null or has no data; onBindViewHolder then leaves
        // the header row unbound.
        adapter.setHeaderData(topActResponse);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCommonLoading(boolean isShow) {
        // Only the finished state is handled: it releases the cursor guard and stops both the
        // refresh and load-more indicators, whichever gesture started the request.
        if (!isShow) {
            mPendingActId = null;
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor first makes the answer replace the list instead of being appended
        // to it.
        mLastActId = null;
        loadHotActList(mLastActId);
        subscribe(mPresenter.loadTopAct());
    }

    @Override
    public void onLoadMore() {
        loadHotActList(mLastActId);
    }

    /**
     * Extends HotGamesViewHolder so that onCreateViewHolder can declare one return type for both
     * rows; the banner views are looked up here.
     */
    private class TopActHolder extends HotGamesViewHolder {
        NetworkImageView ivTopGameBanner = null;
        TextView tvTopGameBannerDesc = null;

        public TopActHolder(View itemView) {
            super(itemView);
            ivTopGameBanner = (NetworkImageView) itemView.findViewById(R.id.iv_games_banner);
            tvTopGameBannerDesc = (TextView) itemView.findViewById(R.id.tv_games_banner_desc);
        }
    }

    class HotGamesViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView ivHotGame = null;
        TextView tvTitle = null;

        public HotGamesViewHolder(View itemView) {
            super(itemView);
            ivHotGame = (NetworkImageView) itemView.findViewById(R.id.iv_hot_game);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Backs the grid with one banner row at position 0 followed by the loaded items, so every list
     * index is the adapter position minus one.
     */
    class HotGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0; // header
        private static final int TYPE_GAME = 1; // game

        /**
         * Null until the first setData or appendData; after that the adapter keeps its own list.
         */
        private ArrayList<ActListResponse.ActItem> data = null;
        private TopActResponse headerData = null;

        @Override
        public HotGamesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new TopActHolder(LayoutInflater.from(getActivity()).inflate(R.layout.ll_lv_header_hot_games, parent, false));
            } else {
                return new HotGamesViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.ll_hot_game_item, parent, false));
            }
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager manager = (GridLayoutManager) lm;
                // Gives the banner row every grid column (two here) and each item one column, so
                // items pair up under a full-width banner.
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (recyclerView.getAdapter().getItemViewType(position) == TYPE_HEADER)
                                ? manager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header is bound only once the banner response has data. The response is stored
            // as the view's tag, so the click listener reads whichever banner the view shows at
            // that moment.
            if (getItemViewType(position) == TYPE_HEADER) {
                if (headerData != null && headerData.data != null) {
                    TopActHolder topActHolder = (TopActHolder) holder;
                    topActHolder.ivTopGameBanner.setImageUrl(headerData.data.image
                            , ILibStorageContract.Factory.getSingleInstance().getImageCacheManager().getImageLoader());
                    topActHolder.tvTopGameBannerDesc.setText(headerData.data.name);
                    topActHolder.ivTopGameBanner.setTag(headerData);
                    topActHolder.ivTopGameBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopActResponse topAct = (TopActResponse) v.getTag();
                            if (topAct != null && topAct.data != null) {
                                IPageJumper.Factory.newInstance()
                                        .putExtra("extra_act_item", topAct.data)
                                        .gotoGameDetail(getActivity());
                            }
                        }
                    });
                }
            } else {
                ActListResponse.ActItem item = getItem(position);
                // Items without an image are not bound at all, so their title isn't set either.
                if (item != null && item.image != null) {
                    HotGamesViewHolder hotGamesViewHolder = (HotGamesViewHolder) holder;
                    hotGamesViewHolder.ivHotGame.setImageUrl(item.image
                            , ILibStorageContract.Factory.getSingleInstance().getImageCacheManager().getImageLoader());
                    hotGamesViewHolder.tvTitle.setText(item.name);
                }
            }
        }

        // position 0 is the header, so list items start at position 1
        private ActListResponse.ActItem getItem(int position) {
            if (data != null && position - 1 >= 0 && position - 1 < data.size()) {
                return data.get(position - 1);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // Position 0 is always the header row, bound once header data is set.
            return 1 + (null == data ? 0 : data.size());
        }

        /**
         * Replaces the contents with a copy of the given list; null gives an empty list, and the
         * banner row is still counted.
         */
        public void setData(ArrayList<ActListResponse.ActItem> list) {
            data = new ArrayList<>();
            if (null != list) {
                data.addAll(list);
            }
        }

        public void setHeaderData(TopActResponse headerData) {
            this.headerData = headerData;
        }

        /**
         * Extends the current list, creating it if no page was set before; list must not be null,
         * since addAll would throw a NullPointerException.
         */
        public void appendData(ArrayList<ActListResponse.ActItem> list) {
            if (null == data) {
                data = new ArrayList<>();
            }
            data.addAll(list);
        }

        /**
         * Only position 0 is the banner, and it is reported even before banner data arrives, so an
         * empty header row always sits at the top.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_GAME;
        }
    }

    /**
     * Fixed name for this page, the same for every instance.
     */
    public static String getName() {
        return "games";
    }
}
