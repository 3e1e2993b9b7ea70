/*
 * Shows the user agreement: onCreate sets the layout and title bar, then loads the agreement
 * address from Urls into the page's WebView, and onDestroy releases that WebView. The title bar's
 * left icon closes the page the same way as the system back key.
 */
package com.sytevel.orienteering.account.regist;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.net.Urls;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;

/**
 * 用户协议页面. Opened with a plain Intent; it loads the fixed agreement page from Urls.
 */
public class ProtocolActivity extends BaseRxFragmentActivity {

    /**
     * Set in onCreate and kept so that onDestroy can release this same view.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initTitleBar();
        mWebView = (WebView) findViewById(R.id.web_view);
        // Links inside the agreement stay in this page instead of opening an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(Urls.getProtocolUrl());
    }

    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        titleBarView.setTitleText("用户协议");
        titleBarView.setIvLeftIcon('\ue9ad');
        titleBarView.setIvLeftIconColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.setTvTitleColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.showIvRight(false);
        titleBarView.showIvRightLeft(false);
        titleBarView.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvLeftClicked() {
                // The back icon goes through onBackPressed, so it closes the page exactly as the
                // system back key does.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The view is set in onCreate, so it is non-null here; it is released before the
        // activity's own teardown runs.
        mWebView.destroy();
        super.onDestroy();
    }
}
