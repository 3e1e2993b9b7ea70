/*
 * Edits the user's nickname. On creation it fills the field and copies sex from the cached user
 * info. The title bar's right action sends that sex together with the new nickname through
 * ModifyUserInfoPresenter. Success shows a toast and leaves, and failure shows the server's
 * message. Every way out sets RESULT_OK and finishes.
 */
package com.sytevel.orienteering.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.main.constant.Gender;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;

public class ModifyNickActivity extends BaseRxFragmentActivity implements ModifyUserInfoContract.View{
    public static final int REQUEST_RESULT_CODE = 17;

    private EditText edtNick;
    private ModifyUserInfoPresenter presenter;

    /**
     * Copied from the cached user info. On save it is parsed with Integer.parseInt, so it must be
     * null, empty or a decimal integer string.
     */
    private String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_modify_nick);
        initView();
        initData();
    }

    private void initData() {
        // Without cached info the field stays empty and sex stays null.
        if(UserInfoKeeper.getUserInfo()!=null){
            edtNick.setText(UserInfoKeeper.getUserInfo().nickName);
            sex = UserInfoKeeper.getUserInfo().sex;
        }
    }

    private void initView() {
        initTitleBar();

        edtNick = (EditText) findViewById(R.id.edit_nick);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppUtil.hideSoftInput(this);
        return super.onTouchEvent(event);
    }

    private void initTitleBar(){
        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.run_record_title_view);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getText(R.string.str_change_nick));
        titleBarView.showIvRightLeft(false);
        titleBarView.showIvRight(true);
        titleBarView.setIvRightText(getString(R.string.str_save));
        titleBarView.setActionListener(new ActionListenerImpl(){
            @Override
            public void onIvLeftClicked(){
                backForResult();
            }

            @Override
            public void onIvRightClicked(){
                onSaveNick();
            }
        });
    }

    private void onSaveNick(){
        String nick = edtNick.getText().toString();

        // Only a zero-length nickname is rejected; a string of spaces passes, because isEmpty
        // checks length alone.
        if(TextUtils.isEmpty(nick)){
            ToastUtil.toast(getString(R.string.str_nick_not_empty));
            return;
        }

        // Made on the first save and reused, so repeated saves go through the same presenter.
        if(presenter==null){
            presenter = new ModifyUserInfoPresenter(this);
        }

        // setSex and setNickName are chained, then modifyUserInfo starts the request.
        // With no cached sex, the woman value goes out, as the profile page shows none as woman.
        subscribe(presenter.setSex(TextUtils.isEmpty(sex) ? Gender.WOMAN.value : Integer.parseInt(sex))
                .setNickName(nick).modifyUserInfo());
    }

    @Override
    public void notifyModifyUserInfoSuccess(String msg) {
        ToastUtil.toast(getString(R.string.str_save_success));
        // Leaves as soon as the save succeeds, with the same RESULT_OK used by the back paths.
        backForResult();
    }

    @Override
    public void notifyModifyUserInfoFailed(String msg) {
        ToastUtil.toast(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key leaves through backForResult, and super.onKeyDown still runs
            // afterwards.
            backForResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backForResult() {
        // The result is RESULT_OK even when nothing was saved, so the caller cannot tell from it
        // whether the nickname changed.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void notifyStartModifyUserInfo(String msg) {

    }
}
