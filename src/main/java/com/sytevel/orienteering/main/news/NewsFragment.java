/*
 * Shows a paged list of news items under a title bar, and opens a tapped item's url through the
 * page jumper. On creation it builds the views, then creates a NewsPresenter and subscribes to its
 * first load. Later loads are started by scrolling to the bottom or by tapping the error panel.
 * Each successful load replaces the adapter's rows with the presenter's growing list, and a
 * failure while nothing is loaded reveals the error panel.
 */
package com.sytevel.orienteering.main.news;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.news.model.NewsResponse;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 新闻碎片
 */

public class NewsFragment extends BaseRxFragment implements NewsContract.View, View.OnClickListener {
    private TitleBarView titleBarView;
    private ListView lvNews;
    private NewsAdapter adapter;
    /**
     * The error panel. Every successful load hides it, showEmptyView shows it, and tapping it
     * retries the load.
     */
    private ViewGroup rlError;

    /**
     * Set in initData, after the listeners that read it are installed; those listeners only read
     * it when they fire, after onCreateView has returned.
     */
    private NewsContract.Presenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fg_news, container, false);
        // initView must run first, because the presenter's callbacks write to the adapter and
        // error panel it creates.
        initView(root);
        initData();
        return root;
    }

    private void initData() {
        mPresenter = new NewsPresenter(getContext(), this);
        // Starts the first page; with nothing loaded yet, the presenter asks for it with a null
        // last id.
        subscribe(mPresenter.loadNews());
    }

    private void initView(ViewGroup root) {
        titleBarView = (TitleBarView) root.findViewById(R.id.title_bar);
        // Hides the three title bar icons so that only the centered title shows.
        titleBarView.showIvLeft(false);
        titleBarView.showIvRightLeft(false);
        titleBarView.showIvRight(false);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getString(R.string.news));
        titleBarView.setTitleTextAlign(Gravity.CENTER);

        lvNews = (ListView) root.findViewById(R.id.lv_news);
        adapter = new NewsAdapter();
        lvNews.setAdapter(adapter);
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for positions outside the adapter's range, so such clicks
                // do nothing.
                NewsResponse.NewsItem newsItem = adapter.getItem(position);
                if (newsItem != null) {
                    // Passes the item's url under the key extra_url, then hands off to
                    // gotoCommonWebView.
                    IPageJumper.Factory.newInstance().putExtra("extra_url", newsItem.url)
                            .gotoCommonWebView(getActivity());
                }
            }
        });

        lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only in the idle state gives one check per scroll gesture rather than
                // one per onScroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling stops with the last row visible:
                    // with 10 rows, last visible position 9 + 1 == 10. Each such stop asks for
                    // the next page unless one is already on its way.
                    if (view.getLastVisiblePosition() + 1 == adapter.getCount()) {
                        // 滑动到底部了要加载下一页数据
                        subscribe(mPresenter.loadNews());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });

        rlError = (ViewGroup) root.findViewById(R.id.rl_error);
        // The fragment itself handles the retry tap; see onClick.
        rlError.setOnClickListener(this);
    }

    @Override
    public void notifyLoadNewsSuccess(List<NewsResponse.NewsItem> newsItemList) {
        // Hides the error panel in case an earlier failure showed it.
        rlError.setVisibility(View.GONE);
        // newsItemList is the presenter's whole accumulated list, so the adapter replaces its rows
        // rather than appending; after two full pages of 10 it receives all 20 items.
        adapter.setData(newsItemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyView() {
        // Only shows the panel; rows already in the list stay as they are.
        rlError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_error) {
            // Retries the load; if a request is already in flight, the presenter returns that one
            // instead of starting another.
            subscribe(mPresenter.loadNews());
        }
    }

    /**
     * Keeps its own list of item references, filled only through setData, and binds each row
     * through a recycled ViewHolder.
     */
    class NewsAdapter extends BaseAdapter {
        private ArrayList<NewsResponse.NewsItem> items;

        public NewsAdapter() {
            items = new ArrayList<>();
        }

        public void setData(List<NewsResponse.NewsItem> newsItemList) {
            // Clearing before copying means repeated calls never duplicate rows; only the elements
            // of the caller's list are kept, not the list itself.
            items.clear();
            items.addAll(newsItemList);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NewsResponse.NewsItem getItem(int position) {
            // The bounds check keeps out-of-range positions from throwing; callers treat null as
            // no item.
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just row positions, not the news ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates the row and looks up its child views only for a fresh row; recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rl_news_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivPic = (NetworkImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_news_type);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            NewsResponse.NewsItem newsItem = getItem(position);
            if (newsItem != null) {
                // Every row fetches its loader from the same single storage instance.
                ImageLoader imageLoader = ILibStorageContract.Factory.getSingleInstance().getImageCacheManager().getImageLoader();
                viewHolder.ivPic.setImageUrl(newsItem.image, imageLoader);
                // Elapsed time is the current time minus the item's time, formatted into the
                // time_diff string; if time is 60000 below currentTimeMillis, formatTimeDiff gets
                // 60000.
                viewHolder.tvTime.setText(getResources().getString(
                        R.string.time_diff, FormatUtil.formatTimeDiff(System.currentTimeMillis() - newsItem.time)));
                viewHolder.tvTitle.setText(newsItem.title);
                // Only the first tag is shown. A null or empty tags array clears tvType.
                if (newsItem.tags != null && newsItem.tags.length > 0) {
                    viewHolder.tvType.setText(newsItem.tags[0]);
                } else {
                    viewHolder.tvType.setText("");
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row.
         */
        class ViewHolder {
            NetworkImageView ivPic;
            TextView tvTitle;
            TextView tvType;
            TextView tvTime;
        }
    }

    /**
     * Fixed name string for this fragment, readable without an instance.
     */
    public static String getName() {
        return "news";
    }
}
