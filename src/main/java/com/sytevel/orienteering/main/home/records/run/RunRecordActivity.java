/*
 * Shows the run or OT record screen. The intent's record type picks the title. A ViewPager then
 * gets month, week and day tabs, and its adapter builds each page from a channel item and that
 * same type. A bus subscription listens for events 9 and 10, which the record fragments send after
 * checking upload state, and shows or hides a bottom status bar. Tapping that bar asks the
 * presenter to synchronize records. initView must run before initData, because initData writes to
 * the title bar, pager and tab views that initView looks up.
 */
package com.sytevel.orienteering.main.home.records.run;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.main.home.records.ChannelItem;
import com.sytevel.orienteering.main.home.records.contract.RunRecordContract;
import com.sytevel.orienteering.utils.StatusBarUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RunRecordActivity extends BaseRxFragmentActivity implements RunRecordContract.View, View.OnClickListener {

    private TitleBarView titleBarView = null;
    private TabLayout pageIndicator = null;
    private ViewPager viewPager = null;
    /**
     * Bottom sync bar. Its visibility follows bus events 9 and 10 received in registerBus, and a
     * tap on it starts synchronization in onClick.
     */
    private ViewGroup rlBottomStatus = null;
    private RunRecordContract.Presenter mPresenter;
    private RunRecordViewPagerAdapter runRecordViewPagerAdapter = null;
    private ArrayList<ChannelItem> channelItems = new ArrayList<>();
    private String mRecordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_record);
        initView();
        initData();
    }

    private void initData() {
        // The record_type extra must be present, because equals is called on it. "Run" selects the
        // run title and any other value selects the OT title. The same string goes to the adapter
        // and the presenter, so the pages and the sync use one type.
        mRecordType = getIntent().getStringExtra("record_type");
        if (mRecordType.equals("Run")) {
            titleBarView.setTitleText(getText(R.string.home_run_record));
        } else {
            titleBarView.setTitleText(getText(R.string.home_ot_record));
        }
        // Tab order is month, week, day, with ids "0" to "2". The fragment matches these exact
        // channel names to choose its sum-unit label, so changing them here changes its period
        // text.
        channelItems.add(new ChannelItem("0", "月"));
        channelItems.add(new ChannelItem("1", "周"));
        channelItems.add(new ChannelItem("2", "日"));
        runRecordViewPagerAdapter =
                new RunRecordViewPagerAdapter(getSupportFragmentManager(), channelItems, mRecordType);
        viewPager.setAdapter(runRecordViewPagerAdapter);
        pageIndicator.setupWithViewPager(viewPager);

        //创建当前记录类型的Presenter
        mPresenter = new RunRecordPresenter(this, this, mRecordType);

        Subscription s = registerBus();
        subscribe(s);
    }

    /**
     * Subscribes to the shared bus on the io scheduler and delivers on the main thread, so the
     * handler can touch views. Id 9 shows the bottom bar, id 10 hides it, and other ids are
     * ignored.
     */
    private Subscription registerBus() {
        return ILibBisBusContract.Factory
                .getSingleInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent busEvent) {
                        switch (busEvent.getId()) {
                            case 9:
                                rlBottomStatus.setVisibility(View.VISIBLE);
                                break;
                            case 10:
                                rlBottomStatus.setVisibility(View.GONE);
                                break;

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//防止异常结束订阅
                        // An error ends an Rx subscription, so the error callback registers a new
                        // one to keep listening. Each new subscription goes through subscribe, the
                        // same way the first one did.
                        Subscription s = registerBus();
                        subscribe(s);
                    }
                });
    }

    private void initView() {
        initTitleBar();
        pageIndicator = (TabLayout) findViewById(R.id.run_record_pager_indicator);
        viewPager = (ViewPager) findViewById(R.id.run_record_view_pager);
        rlBottomStatus = (ViewGroup) findViewById(R.id.rl_bottom_status);
        rlBottomStatus.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.run_record_title_view);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.view_title_bar_green));
        // Placeholder title; initData replaces it once the record type is read.
        titleBarView.setTitleText(getResources().getText(R.string.home_run_record));
        titleBarView.showIvRightLeft(false);
        titleBarView.showIvRight(false);
        titleBarView.setActionListener(new TitleBarView.ActionListener() {
            @Override
            public void onIvLeftClicked() {
                // The left icon acts as back. Both right icons are hidden above and their
                // callbacks do nothing.
                onBackPressed();
            }

            @Override
            public void onIvRightLeftClicked() {

            }

            @Override
            public void onIvRightClicked() {

            }
        });
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.parseColor("#00756b"));
    }

    @Override
    public void onClick(View v) {
        //点击底部状态栏，同步未同步的记录。
        if (v.getId() == R.id.rl_bottom_status) {
            // The presenter returns a subscription, which is handed to subscribe in the same way
            // as the bus subscription.
            Subscription s = mPresenter.synchronizeRunRecords();
            subscribe(s);
        }
    }

    @Override
    public void showProgress(boolean show) {
        showCommonLoading(show);
    }

}
