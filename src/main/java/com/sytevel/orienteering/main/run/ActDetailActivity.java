/*
 * Shows an activity's detail page in an embedded web view: onCreate inflates the layout and binds
 * the views, then reads the activity item from the launching intent and loads a detail page keyed
 * by that item's id.
 */
package com.sytevel.orienteering.main.run;

import android.os.Bundle;
import android.view.View;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.webview.CustomWebView;

public class ActDetailActivity extends BaseRxFragmentActivity{

    private TitleBarView titleBarView;
    private CustomWebView webView;
    private View runNowBtn;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_run_detail);

        initView();
        initData();
    }

    private void initData() {
        ActListResponse.ActItem actItem =
                (ActListResponse.ActItem) getIntent().getSerializableExtra("extra_act_item");
        // Without the intent extra the web view stays empty and no page is requested.
        if(actItem == null) {
            return;
        }

        // The item's id becomes the act_id query parameter, so an id of 42 ends the address with
        // act_id=42.
        webView.loadUrl("http://test.orienteering.example/h5/html/act/detail.html?act_id=" + actItem.id);
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.showTitle(false);
        titleBarView.showIvRightLeft(false);

        webView = (CustomWebView) findViewById(R.id.web_view);

        runNowBtn = findViewById(R.id.rl_run_now);
    }
}
