/*
 * Hosts the app's five bottom tabs. At start-up it asks for location and storage permissions,
 * starts low-accuracy location updates and starts an update check. Bus events reach onRxBus on the
 * main thread through registerBus, and onRxBus decides whether to show an upgrade dialog or ask
 * MainPresenter to look for an unfinished task. The presenter answers through showUnfinishedOtTask
 * or showUnfinishedRunTask. The OT task dialog and the upgrade dialog are kept in fields so that
 * one already on screen is not built again. onResume sends the user back into the OT or run page
 * whenever MotionRecorder reports a recording in progress.
 */
package com.sytevel.orienteering.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.PermissionUtils;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.main.contract.MainContract;
import com.sytevel.orienteering.main.games.GamesFragment;
import com.sytevel.orienteering.main.home.HomeFragment;
import com.sytevel.orienteering.main.mine.MineFragment;
import com.sytevel.orienteering.main.news.NewsFragment;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;
import com.sytevel.orienteering.motion.MotionService.MotionType;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.upgrade.UpgradeManager;
import com.sytevel.orienteering.utils.StatusBarUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.dialog.UpgradeAlertDialog;
import com.sytevel.orienteering.widget.tab.MainBottomLayout;
import com.sytevel.orienteering.widget.tab.MainBottomLayout.Builder;
import com.sytevel.orienteering.widget.tab.MainBottomLayout.Tab;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * app 主页面
 */
