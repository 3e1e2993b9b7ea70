/*
 * Shown when the user has no registration card yet. Its single button opens
 * EditRegistrationCardActivity without a card extra, using RegistrationCardActivity's request code
 * so the host reloads after the edit returns.
 */
package com.sytevel.orienteering.main.mine.applyCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.fragment.BaseRxFragment;

public class RegistrationCardNotFillFragment extends BaseRxFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_registration_card_not_fill, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * 初始化视图
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.tv_set_registration_card).setOnClickListener(this);
    }

    public static String getName() {
        return "RegistrationCardNotFillFragment";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_set_registration_card://设置报名卡
                // Because no card extra is put, the edit screen opens with a blank form.
                IPageJumper.Factory.newInstance().goEditRegistrationCardActivityForResult(getActivity(), RegistrationCardActivity.REQUEST_RESULT_CODE);
                break;
            default:
                break;
        }
    }
}
