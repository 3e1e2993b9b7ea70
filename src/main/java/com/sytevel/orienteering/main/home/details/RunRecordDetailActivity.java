/*
 * Screen for one recorded run that hosts three bottom tabs: track, details and sections. The
 * RouteInfoEntity from the Intent is required; without it the activity finishes before any view is
 * set up. Every tab gets the same argument Bundle holding that entity, and the details tab shows
 * RunDetailFragment or OtDetailFragment depending on the run type. The right title-bar icon starts
 * sharing, either directly through the presenter for a synced record or after a dialog that offers
 * upload-and-share, and a share popup opens when onLoadShareInfo receives data.
 */
package com.sytevel.orienteering.main.home.details;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.main.home.details.contract.RunRecordDetailContract;
import com.sytevel.orienteering.main.home.details.contract.RunRecordDetailPresenter;
import com.sytevel.orienteering.main.home.details.contract.ShareInfoResponse;
import com.sytevel.orienteering.main.mine.wx.ShareEntity;
import com.sytevel.orienteering.share.ShareUtil;
import com.sytevel.orienteering.utils.StatusBarUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.tab.MainBottomLayout;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;

import rx.Subscription;

/**
 * 主要用于放三个 Fragment -- 轨迹、详情和路段
 */
public class RunRecordDetailActivity extends BaseRxFragmentActivity implements MainBottomLayout.TabListener, RunRecordDetailContract.View, TitleBarView.ActionListener{
    private TitleBarView titleBarView = null;
    private MainBottomLayout mainBottomLayout;
    private MainBottomLayout.Tab<? extends Fragment> runTrack;
    private MainBottomLayout.Tab<? extends Fragment> runDetail;
    private MainBottomLayout.Tab<? extends Fragment> runSections;
    /**
     * Optional Intent extra that picks the first tab shown; only the OtDetailFragment name changes
     * the default.
     */
    private String initialFragmentName;

    private RunRecordDetailContract.Presenter mPresenter;

