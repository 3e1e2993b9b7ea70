/*
 * Personal center tab. On each resume it shows the cached profile at once and refreshes it from
 * the server through MinePresenter. Login state, meaning a non-empty stored session, decides
 * whether a row opens its page or the login page. A bus subscription, made when the view is
 * created and dropped when it is destroyed, turns an upgrade result without a newer version into a
 * toast. Logging out clears the stored session and the cached info and resets the shown name and
 * avatar. Rapid taps on the version row open a debug page.
 */
package com.sytevel.orienteering.main.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.AppUtil;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;
import com.sytevel.orienteering.main.mine.model.UserInfoResponse;
import com.sytevel.orienteering.model.imageloader.ImageLoaderProxy;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.upgrade.UpgradeManager;
import com.sytevel.orienteering.widget.dialog.ExitAppDialog;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;
import com.sytevel.orienteering.widget.image.RoundedImageView;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Describe: 个人中心
 */

public class MineFragment extends BaseRxFragment implements View.OnClickListener, MineContract.View,ExitAppDialog.IExitAppListener {

    private View rlCurrentVersion;//当前版本项，用作运维调试

    private TextView tvEditUserInfo;//编辑用户信息

    private View rlCheckUpgrade;//检查更新
    private TextView tvVersion;//版本信息
    private View viewExitApp;//退出应用
    private View viewExitDivider;//退出应用分隔线

    private RoundedImageView ivAvatar = null;//用户头像
    private TextView tvName;//用户昵称

    private MinePresenter presenter;

    private Subscription busSubscription;//总线订阅

    private Handler handler = new Handler();

    /**
     * Counts version-row taps that come close together; clearCount resets it once taps stop.
     */
    private int count = 0;

    private Runnable clearCount = new Runnable() {
        @Override
        public void run() {
            count = 0;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fg_mine, container, false);
        initView(view);
        // Made with the view, so one presenter serves every resume of this view.
        presenter = new MinePresenter(this);
        registerBus();
        return view;
    }