public class MainActivity extends BaseRxFragmentActivity
        implements MainBottomLayout.TabListener, MainContract.View {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only between those two calls of
     * a live instance.
     */
    private static MainActivity sInstance;

    /**
     * Holds the tabs in the order initTabs adds them: index 0 home, 1 games, 2 run, 3 news, 4
     * mine; onNewIntent relies on index 1 being games.
     */
    private MainBottomLayout mainBottomLayout;

    // 首页 fragment 信息
    private Tab<? extends Fragment> homeTab;

    // 玩法 fragment 信息
    private Tab<? extends Fragment> gamesTab;

    // 跑步 fragment 信息
    private Tab<? extends Fragment> runTab;

    // 资讯 fragment 信息
    private Tab<? extends Fragment> newsTab;

    // 我 fragment 信息
    private Tab<? extends Fragment> mineTab;

    // 未完成任务提示dialog
    private ChoiceDialog taskAlertDialog;

    /**
     * Kept across bus events and rebuilt only once the previous dialog is no longer showing, so
     * further upgrade events while it is on screen are ignored.
     */
    private UpgradeAlertDialog upgradeDialog;

    /**
     * Assigned at the start of initData, before registerBus is called, so onRxBus and every dialog
     * listener find it set.
     */
    private MainContract.Presenter mPresenter;

    /**
     * Replaced each time registerBus subscribes again after an error; onDestroy unsubscribes
     * whichever subscription is current.
     */
    private Subscription busSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sInstance = this;
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstance = null;
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    /**
     * 根据 extra 切换到对应的 fragment
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Lg.d("MainActivity onNewIntent");
        // Only the games fragment name is recognised and it selects index 1; a missing or
        // different extra leaves the current tab as it is.
        String fragment = intent.getStringExtra(MainConstant.EXTRA_FRAGMENT);
        if (fragment != null && fragment.equals(GamesFragment.getName()))
            mainBottomLayout.setSelectedTab(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 监测是否有正在运动
        if (MotionRecorder.getInstance().isRecording()) {
            if (MotionRecorder.getInstance().getMotionType() == MotionType.Ot) {
                IPageJumper.Factory.newInstance().gotoOtActivity(this);
            } else if (MotionRecorder.getInstance().getMotionType() == MotionType.Run) {
                IPageJumper.Factory.newInstance().gotoRun(this);
            }
        }
    }

    private void initData() {
        mPresenter = new MainPresenter(this, this);
        // 第一次启动app获取位置信息
        if (!PermissionUtils.hasLocationPermission(this)) {
            // The result is checked again through PermissionUtils rather than read from the
            // emitted Boolean; location updates start only once the location permission check
            // passes, either at once in the else branch or after the user grants it.
            subscribe(new RxPermissions(this)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (!PermissionUtils.hasLocationPermission(MainActivity.this)) {
                                ToastUtil.toast(MainActivity.this, "没有授权定位权限，请在设置中打开该授权");
                            } else {
                                ILibLocationContract.Factory.getInstance().init(MainActivity.this);
                                ILibLocationContract.Factory.getInstance().requestLowAccuracyLocationUpdate();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Lg.e("授权异常", throwable);
                        }
                    }));
        } else {
            ILibLocationContract.Factory.getInstance().init(this);
            ILibLocationContract.Factory.getInstance().requestLowAccuracyLocationUpdate();
        }

        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A refusal only produces a toast; nothing else in this activity waits on the storage
            // permission.
            subscribe(new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (!PermissionUtils.hasSelfPermissions(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ToastUtil.toast(MainActivity.this, "没有写存储权限，请在设置中打开");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Lg.e("写存储权限异常", throwable);
                        }
                    }));
        }

        // 初始化 rxBus
        registerBus();

        // 获取 android 6.0 的部分隐私权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The results arrive in onRequestPermissionsResult, which only hands them to the
            // superclass.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_LOGS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.WRITE_APN_SETTINGS,
                    },
                    123);
        }

        // app 启动检测新版本
        UpgradeManager.getInstance(this).checkUpdate(true);
    }

    /**
     * An Rx subscription ends after onError, so the error handler calls registerBus again to keep
     * receiving events; the new subscription overwrites busSubscription.
     */
    private void registerBus() {
        busSubscription = ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent busEvent) {
                        onRxBus(busEvent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("MainActivity bus异常", throwable);
                        registerBus();
                    }
                });
    }

    /**
     * Id 0 requests a task check unless the OT task dialog is already visible; id 5 carries a
     * VersionNode in its extra bundle under EXTRA_VERSION_NODE; any other id is ignored. Under id
     * 5 a missing bundle or node falls back to a plain task check, so the check is never skipped
     * because of bad data.
     */
    private void onRxBus(BusEvent busEvent) {
        Bundle bundle = busEvent.getExtra();
        switch (busEvent.getId()) {
            case 0:
                if (taskAlertDialog != null && taskAlertDialog.isShowing()) {
                    Lg.d("已经提示未完成任务，不再检查");
                } else {
                    subscribe(mPresenter.checkUnfinishedTask());
                }
                break;
            case 5:
                if (bundle != null) {
                    final UpgradeManager.VersionNode versionNode = (UpgradeManager.VersionNode) bundle.getSerializable(MainConstant.EXTRA_VERSION_NODE);
                    if (versionNode != null) {
                        // 服务器通信成功且有可升级版本时提示升级信息
                        // 非强制升级时，取消或确认升级后依然检测未完成任务
                        if (versionNode.success && versionNode.versionType != UpgradeManager.VersionNode.TYPE_NONE) {
                            // 只提示一次
                            if (upgradeDialog != null && !upgradeDialog.isShowing()) {
                                // A dialog that exists but is no longer visible is discarded so a
                                // new one is built for this node; a visible one stays, and then
                                // this event does nothing more, not even a task check.
                                upgradeDialog.dismiss();
                                upgradeDialog = null;
                            }
                            if (upgradeDialog == null) {
                                upgradeDialog = new UpgradeAlertDialog(this, versionNode);
                                upgradeDialog.setActionListener(new UpgradeAlertDialog.ActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri url = Uri.parse(versionNode.versionAddress);
                                            intent.setData(url);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Lg.e("打开外部浏览器异常", e);
                                        }
                                        // 非强制升级时检测未完成任务并关闭弹框
                                        if (versionNode.versionType != UpgradeManager.VersionNode.TYPE_FORCE) {
                                            // For versionType 1 the dialog stays up after the
                                            // browser opens. The OnDismissListener is cleared
                                            // first so dismiss() does not request another check.
                                            subscribe(mPresenter.checkUnfinishedTask());
                                            upgradeDialog.setOnDismissListener(null);
                                            upgradeDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 在取消弹框后检测未完成任务
                                        if (versionNode.versionType != UpgradeManager.VersionNode.TYPE_FORCE) {
                                            subscribe(mPresenter.checkUnfinishedTask());
                                            upgradeDialog.setOnDismissListener(null);
                                            upgradeDialog.dismiss();
                                        }
                                        // 强制升级则退出app
                                        else {
                                            Lg.d("强制退出");
                                            System.exit(0);
                                        }
                                    }
                                });
                                // Covers dismissal by any route other than the two buttons, such
                                // as the back key; both buttons clear this listener before
                                // dismissing, so one close leads to exactly one task check, and a
                                // forced upgrade leads to none.
                                upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (versionNode.versionType != UpgradeManager.VersionNode.TYPE_FORCE) {
                                            subscribe(mPresenter.checkUnfinishedTask());
                                        }
                                    }
                                });
                                upgradeDialog.show();
                            }
                        } else {
                            // No upgrade to offer, because the request failed or the type is
                            // TYPE_NONE, so this behaves like id 0 and checks for tasks unless the
                            // task dialog is already up.
                            if (taskAlertDialog != null && taskAlertDialog.isShowing()) {
                                Lg.d("已经提示未完成任务，不再检查");
                            } else {
                                subscribe(mPresenter.checkUnfinishedTask());
                            }
                        }
                    } else
                        subscribe(mPresenter.checkUnfinishedTask());
                } else
                    subscribe(mPresenter.checkUnfinishedTask());
                break;
        }
    }

    @Override
    public void showUnfinishedOtTask(final OtListResponse.ActItem actItem) {
        // Same reuse rule as the upgrade dialog: a stale hidden dialog is dropped, while a visible
        // one makes this call do nothing, even if actItem differs from the one the dialog was
        // built with.
        if (taskAlertDialog != null && !taskAlertDialog.isShowing()) {
            taskAlertDialog.dismiss();
            taskAlertDialog = null;
        }
        if (taskAlertDialog == null) {
            taskAlertDialog = ChoiceDialog.Builder.newBuilder()
                    .setMsg("有未完成的在线活动，是否继续？")
                    .setBtn1Text("继续活动")
                    .setBtn0Text("放弃比赛")
                    .setActionListener(new ChoiceDialog.ActionListener() {
                        @Override
                        public void onBtn1Clicked(ChoiceDialog choiceDialog) {
                            // Tracing is restarted as Ot before the OT page opens, and that page
                            // receives the act item together with EXTRA_CONTINUE set to true.
                            MotionService.startTracing(MainActivity.this, MotionType.Ot, true);
                            IPageJumper.Factory.newInstance()
                                    .putExtra(MainConstant.EXTRA_ACT_ITEM, actItem)
                                    .putExtra(MainConstant.EXTRA_CONTINUE, true)
                                    .gotoOtActivity(MainActivity.this);
                        }

                        @Override
                        public void onBtn0Clicked(ChoiceDialog choiceDialog) {
                            // Abandoning goes through the server; the presenter clears the stored
                            // task only when the server reports success.
                            subscribe(mPresenter.giveUpOnlineTask(actItem));
                        }
                    })
                    .build(this);
            taskAlertDialog.show();
        }
    }

    @Override
    public void showUnfinishedRunTask() {
        // Built fresh on each call and never stored, so the taskAlertDialog guards in onRxBus do
        // not cover it.
        ChoiceDialog.Builder.newBuilder()
                .setMsg("有未完成的跑步，是否继续？")
                .setBtn1Text("继续跑步")
                .setBtn0Text("放弃跑步")
                .setActionListener(new ChoiceDialog.ActionListener() {
                    @Override
                    public void onBtn1Clicked(ChoiceDialog choiceDialog) {
                        IPageJumper.Factory.newInstance()
                                .putExtra(MainConstant.EXTRA_CONTINUE, true)
                                .gotoRun(MainActivity.this);
                    }

                    @Override
                    public void onBtn0Clicked(ChoiceDialog choiceDialog) {
                        // Empties the stored task record and, if MotionRecorder is recording,
                        // stops tracing and the motion service.
                        mPresenter.clearLocalTask();
                    }
                })
                .build(this)
                .show();
    }

    private void initViews() {
        initTabs();
    }

    private void initTabs() {
        mainBottomLayout = (MainBottomLayout) findViewById(R.id.main_bottom_container);
        mainBottomLayout.setActionListener(new MainBottomLayout.ActionListener() {
            @Override
            public void onClicked(String tag) {
                // The run tab passes no fragment class; tapping it opens the sport page when a
                // session exists and the login page otherwise.
                if ("run".equals(tag)) {
                    if (SessionKeeper.isSessionExist(MainActivity.this))
                        IPageJumper.Factory.newInstance().gotoSportActivity(MainActivity.this);
                    else
                        IPageJumper.Factory.newInstance().gotoLogin(MainActivity.this);
                }
            }
        });

        Builder homeBuilder = new Builder(R.layout.main_bottom_home_item, false);
        homeTab = new Tab<>(this, getContentId(), HomeFragment.getName(), HomeFragment.class, null, homeBuilder, this);
        mainBottomLayout.addTab(this, homeTab);

        Builder gamesBuilder = new Builder(R.layout.main_bottom_games_item, false);
        gamesTab = new Tab<>(this, getContentId(), GamesFragment.getName(), GamesFragment.class, null, gamesBuilder, this);
        mainBottomLayout.addTab(this, gamesTab);

        Builder runBuilder = new Builder(R.layout.main_bottom_run_item, false);
        // The tag "run" must match the string the click listener above compares against, or
        // tapping this tab does nothing.
        runTab = new Tab<>(this, getContentId(), "run", null, null, runBuilder, this);
        mainBottomLayout.addTab(this, runTab);

        Builder newsBuilder = new Builder(R.layout.main_bottom_news_item, false);
        newsTab = new Tab<>(this, getContentId(), NewsFragment.getName(), NewsFragment.class, null, newsBuilder, this);
        mainBottomLayout.addTab(this, newsTab);

        Builder minBuilder = new Builder(R.layout.main_bottom_mine_item, false);
        mineTab = new Tab<>(this, getContentId(), MineFragment.getName(), MineFragment.class, null, minBuilder, this);
        mainBottomLayout.addTab(this, mineTab);

        // Home, the first tab added, is selected on launch.
        mainBottomLayout.setSelectedTab(0);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.parseColor("#00756b"));
    }

    /**
     * Every tab passes this same container id, so all tab fragments share one content area.
     */
    private int getContentId() {
        return R.id.main_content_container;
    }

    @Override
    public void onTabSelected(Tab<?> tab, FragmentTransaction transaction) {

    }

    @Override
    public void onTabUnselected(Tab<?> tab, FragmentTransaction transaction) {

    }

    @Override
    public void onTabReselected(Tab<?> tab, FragmentTransaction transaction) {

    }

    @Override
    public void onTabClicked(int index) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