    private RouteInfoEntity routeInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_record_detail);

        Intent intent = getIntent();
        if (intent != null) {
            routeInfoEntity = (RouteInfoEntity) intent.getSerializableExtra("route_entity");
            initialFragmentName = intent.getStringExtra("extra_fragment");   // 初始显示哪一个 fragment
        }

        // Returning right after finish is needed because initViews reads the entity's start time
        // and would otherwise dereference null.
        if (routeInfoEntity == null) {
            Lg.d("参数错误");
            finish();
            return;
        }

        initViews();
        initData();
    }

    private void initData() {
        // Created after the views, so it exists before the title-bar listener set in initViews can
        // call it.
        mPresenter = new RunRecordDetailPresenter(this, this);
    }

    private void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.view_title_bar_green));
        titleBarView.setTitleText(FormatUtil.formatSimpleDateString(routeInfoEntity.getStart_time()));
        titleBarView.setIvRightIcon('\ue9b0');
        titleBarView.setIvRightLeftIcon('\ue9b1');
        // The second right icon is set but hidden, and its click handler is empty.
        titleBarView.showIvRightLeft(false);
        titleBarView.setActionListener(this);

        initTabs();
    }

    private void initTabs() {
        mainBottomLayout = (MainBottomLayout) findViewById(R.id.main_bottom_container);
        Bundle args = new Bundle();
        args.putSerializable("route_entity", routeInfoEntity);
        // Tabs are added in order track, details, sections, so indices 0, 1 and 2 map to them in
        // that order.
        int indexSelected = 0;

        // 轨迹
        MainBottomLayout.Builder trackBuilder = new MainBottomLayout.Builder(R.layout.tab_item_run_track, false);
        runTrack = new MainBottomLayout.Tab<>(this, getContentId(), RunTrackFragment.getName(), RunTrackFragment.class, args, trackBuilder, this);
        mainBottomLayout.addTab(this, runTrack);

        // 详情
        MainBottomLayout.Builder detailBuilder = new MainBottomLayout.Builder(R.layout.tab_item_run_detail, false);
        // Run type "1" selects RunDetailFragment; any other value, including null, selects
        // OtDetailFragment.
        if ("1".equals(routeInfoEntity.getRun_type())) {
            runDetail = new MainBottomLayout.Tab<>(this, getContentId(), RunDetailFragment.getName(), RunDetailFragment.class, args, detailBuilder, this);
        }else{
            runDetail = new MainBottomLayout.Tab<>(this, getContentId(), OtDetailFragment.getName(), OtDetailFragment.class, args, detailBuilder, this);
        }
        mainBottomLayout.addTab(this, runDetail);

        // 路段
        MainBottomLayout.Builder sectionsBuilder = new MainBottomLayout.Builder(R.layout.tab_item_run_sections, false);
        runSections = new MainBottomLayout.Tab<>(this, getContentId(), RunSectionsFragment.getName(), RunSectionsFragment.class, args, sectionsBuilder, this);
        mainBottomLayout.addTab(this, runSections);

        // Only an extra equal to OtDetailFragment's name selects index 1; "run_detail" or any
        // other value keeps the track tab at index 0.
        if (!TextUtils.isEmpty(initialFragmentName) && initialFragmentName.equals(OtDetailFragment.getName())) {
            indexSelected = 1;
        }
        mainBottomLayout.setSelectedTab(indexSelected);
    }

    @Override
    public void onIvLeftClicked() {
        onBackPressed();
    }

    @Override
    public void onIvRightClicked() {
        // A synced record is shared at once; otherwise the user must confirm an upload first.
        if (routeInfoEntity.isHasSync()) {
            Subscription s = mPresenter.loadShareInfo(routeInfoEntity);
            subscribe(s);
        }else {
            ChoiceDialog.Builder.newBuilder()
                    .setBtn0Text(getResources().getString(R.string.cancel))
                    .setBtn1Text(getResources().getString(R.string.upload_and_share))
                    .setActionListener(new ChoiceDialog.ActionListener() {
                        @Override
                        public void onBtn1Clicked(ChoiceDialog dialog) {
                            // The returned Subscription goes to the activity's subscribe just like
                            // the direct share path.
                            subscribe(mPresenter.uploadRecordAndShare(routeInfoEntity));
                        }

                        // Cancel does nothing here, leaving the record unshared.
                        @Override
                        public void onBtn0Clicked(ChoiceDialog dialog) {

                        }
                    })
                    .setMsg(getResources().getString(R.string.not_upload_can_not_share))
                    .build(this)
                    .show();
        }
    }

    /**
     * These listener callbacks are empty, so tab switching relies on MainBottomLayout itself.
     */
    @Override
    public void onIvRightLeftClicked() {

    }

    @Override
    public void onTabClicked(int index) {

    }

    @Override
    public void onTabSelected(MainBottomLayout.Tab<?> tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabUnselected(MainBottomLayout.Tab<?> tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(MainBottomLayout.Tab<?> tab, FragmentTransaction ft) {

    }

    @Override
    public void onLoadShareInfo(ShareInfoResponse shareInfoResponse) {
        // A missing response or data block shows nothing and reports no error.
        if (shareInfoResponse != null && shareInfoResponse.data != null) {
            ShareEntity shareEntity = new ShareEntity(shareInfoResponse.data.title,
                                                      shareInfoResponse.data.content,
                                                      shareInfoResponse.data.link,
                                                      shareInfoResponse.data.image);

            // The popup is anchored on the activity's root content view.
            ShareUtil.showSharePopupWindow(this, findViewById(android.R.id.content), shareEntity);
        }
    }

    @Override
    protected void setStatusBar() {
        // Overrides the base status bar colour with a fixed green for this screen.
        StatusBarUtil.setColor(this, Color.parseColor("#00756b"));
    }

    /**
     * Container id passed to every Tab as the place where its fragment is shown.
     */
    private int getContentId() {
        return R.id.main_content_container;
    }
}