    /**
     * 检查更新的结果：已是最新版本时提示
     */
    private void registerBus(){
        // Kept in busSubscription so onDestroyView can end it.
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
                        // In RxJava an error ends the subscription, so the bus is subscribed again
                        // here and busSubscription is replaced; without this no further events
                        // would arrive.
                        registerBus();
                    }
                });
    }

    private void onRxBus(BusEvent busEvent){
        Bundle msg = busEvent.getExtra();
        // Only events with id 5 that carry extras are handled; all others are ignored.
        if(busEvent.getId()==5 && msg!=null){
            UpgradeManager.VersionNode node = (UpgradeManager.VersionNode)msg.getSerializable("version_node");

            // A null node or a versionType of -1 takes the no-upgrade path, and that toast appears
            // only while the fragment is not hidden. An upgrade is offered by MainActivity, which
            // holds this tab and gets the same event.
            if(node==null || node.versionType==UpgradeManager.VersionNode.TYPE_NONE){
                if(!isHidden()){
                    ToastUtil.toast(getActivity(),getResources().getString(R.string.no_upgrade));
                }
            }

        }
    }

    private void initView(View view){
        initTitleBar(view);

        view.findViewById(R.id.rl_feedback).setOnClickListener(this);
        view.findViewById(R.id.rl_order).setOnClickListener(this);
        ivAvatar = (RoundedImageView) view.findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvEditUserInfo = (TextView) view.findViewById(R.id.tv_edit_userinfo);
        rlCurrentVersion = view.findViewById(R.id.rl_current_version);
        viewExitApp = view.findViewById(R.id.rl_exit_app);
        viewExitApp.setOnClickListener(this);
        rlCheckUpgrade = view.findViewById(R.id.rl_check_upgrade);
        rlCheckUpgrade.setOnClickListener(this);
        tvVersion = (TextView) view.findViewById(R.id.tv_version);
        tvVersion.setText(AppUtil.getVersionName(getActivity()));
        viewExitDivider = view.findViewById(R.id.view_exit_divider);
        initListener();
        view.findViewById(R.id.rl_my_registration_card).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is checked on every resume, so coming back from the login or user info pages
        // updates the name and logout row.
        if (isLogin()) {
            getUserInfo();
            viewExitApp.setVisibility(View.VISIBLE);
            viewExitDivider.setVisibility(View.VISIBLE);
        } else {
            tvName.setText(R.string.str_not_login);
            viewExitApp.setVisibility(View.GONE);
            viewExitDivider.setVisibility(View.GONE);
        }
    }

    private void getUserInfo() {
        // The cached info is shown first so the name and avatar appear before the server replies;
        // notifyGetUserInfoSuccess later replaces them with fresh data.
        UserInfoResponse.Data userInfo = UserInfoKeeper.getUserInfo();
        if (userInfo != null) {
            showUserinfo(userInfo);
        }

        Subscription subscription = presenter.getUserinfo();
        subscribe(subscription);
    }

    private boolean isLogin() {
        String session = SessionKeeper.getSession(MainApplication.getInstance());
        // Logged in means the stored session string is non-empty; exitApp stores "" to log out.
        return !TextUtils.isEmpty(session);
    }

    private void initListener(){
        tvName.setOnClickListener(this);
        tvEditUserInfo.setOnClickListener(this);
        rlCurrentVersion.setOnClickListener(this);
    }

    private void initTitleBar(View view){
        TitleBarView titleBarView = (TitleBarView)view.findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getText(R.string.personal_center));
        titleBarView.setTitleTextAlign(Gravity.CENTER);
        titleBarView.showIvLeft(false);
        titleBarView.showIvRight(false);
        titleBarView.showIvRightLeft(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_name:
            case R.id.iv_avatar:
            case R.id.tv_edit_userinfo:
                if (isLogin()) {
                    IPageJumper.Factory.newInstance().goUserInfoActivity(getActivity());
                } else {
                    IPageJumper.Factory.newInstance().gotoLogin(getActivity());
                }
                break;
            case R.id.rl_check_upgrade:
                UpgradeManager.getInstance(getActivity()).checkUpdate(false);
                break;
            case R.id.rl_current_version:
                // Each tap cancels the pending reset and schedules a new one 300 ms later. The
                // count therefore keeps growing only while taps come less than 300 ms apart, and
                // any longer pause sets it back to 0.
                handler.removeCallbacks(clearCount);
                handler.postDelayed(clearCount,300);

                count++;
                // For example, six quick taps bring count to 6, which is above 5, so the debug
                // page opens and the count starts again from 0.
                if(count>5){
                    IPageJumper.Factory.newInstance().gotoDebug(getActivity());
                    count = 0;
                }
                break;
            case R.id.rl_exit_app:
                // The dialog gets this fragment as its listener, so confirming it calls exitApp.
                new ExitAppDialog().setListener(this).show(getFragmentManager(),"exitAppDialog");
                break;
            case R.id.rl_order:
                if (isLogin()) {
                    IPageJumper.Factory.newInstance().goMyOrderActivity(getActivity());
                } else {
                    IPageJumper.Factory.newInstance().gotoLogin(getActivity());
                }
                break;
            case R.id.rl_feedback:
                if (isLogin()) {
                    IPageJumper.Factory.newInstance().goToFeedbackActivity(getActivity());
                }else {
                    IPageJumper.Factory.newInstance().gotoLogin(getActivity());
                }
                break;
            case R.id.rl_my_registration_card:
                if (isLogin()) {
                    IPageJumper.Factory.newInstance().goRegistrationCardActivity(getActivity());
                } else {
                    IPageJumper.Factory.newInstance().gotoLogin(getActivity());
                }
                break;
        }
    }

    @Override
    public void notifyGetUserInfoSuccess(UserInfoResponse.Data data) {
        // A null payload is ignored and whatever is shown stays.
        if (data != null) {
            showUserinfo(data);
        }
    }

    private void showUserinfo(UserInfoResponse.Data data) {
        // 不存在昵称时显示默认文字
        if (TextUtils.isEmpty(data.nickName)) {
            tvName.setText(R.string.str_no_nick_name);
        }else {
            tvName.setText(data.nickName);
        }
        // The default drawable is passed to the loader along with the avatar address.
        ImageLoaderProxy.getInstance().displayImage(data.avatar, ivAvatar, R.drawable.pic_head_default_man_260);
    }

    @Override
    public void exitApp() {
        //退出应用、清理用户sissionID值、
        SessionKeeper.setSession(MainApplication.getInstance(),"");
        UserInfoKeeper.setUserInfo(null);

        tvName.setText(R.string.str_not_login);
        viewExitApp.setVisibility(View.GONE);
        viewExitDivider.setVisibility(View.GONE);
        //清理UI上头像
        ivAvatar.setImageResource(R.drawable.pic_head_default_man_260);
        ImageLoaderProxy.getInstance().displayImage("",ivAvatar,R.drawable.pic_head_default_man_260);
    }

    @Override
    public void onDestroyView() {
        // Ending the bus subscription keeps events from reaching views that no longer exist; the
        // null reset makes a second call harmless.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        super.onDestroyView();
    }

    public static String getName(){
        return "mine";
    }
}
