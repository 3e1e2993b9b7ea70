/*
 * Shows a filled registration card read-only. It takes the data from the host
 * RegistrationCardActivity's response field, not from fragment arguments. The fields are filled in
 * onStart and again whenever the activity calls showApplyCardInfo after a reload. The edit button
 * passes the last shown data to EditRegistrationCardActivity together with the activity's request
 * code, so the host can reload when editing ends.
 */
package com.sytevel.orienteering.main.mine.applyCard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.constant.Gender;
import com.sytevel.orienteering.main.mine.applyCard.model.ApplyCardResponse;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;

public class RegistrationCardFillFragment extends BaseRxFragment implements View.OnClickListener {
    private TextView tvName;
    private TextView tvGender;
    private TextView tvIdNum;
    private TextView tvEmail;
    private TextView tvPhoneNum;
    private TextView tvBloodType;
    private TextView tvSize;
    private TextView tvAddress;
    /**
     * The last data shown, sent as the extra when editing; null until showApplyCardInfo finds a
     * card.
     */
    private ApplyCardResponse.Data data;
    private RegistrationCardActivity registrationCardActivity;

    public static String getName() {
        return "RegistrationCardFillFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a RegistrationCardActivity; any other host throws a
        // ClassCastException here.
        registrationCardActivity = (RegistrationCardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_registration_card_fill, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showApplyCardInfo();
    }

    /**
     * 初始化视图
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.tv_edit_registration_card).setOnClickListener(this);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvGender = (TextView) rootView.findViewById(R.id.tv_gender);
        tvIdNum = (TextView) rootView.findViewById(R.id.tv_identification_card);
        tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
        tvPhoneNum = (TextView) rootView.findViewById(R.id.tv_phone_number);
        tvBloodType = (TextView) rootView.findViewById(R.id.tv_blood_type);
        tvSize = (TextView) rootView.findViewById(R.id.tv_size);
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
    }

    /**
     * 显示
     */
    public void showApplyCardInfo() {
        // The host, its response and the data can each be null before a load finishes; any of
        // these returns without touching the views.
        if (registrationCardActivity == null) {
            return;
        }
        ApplyCardResponse response = registrationCardActivity.response;
        if (response == null) return;
        ApplyCardResponse.Data data = response.data;
        if (data == null) return;
        this.data = data;
        tvName.setText(data.name);
        // Sex equal to Gender.MAN's value shows the man label; any other value shows woman.
        if (data.sex == Gender.MAN.value) tvGender.setText(R.string.str_gender_man);
        else tvGender.setText(R.string.str_gender_woman);
        tvIdNum.setText(data.idNum);
        tvEmail.setText(data.mail);
        tvPhoneNum.setText(data.mobile);
        tvBloodType.setText(data.bloodType);
        tvSize.setText(data.dressSize);
        tvAddress.setText(data.address);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_registration_card://编辑
                // The host activity is passed along with REQUEST_RESULT_CODE, which
                // RegistrationCardActivity.onActivityResult checks before reloading.
                IPageJumper.Factory.newInstance().putExtra(EditRegistrationCardActivity.STR_APPLY_CARD_DATA, data)
                        .goEditRegistrationCardActivityForResult(getActivity(), RegistrationCardActivity.REQUEST_RESULT_CODE);
                break;
            default:
                break;
        }
    }
}
