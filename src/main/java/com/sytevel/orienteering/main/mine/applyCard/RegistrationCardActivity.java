/*
 * Hosts the registration-card screen. It loads the user's card through RegistrationCardPresenter
 * on creation and chooses which fragment fills the container. Without card data it shows
 * RegistrationCardNotFillFragment, otherwise RegistrationCardFillFragment, which reads the loaded
 * response from this activity's public field. Both fragments open the edit screen with
 * REQUEST_RESULT_CODE, and when that returns RESULT_OK the card is fetched again, refreshing the
 * fragment.
 */
package com.sytevel.orienteering.main.mine.applyCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;

public class RegistrationCardActivity extends BaseRxFragmentActivity implements View.OnClickListener,
        RegistrationCardContract.View {
    /**
     * The request code both fragments use to open the edit screen; onActivityResult reloads only
     * for this code.
     */
    public static final int REQUEST_RESULT_CODE = 16;
    private TitleBarView titleBarView = null;
    private RegistrationCardContract.Presenter mPresenter = null;
    private RegistrationCardNotFillFragment registrationCardNotFillFragment;
    private RegistrationCardFillFragment registrationCardFillFragment;
    /**
     * The latest loaded response, public so that RegistrationCardFillFragment can read it in
     * showApplyCardInfo. Every successful load replaces it, even with null.
     */
    public ApplyCardResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_registration_card);
        initData();
        initView();
    }

    /**
     * 初始化Presenter
     */
    private void initData() {
        mPresenter = new RegistrationCardPresenter(this);
        // The load starts before the views are set up, and its results arrive through the
        // notifyGetRegistration callbacks.
        subscribe(mPresenter.getRegistrationCardInfo());
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initTitleBar();
        initListener();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.run_record_title_view);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getText(R.string.str_registration_card));
        titleBarView.showIvRightLeft(false);
        // This title bar has no right action; the left action goes through onBackPressed.
        titleBarView.showIvRight(false);

        titleBarView.setActionListener(new ActionListenerImpl() {

            @Override
            public void onIvLeftClicked() {
                RegistrationCardActivity.this.onBackPressed();
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListener() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void notifyGetRegistrationStart(String msg) {

    }

    @Override
    public void notifyGetRegistrationSuccess(ApplyCardResponse response) {
        // The response is stored before the checks, so the fill fragment always reads the newest
        // value. A null response changes no fragment.
        this.response = response;
        if (response != null) {
            if (response.data == null) {//还没有添加过报名卡
                if (registrationCardNotFillFragment == null) {
                    registrationCardNotFillFragment = new RegistrationCardNotFillFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container, registrationCardNotFillFragment).commit();
            } else {
                // Once a card exists, for example after it was first created, the not-filled
                // fragment is removed and the replace below swaps in the filled one.
                if (registrationCardNotFillFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(registrationCardNotFillFragment).commit();
                }
                if (registrationCardFillFragment == null) {
                    registrationCardFillFragment = new RegistrationCardFillFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container, registrationCardFillFragment).commit();
                // Both fragments are created once and reused. The commit is asynchronous, so on
                // the first show the fragment is not yet visible, and its onStart fills it
                // instead. When it is already visible from an earlier load, this call refreshes it
                // directly.
                if (registrationCardFillFragment.isVisible()) {
                    registrationCardFillFragment.showApplyCardInfo();
                }
            }
        }
    }

    @Override
    public void notifyGetRegistrationFailed(String errorMsg) {
        ToastUtil.toast(errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code triggers a new fetch.
        if (resultCode == RESULT_OK && requestCode == REQUEST_RESULT_CODE) {
            subscribe(mPresenter.getRegistrationCardInfo());
        }
    }
}
