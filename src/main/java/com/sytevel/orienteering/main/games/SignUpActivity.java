/*
 * Collects a sign-up for the activity item passed in the launching Intent. It shows the user's
 * registration card and lets the user pick one price level, then submits the order and hands a
 * charge to Pingpp when payment is due. Card info and the order request go through
 * SignUpPresenter, whose results come back on onGetApplyCard and onApplyAct. The chosen level
 * lives in mLevelItem and the order number in mActOrderNo, and onSignUpSuccess returns both to the
 * caller. onActivityResult handles what comes back from both the payment screen and the profile
 * editor.
 */
package com.sytevel.orienteering.main.games;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.MainConstant;
import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.games.contract.SignUpContract;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.text.Spanny;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseRxFragmentActivity implements SignUpContract.View, View
        .OnClickListener, TitleBarView.ActionListener {
    /**
     * Request code for the profile-editor round trip; onActivityResult reloads the card data
     * whenever this code comes back.
     */
    public static final int REQUEST_RESULT_CODE = 0x0011;

    private TextView tvName, tvPhoneNumber, tvAddress, tvEditProfile;
    private RadioGroup radioGroup;
    private TextView tvPrice;
    private TextView tvSignUpHint;
    private TextView tvPayNow;
    private TitleBarView titleBarView;

    private ViewGroup llApplyCodeEdit;
    private EditText editApplyCode;

    /**
     * One button per level, in levelList order; each button's tag is its index, which the check
     * listener uses to find its level.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();

    private ApplyCardResponse mApplyCardResponse;
    private SignUpContract.Presenter mPresenter;

    /**
     * Required; onCreate closes the screen when the Intent carries none.
     */
    private ActListResponse.ActItem mActItem;
    /**
     * Currently selected level; it stays null only when the item has no levels, and then the pay
     * button does nothing.
     */
    private ActListResponse.LevelItem mLevelItem;
    /**
     * Order number from a successful apply request, kept so onSignUpSuccess can still return it
     * after payment.
     */
    private String mActOrderNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        mActItem = (ActListResponse.ActItem) getIntent().getSerializableExtra("extra_act_item");

        // initView reads mActItem.levelList, so the screen must close here, before any views are
        // built, when the extra is missing.
        if (mActItem == null) {
            Lg.d("活动数据为空");
            finish();
            return;
        }

        // initView must run first because the presenter callbacks write into the views it looks
        // up.
        initView();
        initData();
    }

    private void initData() {
        mPresenter = new SignUpPresenter(this, this);

        // Fetches the registration card; the result arrives later on onGetApplyCard.
        subscribe(mPresenter.getApplyCard());
        
    }

    private void initView() {
        tvEditProfile = (TextView) findViewById(R.id.tv_edit_profile);
        tvEditProfile.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        // tvPrice and llApplyCodeEdit must be found before initRadioBtns, because checking the
        // first button there fires the listener that updates both.
        tvPrice = (TextView) findViewById(R.id.tv_price);

        llApplyCodeEdit = (ViewGroup) findViewById(R.id.ll_apply_code_edit);
        editApplyCode = (EditText) llApplyCodeEdit.findViewById(R.id.edit_apply_code);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        initRadioBtns(radioGroup);


        tvSignUpHint = (TextView) findViewById(R.id.tv_sign_up_hint);
        // The hint is built from three string parts: the agreement part is solid red, and the
        // other two are black at alpha 137 of 255.
        Spanny spanny = new Spanny()
                .append(getResources().getText(R.string.sign_up_hint_part1), new
                        ForegroundColorSpan(Color.argb(137, 0, 0, 0)))
                .append(getResources().getText(R.string.user_agreement), new
                        ForegroundColorSpan(Color.argb(255, 255, 82, 82)))
                .append(getResources().getText(R.string.sign_up_hint_part2), new
                        ForegroundColorSpan(Color.argb(137, 0, 0, 0)));

        tvSignUpHint.setText(spanny);

        tvPayNow = (TextView) findViewById(R.id.tv_pay_now);
        tvPayNow.setOnClickListener(this);

        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setTitleText(getResources().getString(R.string.apply_info));
        // Both right icons are hidden, and their callbacks at the end of the class do nothing.
        titleBarView.showIvRight(false);
        titleBarView.showIvRightLeft(false);
        titleBarView.setActionListener(this);
    }

    private void initRadioBtns(RadioGroup radioGroup) {
        final ArrayList<ActListResponse.LevelItem> levelList = mActItem.levelList;

        // No levels means no buttons, so mLevelItem stays null.
        if (levelList == null) {
            return;
        }

        for (int i = 0; i < levelList.size(); i++) {
            ViewGroup vgItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout
                    .radio_item_sign_up_card, null);

            TextView tvTypeName = (TextView) vgItem.findViewById(R.id.tv_type_name);
            tvTypeName.setText(levelList.get(i).name);

            TextView tvTypePrice = (TextView) vgItem.findViewById(R.id.tv_type_price);
            // The fee is divided by 100 and shown with two decimals, so a fee of 1250 shows as
            // ￥12.50.
            tvTypePrice.setText(String.format("￥%.02f", levelList.get(i).fee / 100f));

            RadioButton radioButton = (RadioButton) vgItem.findViewById(R.id.radio_btn);
            radioButton.setTag(i);
            // Each button sits inside its own inflated item rather than directly in the
            // RadioGroup, so the group's built-in exclusivity does not apply and this listener
            // enforces it by hand.
            radioButton.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Integer selection = (Integer) buttonView.getTag();
                        Lg.d("单选框选中：" + selection);

                        // Keep only one level checked across the inflated items
                        for (RadioButton radioButton1 : radioButtons) {
                            if (!selection.equals(radioButton1.getTag())) {
                                if (radioButton1.isChecked()) {
                                    radioButton1.setChecked(false);
                                }
                            }
                        }

                        // selection is the tag index, so it matches the level's position in
                        // levelList.
                        mLevelItem = levelList.get(selection);

                        // Uses the same scaling as the item label but drops the currency sign:
                        // 1250 becomes 12.50.
                        tvPrice.setText(String.format("%.02f", mLevelItem.fee / 100f));

                        // Only needApplyCode == 1 shows the code field; any other value hides it,
                        // and onClick then skips the code check.
                        if (mLevelItem.needApplyCode == 1) {
                            llApplyCodeEdit.setVisibility(View.VISIBLE);
                        } else {
                            llApplyCodeEdit.setVisibility(View.GONE);
                        }
                    }
                }
            });

            radioButtons.add(radioButton);

            radioGroup.addView(vgItem);
        }

        // Checking the first button fires its listener, which sets the initial mLevelItem, price
        // and code-field visibility.
        if (!radioButtons.isEmpty()) {
            radioButtons.get(0).setChecked(true);
        }
    }


    @Override
    public void onGetApplyCard(ApplyCardResponse applyCardResponse) {
        // Stored even when null; onClick uses it to decide what to pass to the profile editor.
        this.mApplyCardResponse = applyCardResponse;

        if (applyCardResponse != null && applyCardResponse.data != null) {
            tvName.setText(applyCardResponse.data.name);
            tvAddress.setText(applyCardResponse.data.address);
            tvPhoneNumber.setText(applyCardResponse.data.mobile);
        }
    }

    @Override
    public void onSignUpSuccess() {
        // Returns the chosen level and the order number to the launching screen under
        // MainConstant.RESULT_CODE_SIGN_UP_SUCCESS, then closes.
        Intent data = new Intent();
        data.putExtra("extra_level_info", mLevelItem);
        data.putExtra("extra_act_order_no", mActOrderNo);
        setResult(MainConstant.RESULT_CODE_SIGN_UP_SUCCESS, data);

        finish();
    }

    @Override
    public void onApplyAct(ApplyActResponse applyActResponse) {
        // A null or not-OK response shows a toast and keeps the screen open. An OK response with
        // no data, or with needPay other than 1, counts as signed up at once. needPay == 1 starts
        // payment, which finishes in onActivityResult.
        if (applyActResponse != null) {
            if (applyActResponse.isOK()) {
                if (applyActResponse.data != null) {
                    // Saved before payment starts so the order number is still available when the
                    // payment result returns.
                    mActOrderNo = applyActResponse.data.actOrderNo;

                    if (applyActResponse.data.needPay == 1) {
                        // If this check fails, only a toast is shown and the order stays unpaid on
                        // this screen.
                        if (checkWx()) {
                            Lg.d("创建支付");

                            try {
                                // The charge is the charge string inside hiddenBody's data object,
                                // handed to Pingpp as is; a parse failure is only printed, so no
                                // payment screen opens.
                                JSONObject toplevel = new JSONObject(applyActResponse.hiddenBody);
                                JSONObject jsonObject = toplevel.getJSONObject("data");
                                if (jsonObject != null){
                                    Pingpp.createPayment(this, jsonObject.getString("charge"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        onSignUpSuccess();
                    }
                } else {
                    onSignUpSuccess();
                }

            } else if (!applyActResponse.isOK()) {
                ToastUtil.toast(this, applyActResponse.msg);
            }
        } else {
            ToastUtil.toast(this, "报名失败");
        }
    }

    private boolean checkWx() {
        // Creates a client and registers the app id with it, then reports whether the app is
        // installed, toasting the user when it is not.
        IWXAPI api = WXAPIFactory.createWXAPI(SignUpActivity.this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        if (api.isWXAppInstalled()) {
            return true;
        } else {
            ToastUtil.toast(this, "请安装微信");
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_profile:
                // Opens the profile editor for a result with REQUEST_RESULT_CODE, passing the card
                // data, or null when the card has not loaded.
                IPageJumper.Factory.newInstance()
                        .shouldIf(mApplyCardResponse !=null)
                        .putExtra("apply_card_data", mApplyCardResponse != null ? mApplyCardResponse.data : null)
                        .goEditRegistrationCardActivityForResult(this, REQUEST_RESULT_CODE);

                break;
            case R.id.tv_pay_now:
                // With no selected level, the tap does nothing.
                if (mLevelItem != null) {
                    if (mLevelItem.needApplyCode == 1 && TextUtils.isEmpty(editApplyCode.getText
                            ())) {
                        ToastUtil.toast(this, getResources().getString(R.string.need_apply_code));
                    } else {
                        // The code text is sent as typed, which may be empty when the level needs
                        // no code; the reply arrives on onApplyAct.
                        subscribe(mPresenter.applyAct(mActItem.id, mLevelItem.id, mActItem.name,
                                editApplyCode.getText().toString()));
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pingpp returns its result here under its own request code. Only RESULT_OK with a
        // "success" result completes the sign-up; anything else is just logged and the screen
        // stays open.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showMsg(result, errorMsg, extraMsg);

                if ("success".equals(result)) {
                    onSignUpSuccess();
                }
            }

        } else if (requestCode == REQUEST_RESULT_CODE) {
            // Reloads the card after the editor returns, whatever its result code, so edits show
            // up on this screen.
            subscribe(mPresenter.getApplyCard());
        }
    }

    /**
     * Only logs the payment outcome; nothing is shown to the user.
     */
    private void showMsg(String title, String msg1, String msg2) {
        Lg.d(String.format("result: %s, errorMsg: %s, extraMsg: %s", title, msg1, msg2));
    }


    @Override
    public void onIvLeftClicked() {
        // The left title icon acts like the system back key.
        onBackPressed();
    }

    @Override
    public void onIvRightClicked() {
    }

    @Override
    public void onIvRightLeftClicked() {
    }
}
