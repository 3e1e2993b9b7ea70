/*
 * Shows an activity's detail web page and drives sign-up from it. The activity item arrives in the
 * extra_act_item intent extra; the page URL is built from its id, and the sign-up button works
 * only when canApply is 1, sending users without a session to login and others to sign-up for a
 * result. After a successful sign-up result it queries the user's unfinished Ot list online, finds
 * the new order by order number, copies its start type into the chosen level and offers a dialog
 * whose second button goes straight to the Ot start screen. The right title icon fetches share
 * info and opens a share popup.
 */
package com.sytevel.orienteering.main.games;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.main.MainConstant;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.main.home.details.contract.ShareInfoRequest;
import com.sytevel.orienteering.main.home.details.contract.ShareInfoResponse;
import com.sytevel.orienteering.main.mine.wx.ShareEntity;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.model.RunListModel;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.net.Urls;
import com.sytevel.orienteering.share.ShareUtil;
import com.sytevel.orienteering.utils.EntitiesAdapter;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.ChoiceDialog;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.webview.CustomWebView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 赛事详情页面
 */
public class GameDetailActivity extends BaseRxFragmentActivity implements TitleBarView.ActionListener,
        ChoiceDialog.ActionListener, CustomWebView.ActionListener {
    private CustomWebView webView = null;
    private TextView tvSignNow = null;
    private TitleBarView titleBarView = null;

    /**
     * Activity item passed in by the caller; it is null when the extra is missing, and then no
     * page loads and the button is disabled with its text unchanged.
     */
    private ActListResponse.ActItem mActItem;

    /**
     * At most one success dialog is kept; an earlier one is dismissed before a new one is shown.
     */
    private ChoiceDialog signUpSuccessAlert;

    /**
     * Level and order number come from the sign-up result, and both are needed to build the item
     * for the Ot start screen.
     */
    private ActListResponse.LevelItem mLevelItem;
    private String mActOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        Intent intent = getIntent();
        if (intent != null) {
            mActItem = (ActListResponse.ActItem) intent.getSerializableExtra("extra_act_item");
        }

        // initView runs after mActItem is read because the button setup depends on it.
        initView();
        initData();
    }

    private void initData() {
        if (null != mActItem) {
            webView.loadUrl(Urls.getGameDetailUrl(mActItem.id));
        }
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices use
        // setBackgroundResource with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            titleBarView.setBackground(getResources().getDrawable(R.drawable.title_bar_bg_transparent));
        } else {
            titleBarView.setBackgroundResource(R.drawable.title_bar_bg_transparent);
        }
        titleBarView.setIvRightIcon('\ue9b0');
        titleBarView.showIvRightLeft(false);
        titleBarView.showTitle(false);
        titleBarView.setActionListener(this);

        webView = (CustomWebView) findViewById(R.id.web_view);
        webView.setActionListener(this);

        tvSignNow = (TextView) findViewById(R.id.tv_sign_now);
        if (null != mActItem && mActItem.canApply == 1) {
            tvSignNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session is checked on each click, so a user who logs in after the page
                    // opened can sign up on the next tap without reopening it.
                    if (TextUtils.isEmpty(SessionKeeper.getSession(GameDetailActivity.this)))
                        IPageJumper.Factory.newInstance().gotoLogin(GameDetailActivity.this);
                    else
                        IPageJumper.Factory.newInstance()
                                .putExtra("extra_act_item", mActItem)
                                .gotoSignUpForResult(GameDetailActivity.this, MainConstant.REQUEST_CODE_SIGN_UP);

                }
            });
        } else {
            // Covers both a missing item and canApply other than 1; the text is replaced by
            // applyDesc only when an item exists.
            tvSignNow.setEnabled(false);
            if (null != mActItem)
                tvSignNow.setText(mActItem.applyDesc);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history, and the screen closes only when the page cannot
        // go back.
        if (null != webView && webView.canGoBack()) {
            Lg.d("活动详情网页go back");
            webView.goBack();
        } else {
            Lg.d("活动详情页面退出");
            super.onBackPressed();
        }
    }

    @Override
    public void onIvLeftClicked() {
        onBackPressed();
    }

    @Override
    public void onIvRightClicked() {
        shareWebPage();
    }

    private void shareWebPage() {
        Lg.d("分享页面");
        // The request runs on the io scheduler and the popup is shown on the main thread; onError
        // and onCompleted are empty, so a failed share fetch shows nothing.
        subscribe(Observable.create(new Observable.OnSubscribe<ShareInfoResponse>() {
            @Override
            public void call(final Subscriber<? super ShareInfoResponse> subscriber) {
                ShareInfoRequest request = new ShareInfoRequest(new IRequestCallBack<ShareInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, ShareInfoResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                // Type "1" and the activity id select the share content; reading mActItem.id means
                // this path needs a non-null activity item.
                request.type = "1";
                request.actId = mActItem.id;
                request.exec();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ShareInfoResponse response) {
                        // The popup appears only when the response is present, reports OK and
                        // carries data; its title, content, link and image fill the share entity.
                        if (null != response && response.isOK() && null != response.data) {
                            ShareEntity shareEntity = new ShareEntity(response.data.title, response.data.content,
                                    response.data.link, response.data.image);
                            ShareUtil.showSharePopupWindow(GameDetailActivity.this, findViewById(android.R.id.content),
                                    shareEntity);
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a sign-up request that returns the success code continues; the result intent
        // supplies the level and order number before the online lookup starts.
        if (requestCode == MainConstant.REQUEST_CODE_SIGN_UP && resultCode == MainConstant.RESULT_CODE_SIGN_UP_SUCCESS) {
            mLevelItem = (ActListResponse.LevelItem) data.getSerializableExtra("extra_level_info");
            mActOrderNo = data.getStringExtra("extra_act_order_no");
            subscribe(loadMyActivityInfo(SessionKeeper.getSession(this)));
        }
    }

    private Subscription loadMyActivityInfo(String session) {
        RunListModel model = new RunListModel();
        return model.getUnfinishedOtListOnline(new int[]{0, 1}, session)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OtListResponse>() {
                    @Override
                    public void onCompleted() {
                        Lg.d("报名后信息查询完成");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d("报名后信息查询错误");
                    }

                    @Override
                    public void onNext(OtListResponse actItems) {
                        if (actItems != null && actItems.isOK()) {
                            // 在返回的活动列表中找到刚刚报名的活动记录
                            for (OtListResponse.ActItem allInfo : actItems.data.actList) {
                                if (allInfo.actOrderNo.equals(mActOrderNo)) {
                                    // Only startType is taken from the online record; the rest of
                                    // mLevelItem stays as the sign-up screen returned it.
                                    mLevelItem.startType = allInfo.levelInfo.startType;
                                    showSignUpSuccessAlert();
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    private void showSignUpSuccessAlert() {
        if (signUpSuccessAlert != null) {
            signUpSuccessAlert.dismiss();
            signUpSuccessAlert = null;
        }

        // The message inserts the activity name; button 0's handler is empty, while button 1 leads
        // to the Ot start screen.
        signUpSuccessAlert = new ChoiceDialog.Builder()
                .setMsg(getResources().getString(R.string.sign_up_success, mActItem.name))
                .setBtn0Text(getResources().getString(R.string.close))
                .setBtn1Text(getResources().getString(R.string.goto_run))
                .setActionListener(this)
                .build(GameDetailActivity.this);
        signUpSuccessAlert.show();
    }

    @Override
    public void onBtn0Clicked(ChoiceDialog dialog) {

    }

    @Override
    public void onBtn1Clicked(ChoiceDialog dialog) {
        // Builds the Ot item from the detail item and chosen level, then sets the order number,
        // which the adapter call is not given.
        OtListResponse.ActItem actItem = EntitiesAdapter.adaptToOtItem(mActItem, mLevelItem);
        actItem.actOrderNo = mActOrderNo;
        // 直接跳转到赛事引导页面
        IPageJumper.Factory.newInstance()
                .putExtra("extra_act_item", actItem)
                .gotoOtStart(GameDetailActivity.this);
        // Finishing removes this detail page, so going back from the start screen does not return
        // here.
        finish();
    }

    @Override
    public void onLoadingStarted(String url) {
        // The loading indicator follows the page load, and both the finish and error callbacks
        // hide it.
        showCommonLoading(true);
    }

    @Override
    public void onLoadingFinished(String url) {
        showCommonLoading(false);
    }

    @Override
    public void onLoadingError(WebResourceRequest request, WebResourceError error) {
        showCommonLoading(false);
    }

    @Override
    public void onCheckSuccess() {

    }

    @Override
    public void onIvRightLeftClicked() {

    }
}
