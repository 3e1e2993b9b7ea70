/*
 * Lets the user pick a location from a fixed header entry or a list, and reports the choice over
 * the app bus. The incoming "current_location" extra decides which row shows a check mark. Tapping
 * the header or any row stores the choice, sends it as bus event 6 under the same extra key and
 * closes the screen. The list adapter reads LocationConstants.PROVINCES directly.
 */
package com.sytevel.orienteering.main.games;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.text.FontTextView;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;

import java.util.ArrayList;

/**
 * 选择活动地点
 */
public class ChooseLocationActivity extends BaseRxFragmentActivity implements TitleBarView.ActionListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private MyAdapter mAdapter;

    private TextView tvHeaderLoc;
    private TextView tvHeaderChecked;

    /**
     * Selected location; it starts from the intent extra and decides which list row shows its
     * check mark.
     */
    private String mCurrentLoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location);
        initView();
        initData();
    }


    private void initView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.view_title_bar_green));
        titleBarView.showIvRight(false);
        titleBarView.showIvRightLeft(false);
        titleBarView.setTitleText(getResources().getText(R.string.choose_provence));
        titleBarView.setActionListener(this);

        ViewGroup headerLayout = (ViewGroup) findViewById(R.id.rl_header);
        tvHeaderLoc = (TextView) headerLayout.findViewById(R.id.tv_loc);
        // The header text doubles as the value sent when the header is tapped, so changing it
        // changes what is reported.
        tvHeaderLoc.setText("全国");
        tvHeaderChecked = (TextView) headerLayout.findViewById(R.id.tv_checked);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocationSet(tvHeaderLoc.getText().toString());
            }
        });
        listView = (ListView) findViewById(R.id.lv_locs);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentLoc = intent.getStringExtra("current_location");
        }

        // The header is checked when no location was passed in or it equals the header text; for
        // example, an empty extra checks the header and no list row, since no row text equals an
        // empty or null value.
        if (TextUtils.isEmpty(mCurrentLoc) || mCurrentLoc.equals(tvHeaderLoc.getText().toString())) {
            tvHeaderChecked.setVisibility(View.VISIBLE);
        }

        // The adapter is set only after mCurrentLoc is read, so the first getView calls already
        // see it.
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onIvLeftClicked() {
        onBackPressed();
    }

    @Override
    public void onIvRightClicked() {

    }

    @Override
    public void onIvRightLeftClicked() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String loc = mAdapter.getItem(position);
        onLocationSet(loc);
    }

    /**
     * Sends the choice as bus event 6 under the same current_location key used for the incoming
     * extra, then closes this screen.
     */
    private void onLocationSet(String loc) {
        mCurrentLoc = loc;
        Bundle extra = new Bundle();
        extra.putString("current_location", mCurrentLoc);
        BusEvent eventToComm = new BusEvent(6, extra);
        ILibBisBusContract.Factory.getSingleInstance().send(eventToComm);
        finish();
    }

    class ViewHolder {
        TextView tvLoc;
        FontTextView tvChecked;
    }

    class MyAdapter extends BaseAdapter {
        /**
         * Row order and count follow LocationConstants.PROVINCES; item ids are just the positions.
         */
        private ArrayList<String> data = LocationConstants.PROVINCES;

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only when convertView is null, otherwise the cached holder is reused.
            if (view == null) {
                view = LayoutInflater.from(ChooseLocationActivity.this).inflate(R.layout.rl_loc_item, null);
                holder = new ViewHolder();
                holder.tvLoc = (TextView) view.findViewById(R.id.tv_loc);
                holder.tvChecked = (FontTextView) view.findViewById(R.id.tv_checked);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String loc = getItem(i);
            holder.tvLoc.setText(loc);
            // Visibility is set in both branches because a recycled row may still show the check
            // mark from an earlier location.
            if (loc.equals(mCurrentLoc)) {
                holder.tvChecked.setVisibility(View.VISIBLE);
            } else {
                holder.tvChecked.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
