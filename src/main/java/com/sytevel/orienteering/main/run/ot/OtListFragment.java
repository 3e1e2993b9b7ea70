/*
 * Shows a list of orienteering activities, or an empty-state layout with a link to the games
 * screen when nothing comes back. onCreateView inflates the layout, wires the list and the button,
 * then creates the presenter. onResume subscribes to the presenter's loadOtList, so the list
 * reloads each time the fragment resumes. The result arrives through the RunListContract.View
 * callback onLoadOtListSuccess, which switches between the empty layout and the list and hands the
 * rows to OtAdapter. Tapping a row opens the start screen with that ActItem passed under
 * "extra_act_item".
 */
package com.sytevel.orienteering.main.run.ot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.games.GamesFragment;
import com.sytevel.orienteering.main.home.records.ChannelItem;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.run.RunListContract;
import com.sytevel.orienteering.main.run.run.RunListPresenter;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定向活动列表
 */

public class OtListFragment extends BaseRxFragment implements RunListContract.View{
    private ListView lvSports = null;
    /**
     * Created when the field is initialised, so it already exists when initView attaches it to the
     * list.
     */
    private OtAdapter adapter = new OtAdapter();
    private ViewGroup llEmpty;
    private TextView tvCheckHotGames;

    /**
     * Assigned in initData during onCreateView; onResume uses it, which works because onCreateView
     * runs before onResume.
     */
    private RunListPresenter mPresenter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fg_sport, container,
                false);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initData() {
        mPresenter = new RunListPresenter(getActivity(), this);
    }

    private void initView(ViewGroup root) {
        lvSports = (ListView) root.findViewById(R.id.lv_sports);
        lvSports.setAdapter(adapter);
        lvSports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count turns the list position into an adapter index; a
                // header tap gives a negative index, getItem returns null for it, and the tap is
                // ignored.
                OtListResponse.ActItem item = adapter.getItem(position - lvSports.getHeaderViewsCount());
                if (item != null) {
                    IPageJumper.Factory.newInstance().putExtra("extra_act_item", item)
                            .gotoOtStart(getActivity());
                }
            }
        });

        llEmpty = (ViewGroup) root.findViewById(R.id.ll_empty);
        tvCheckHotGames = (TextView) root.findViewById(R.id.tv_check_hot_games);
        tvCheckHotGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the main screen on the games fragment, then finishes the hosting
                // activity so back navigation does not return to this list.
                IPageJumper.Factory.newInstance().putExtra("extra_fragment", GamesFragment.getName())
                        .gotoMain(getActivity());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing on every resume reloads the activity list whenever the fragment comes back
        // to the foreground; subscribe is inherited from BaseRxFragment.
        subscribe(mPresenter.loadOtList());
    }

    /**
     * The channel item is stored in the fragment arguments under "extra_channel", so it survives
     * when the system recreates the fragment.
     */
    public static Fragment newInstance(ChannelItem item) {
        OtListFragment f = new OtListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_channel", item);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onLoadOtListSuccess(OtListResponse response) {
        // A null at any level or an empty list shows the empty layout. Returning early leaves the
        // adapter's previous rows untouched; a later non-empty list shows the list again.
        if (response == null || response.data == null || response.data.actList == null || response.data.actList.isEmpty()) {
            llEmpty.setVisibility(View.VISIBLE);
            lvSports.setVisibility(View.GONE);
            return;
        }

        llEmpty.setVisibility(View.GONE);
        lvSports.setVisibility(View.VISIBLE);
        adapter.setData(response.data.actList);
        adapter.notifyDataSetChanged();
    }

    class OtAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list, so later changes to the caller's list do not alter the
         * rows shown.
         */
        private ArrayList<OtListResponse.ActItem> list = new ArrayList<>();

        /**
         * Clears the old rows and then copies the new ones, so the adapter holds only the latest
         * list. The argument must not be null; onLoadOtListSuccess checks this before calling.
         */
        public void setData(List<OtListResponse.ActItem> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public OtListResponse.ActItem getItem(int position) {
            // Returns null for any position outside 0 to size - 1, so callers such as the click
            // handler can pass unchecked indexes.
            if (position < 0 || position >= list.size()) {
                return null;
            }
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so an id is only valid until the next setData.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates the row and finds its views only once, caching them in the view's tag;
            // recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rl_run_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivPic = (NetworkImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvDes1 = (TextView) convertView.findViewById(R.id.tv_des1);
                viewHolder.tvDes2 = (TextView) convertView.findViewById(R.id.tv_des2);
                viewHolder.tvDes3 = (TextView) convertView.findViewById(R.id.tv_des3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OtListResponse.ActItem item = getItem(position);
            if (item != null) {
                ImageLoader imageLoader = ILibStorageContract.Factory.getSingleInstance()
                        .getImageCacheManager().getImageLoader();
                viewHolder.ivPic.setImageUrl(item.image, imageLoader);
                viewHolder.tvTitle.setText(item.name);
                // levelInfo may be null. Clearing the text stops a recycled row from showing the
                // level of the item it held before.
                if (item.levelInfo != null) {
                    viewHolder.tvDes1.setText(item.levelInfo.name);
                } else {
                    viewHolder.tvDes1.setText("");
                }
                // orderTime is read as milliseconds since the epoch and formatted as a date
                // string.
                viewHolder.tvDes3.setText(FormatUtil.formatSimpleDateString(new Date(item.orderTime)));
            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so getView does not call findViewById on recycled rows.
     */
    class ViewHolder {
        NetworkImageView ivPic;
        TextView tvTitle;
        TextView tvDes1;
        TextView tvDes2;
        TextView tvDes3;
    }
}
