/*
 * Presents an editable registration-card form, prefilled from an ApplyCardResponse.Data passed in
 * the launching Intent, and sends the edited values to the server through
 * EditRegistrationCardPresenter. Gender, dress size and blood type are picked in a
 * SelectStringDialog, whose selectStr callback writes the choice into the matching TextView.
 * Province and city come from an AddressPickTask. Saving validates the fields in a fixed order and
 * stops at the first failure with a toast; otherwise it fills the presenter through chained
 * setters and subscribes to the request it returns. After a successful save, a title-bar back or
 * the back key, the activity finishes with RESULT_OK so the caller can reload.
 */
package com.sytevel.orienteering.main.mine.applyCard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.main.constant.StrSelects;
import com.sytevel.orienteering.main.mine.applyCard.model.AddressPickTask;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;
import com.sytevel.orienteering.main.mine.applyCard.model.EditApplyCardResponse;
import com.sytevel.orienteering.main.mine.applyCard.model.EditRegistrationCardContract;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.SelectStringDialog;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;

public class EditRegistrationCardActivity extends BaseRxFragmentActivity implements View.OnClickListener,
        SelectStringDialog.SelectListener,
        EditRegistrationCardContract.View {
    /**
     * Intent extra key for the serialized card data; RegistrationCardFillFragment puts its shown
     * data under this key when it opens this screen.
     */
    public static final String STR_APPLY_CARD_DATA = "apply_card_data";
    private EditText edtName;
    private TextView tvGender;
    private EditText edtPhoneNum;
    private EditText edtIdentificationCard;
    private EditText edtMail;
    private TextView tvBloodType;
    private TextView tvSize;
    private TextView tvCountry; // 国籍
    private TextView tvProvinceAndCity;
    private EditText edtAddress;
    private EditText edtUrgencyName;
    private EditText edtUrgencyPhoneNum;
    private TitleBarView titleBarView = null;
    private EditRegistrationCardPresenter presenter;
    /**
     * The card received in the Intent, or null when none was passed.
     */
    private ApplyCardResponse.Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit_registration_card);
        initData();
        // initView must run before showApplyDataInfo, because the prefill writes into the views
        // that initView looks up.
        initView();
        showApplyDataInfo();
    }

    /**
     * 初始化Presenter
     */
    private void initData() {
        presenter = new EditRegistrationCardPresenter(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        edtName = (EditText) findViewById(R.id.edt_name);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        edtPhoneNum = (EditText) findViewById(R.id.edt_phonenum);
        edtIdentificationCard = (EditText) findViewById(R.id.edt_identification_card);
        edtMail = (EditText) findViewById(R.id.edt_email);
        tvBloodType = (TextView) findViewById(R.id.tv_blood_type);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvCountry = (TextView) findViewById(R.id.edt_country);
        tvProvinceAndCity = (TextView) findViewById(R.id.tv_provinces_and_cities);
        edtAddress = (EditText) findViewById(R.id.edt_address);
        edtUrgencyName = (EditText) findViewById(R.id.edt_urgency_name);
        edtUrgencyPhoneNum = (EditText) findViewById(R.id.edt_urgency_phonenum);
        initTitleBar();
        initListener();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        tvBloodType.setOnClickListener(this);
        tvSize.setOnClickListener(this);
        tvProvinceAndCity.setOnClickListener(this);
        tvGender.setOnClickListener(this);
    }

    /**
     * 显示个人信息
     */
    private void showApplyDataInfo() {
        // When the extra is absent this is null, and the form stays blank for a first-time entry.
        data = (ApplyCardResponse.Data) getIntent().getSerializableExtra(STR_APPLY_CARD_DATA);

        if (data == null) {
            return;
        }
        edtName.setText(data.name);
        edtPhoneNum.setText(data.mobile);
        edtIdentificationCard.setText(data.idNum);
        edtMail.setText(data.mail);
        tvBloodType.setText(data.bloodType);
        // Sex 1 shows the man label and any other value, 0 included, shows woman. This matches the
        // 1/0 mapping that onClickSave sends.
        if (data.sex == 1) {
            tvGender.setText(R.string.str_gender_man);
        } else {
            tvGender.setText(R.string.str_gender_woman);

        }
        tvSize.setText(data.dressSize);
        // Nationality is always shown as the China string, whatever the card holds. onClickSave
        // later sends this displayed text as the nation code.
        tvCountry.setText(R.string.str_china);
        // The stored city string fills the province-and-city view, and onAddressPicker splits it
        // to preselect the picker.
        tvProvinceAndCity.setText(data.city);
        edtAddress.setText(data.address);
        edtUrgencyName.setText(data.contactName);
        edtUrgencyPhoneNum.setText(data.contactMobile);

    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.run_record_title_view);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getText(R.string.str_edit_registration_card));
        titleBarView.showIvRightLeft(false);
        titleBarView.showIvRight(true);

        // The right action shows a Save label instead of an icon; tapping it runs onClickSave.
        titleBarView.setIvRightText(getString(R.string.str_save));
        titleBarView.setIvRightIconColor(ContextCompat.getColor(this, android.R.color.white));
        titleBarView.setActionListener(new ActionListenerImpl() {

            @Override
            public void onIvLeftClicked() {
                // The title-bar back also returns RESULT_OK, even without saving, so the caller
                // reloads in that case too.
                backForResult();
            }

            @Override
            public void onIvRightClicked() {
                super.onIvRightClicked();
                onClickSave();
            }
        });
    }

    /**
     * 点击保存
     */
    private void onClickSave() {
        // Every value is read from the displayed text, so the selectors contribute their labels,
        // not codes.
        String name = edtName.getText().toString();
        String phoneNumber = edtPhoneNum.getText().toString();
        String idNumber = edtIdentificationCard.getText().toString();
        String mail = edtMail.getText().toString();
        String country = tvCountry.getText().toString();
        String size = tvSize.getText().toString();
        String bloodType = tvBloodType.getText().toString();
        String city = tvProvinceAndCity.getText().toString();
        String address = edtAddress.getText().toString();
        String contactName = edtUrgencyName.getText().toString();
        String contactPhoneNumber = edtUrgencyPhoneNum.getText().toString();
        String sex = tvGender.getText().toString();

        // The checks run in the order gender, name, ID number, phone, email, size, blood type,
        // city, address, contact phone. The first failure shows a toast and aborts, so each tap
        // shows one message. For example, an empty name together with a bad email shows only the
        // name message.
        if (TextUtils.isEmpty(sex)) {
            ToastUtil.toast(getString(R.string.str_gender_not_empty));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toast(getString(R.string.str_name_not_empty));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            ToastUtil.toast(getString(R.string.str_idnum_not_empty));
            return;
        }
        if (!AppUtil.isIdCard(idNumber)) {
            ToastUtil.toast(getString(R.string.str_idnum_not_valid));
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.toast(getString(R.string.str_phone_not_empty));
            return;
        }
        if (!AppUtil.isMobileNO(phoneNumber)) {
            ToastUtil.toast(getString(R.string.str_phone_not_valid));
            return;
        }
        if (TextUtils.isEmpty(mail)) {
            ToastUtil.toast(getString(R.string.str_email_not_empty));
            return;
        }
        if (!AppUtil.isEmail(mail)) {
            ToastUtil.toast(getString(R.string.str_email_not_valid));
            return;
        }
        if (TextUtils.isEmpty(size)) {
            ToastUtil.toast(getString(R.string.str_size_not_empty));
            return;
        }
        if (TextUtils.isEmpty(bloodType)) {
            ToastUtil.toast(getString(R.string.str_bloodtype_not_empty));
            return;
        }
        if (TextUtils.isEmpty(city)) {
            ToastUtil.toast(getString(R.string.str_province_and_city_not_empty));
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.toast(getString(R.string.str_address_not_empty));
            return;
        }
        // The emergency contact phone is optional and is checked only when non-empty, reusing the
        // main phone's invalid message. The contact name is not checked at all.
        if (!TextUtils.isEmpty(contactPhoneNumber) && !AppUtil.isMobileNO(contactPhoneNumber)) {
            ToastUtil.toast(getString(R.string.str_phone_not_valid));
            return;
        }
        // Sex is sent as 1 when the gender label equals the man string, otherwise 0, and the
        // country text goes in as the nation code. Each setter returns the presenter, so this
        // chain fills its fields before editRegistrationCard builds the request. The returned
        // Subscription is handed to subscribe from the base activity.
        subscribe(presenter.setName(name)
                .setSex(sex.equals(getResources().getString(R.string.str_gender_man)) ? 1 : 0)
                .setMobile(phoneNumber)
                .setIdNum(idNumber)
                .setDressSize(size)
                .setMail(mail)
                .setBloodType(bloodType)
                .setNationCode(country)
                .setCity(city)
                .setAddress(address)
                .setContactName(contactName)
                .setContactMobile(contactPhoneNumber)
                .editRegistrationCard());
    }

    @Override
    public void onClick(View view) {
        // Each selector dialog receives the field's current text so it can preselect it. The
        // province view opens the address picker instead.
        switch (view.getId()) {
            case R.id.tv_gender://点击性别
                showSelectDialog(StrSelects.GENDER, tvGender.getText().toString());
                break;
            case R.id.tv_size: //服装尺码
                showSelectDialog(StrSelects.SIZE, tvSize.getText().toString());
                break;
            case R.id.tv_blood_type: //血型
                showSelectDialog(StrSelects.BLOOD_TYPE, tvBloodType.getText().toString());
                break;
            case R.id.tv_provinces_and_cities://省市
                onAddressPicker(view);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a province-city picker with the county level hidden. The picked names are concatenated
     * into the view, for example "广东省" plus "广州市" gives "广东省广州市", and the split below parses that
     * same form the next time the picker opens.
     */
    public void onAddressPicker(View view) {
        AddressPickTask task = new AddressPickTask(this);
        task.setHideCounty(true);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                tvProvinceAndCity.setText(province.getAreaName() + city.getAreaName());
            }

            @Override
            public void onAddressInitFailed() {

            }
        });
        // The text is cut right after the first "省", otherwise after the first "自治区", otherwise
        // after the first "市". "广东省广州市" gives "广东省" and "广州市"; "北京市北京市" gives
        // "北京市" twice. Text with none of these, or empty text, falls back to Beijing.
        String selectedProvinceAndCity = tvProvinceAndCity.getText().toString();
        if (!TextUtils.isEmpty(selectedProvinceAndCity)) {
            if (selectedProvinceAndCity.contains("省")) {
                int index = selectedProvinceAndCity.indexOf("省") + 1;
                task.execute(selectedProvinceAndCity.substring(0, index)
                        , selectedProvinceAndCity.substring(index));
            } else if (selectedProvinceAndCity.contains("自治区")) {
                // "自治区" is three characters, so the cut point moves past the whole suffix rather
                // than one character.
                int index = selectedProvinceAndCity.indexOf("自治区") + "自治区".length();
                task.execute(selectedProvinceAndCity.substring(0, index)
                        , selectedProvinceAndCity.substring(index));
            } else if (selectedProvinceAndCity.contains("市")) {
                int index = selectedProvinceAndCity.indexOf("市") + 1;
                task.execute(selectedProvinceAndCity.substring(0, index)
                        , selectedProvinceAndCity.substring(index));
            } else {
                task.execute("北京市", "北京市");
            }
        } else {
            task.execute("北京市", "北京市");
        }
    }

    /**
     * 显示性别、服装尺码、血型选择器
     */
    private void showSelectDialog(StrSelects strSelects, String selectStr) {
        // The dialog learns which list to show from the "select_type" int, and its choice comes
        // back through selectStr. The current value is put only when non-empty, so an empty field
        // gets no preselection key.
        SelectStringDialog dialog = new SelectStringDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("select_type", strSelects.value);
        if (!TextUtils.isEmpty(selectStr)) {
            bundle.putString("select_str", selectStr);
        }
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "SelectStringDialog");
    }

    /**
     * 选择完成后返回
     * 性别、服装尺码、血型
     */
    @Override
    public void selectStr(int type, String selectStr) {
        // The type is matched against the same StrSelects values sent in showSelectDialog; an
        // unknown type changes nothing.
        if (type == StrSelects.SIZE.value) {
            tvSize.setText(selectStr);
        } else if (type == StrSelects.BLOOD_TYPE.value) {
            tvBloodType.setText(selectStr);
        } else if (type == StrSelects.GENDER.value) {
            tvGender.setText(selectStr);
        }
    }

    /**
     * The start notification does nothing here, so no progress is shown while the request runs.
     */
    @Override
    public void notifyEditRegistrationStart(String msg) {

    }

    @Override
    public void notifyEditRegistrationSuccess(EditApplyCardResponse response) {
        // A save shows a toast and finishes with RESULT_OK, which makes RegistrationCardActivity
        // fetch the card again.
        ToastUtil.toast(getString(R.string.str_save_success));
        backForResult();
    }

    @Override
    public void notifyEditRegistrationFailed(String errorMsg) {
        // A failure keeps the form open with the user's input, so they can retry. The message is
        // the server's msg or the exception message.
        ToastUtil.toast(errorMsg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets RESULT_OK and finishes before the default handling runs, so leaving by
        // back also makes the caller reload.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backForResult();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 返回并且有结果码RESULT_OK
     */
    private void backForResult() {
        // The result Intent is empty; RegistrationCardActivity checks only the result code and the
        // request code.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
