/*
 * Shows a web page in a CustomWebView; the URL and an optional check point both come from the
 * launching Intent. When a check point is present, the activity listens to the web view and
 * reports back over the bus. A successful check sends event id 11 and finishes. Leaving by back
 * press, through the title bar's left icon or the system back key, sends event id 12 instead. Both
 * events carry the same check point under the extra key it was received with.
 */
package com.sytevel.orienteering.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.webview.CustomWebView;

/**
 * 常用浏览 Activity
 *
 */

public class CommonBrowserActivity extends BaseRxFragmentActivity implements TitleBarView.ActionListener, CustomWebView.ActionListener {

    private CustomWebView mWebView;

    private ReachCheckPointResponse.Point mCheckPoint;
    private String mUrl;

    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_browser);

        Intent intent = getIntent();
        if (null != intent) {
            // The check point extra is optional; when it is absent mCheckPoint stays null and the
            // page is shown without any bus reporting.
            mCheckPoint = (ReachCheckPointResponse.Point)
                    intent.getSerializableExtra("extra_check_point_test");
            mUrl = intent.getStringExtra("extra_url");
        }

        initView();

        initData();
    }

    private void initView() {
        mWebView = (CustomWebView) findViewById(R.id.web_view);
        // The activity registers for web view callbacks only when it has a check point, so
        // onCheckSuccess can fire only in that mode.
        if (null != mCheckPoint) {
            mWebView.setActionListener(this);
        }

        // 标题栏
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.showIvRight(false);
        mTitleBarView.showIvRightLeft(false);
        mTitleBarView.setActionListener(this);
        mTitleBarView.setTitleText("");
    }

    private void initData() {
        // A missing or empty URL leaves the web view blank instead of loading anything.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        mWebView.loadUrl(mUrl);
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
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the listener stops the web view from calling back into this activity once it is
        // destroyed.
        mWebView.setActionListener(null);
    }

    @Override
    public void onCheckSuccess() {

        // 发送打卡点数据
        ILibBisBusContract.Factory.getSingleInstance()
                .send(BusEvent.Builder.newBuilder()
                        .setId(11)
                        .putSerializable("extra_check_point_test", mCheckPoint)
                        .build());


        // finish() does not go through onBackPressed, so a successful check sends only event 11,
        // never 12.
        finish();
    }

    @Override
    public void onBackPressed() {

        if (mCheckPoint != null) {
            // 发送打卡点数据
            ILibBisBusContract.Factory.getSingleInstance()
                    .send(BusEvent.Builder.newBuilder()
                            .setId(12)
                            .putSerializable("extra_check_point_test", mCheckPoint)
                            .build());
        }

        super.onBackPressed();
    }

    @Override
    public void onLoadingStarted(String url) {

    }

    @Override
    public void onLoadingFinished(String url) {

    }

    @Override
    public void onLoadingError(WebResourceRequest request, WebResourceError error) {

    }
}
