/*
 * Shows a list screen whose content comes from its layout, under a green title bar with the
 * orienteering title. Only the left icon is active, and it acts as back; the two right icons are
 * hidden and their callbacks do nothing.
 */
package com.sytevel.orienteering.main.run.ot;

import android.os.Bundle;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;

public class OtListActivity extends BaseRxFragmentActivity implements TitleBarView.ActionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ot_list);

        initView();
    }

    /**
     * The bar is set up entirely here, with this activity listening for its icon clicks.
     */
    private void initView() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.view_title_bar_green));
        titleBar.setTitleText(getResources().getString(R.string.orienteering));
        titleBar.showIvRight(false);
        titleBar.showIvRightLeft(false);
        titleBar.setActionListener(this);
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
}
