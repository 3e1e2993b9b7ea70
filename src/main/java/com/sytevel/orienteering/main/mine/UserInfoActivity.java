/*
 * Shows the user's profile (nickname, id, gender, avatar) and lets the user change nickname,
 * gender and avatar and save them. Cached data from UserInfoKeeper is drawn first, then
 * MinePresenter fetches the profile and notifyGetUserInfoSuccess redraws it. Nickname edits happen
 * in another screen and are picked up by reloading on its result; gender comes from a
 * SelectStringDialog whose choice is written into the label; a picked avatar comes back through
 * onActivityResult and starts an upload. Saving reads back what the labels show and hands it to a
 * ModifyUserInfoPresenter, whose success notice reloads the profile.
 */
package com.sytevel.orienteering.main.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.bean.ImageItem;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.main.constant.Gender;
import com.sytevel.orienteering.main.constant.StrSelects;
import com.sytevel.orienteering.main.mine.model.UserInfoKeeper;
import com.sytevel.orienteering.main.mine.model.UserInfoResponse;
import com.sytevel.orienteering.model.imageloader.ImageLoaderProxy;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.SelectStringDialog;
import com.sytevel.orienteering.widget.image.RoundedImageView;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import java.util.ArrayList;

public class UserInfoActivity extends BaseRxFragmentActivity implements View.OnClickListener, SelectStringDialog.SelectListener, MineContract.View,
        ModifyUserInfoContract.View {
    /**
     * Reads the profile; created in initData, after the views exist.
     */
    private MinePresenter presenter;
    private TextView tvUserGender;
    private TextView tvUserId;
    private RoundedImageView ivAvatar;
    private PopupWindow popupWindowDetails;
    private TextView tvNick;
    public static final String   ISORIGIN="isorigin";
    public final static int IMAGE_PICKER = 100;
    String permissions[] = new String[]{"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.INTERNET"};
    /**
     * Created on the first save or avatar pick and then reused by both.
     */
    private ModifyUserInfoPresenter modifyUserInfoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Views must be found before initData, because getUserInfo may draw cached data straight
        // away.
        initView();
        initData();
    }

    private void initData() {
        presenter = new MinePresenter(this);
        getUserInfo();

    }

    private void getUserInfo() {
        // The cached copy may be null; the fetch below runs either way and redraws on success.
        UserInfoResponse.Data data = UserInfoKeeper.getUserInfo();
        if (data != null) {
            showUserinfo(data);
        }

        subscribe(presenter.getUserinfo());
    }

    private void initView() {
        tvUserGender = (TextView) findViewById(R.id.tv_user_gender);
        tvUserId = (TextView) findViewById(R.id.tv_user_id);
        ivAvatar = (RoundedImageView) findViewById(R.id.iv_user_head);
        tvNick = (TextView) findViewById(R.id.tv_user_nick);
        initTitleBar();
        initListener();

    }

    private void initListener() {
        // The whole rows are clickable, not just their labels.
        findViewById(R.id.rl_user_nick).setOnClickListener(this);
        findViewById(R.id.rl_user_gender).setOnClickListener(this);
        findViewById(R.id.rl_user_head).setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBarView runRecordTitleBar = (TitleBarView) this.findViewById(R.id.run_record_title_view);
        runRecordTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.view_title_bar_green));
        runRecordTitleBar.setTitleText(getResources().getText(R.string.str_user_info));
        runRecordTitleBar.showIvRightLeft(false);
        runRecordTitleBar.showIvRight(true);
        runRecordTitleBar.setIvRightText(getString(R.string.str_save));

        // The left item goes back without saving; the right item is the text Save button.
        runRecordTitleBar.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvLeftClicked() {
                onBackPressed();
            }

            @Override
            public void onIvRightClicked() {
                // A gender chosen in the dialog only changes the label until Save sends it.
                onSave();
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_user_nick:
                // The nickname is edited in another screen; its result is expected back in
                // onActivityResult, which reloads the profile.
                IPageJumper.Factory.newInstance().goModifyNickActivityForResult(this);
                break;
            case R.id.rl_user_gender:
                // The current label is passed along so the dialog receives the present choice.
                showSelectDialog(StrSelects.GENDER,tvUserGender.getText().toString());
                break;
            case R.id.rl_user_head:
                // Picked images are read back in onActivityResult's result-code 1004 branch.
                IPageJumper.Factory.newInstance().goImageGridActivityForResult(this);
                break;
        }
    }



    public static void getPicFromAlbums(Activity activity) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        activity.startActivityForResult(intent, 10000);
    }

    private void onSave() {
        // One presenter is created lazily and shared with the avatar upload, so fields set by one
        // flow stay for the other. A save after an avatar upload sends the uploaded address again.
        // An upload after a save resends the saved nickname. Both send the shown sex. Height and
        // weight are never set here and go out as 0.
        if (modifyUserInfoPresenter==null){
            modifyUserInfoPresenter=new ModifyUserInfoPresenter(this);
        }

        String nickName = tvNick.getText().toString();
        // The placeholder shown for an empty nickname is turned back into an empty nickname, so it
        // is not sent as a real name.
        if (!TextUtils.isEmpty(nickName)) {
            if (nickName.equals(getString(R.string.str_no_nick_name))) {
                nickName = "";
            }

        }

        subscribe(modifyUserInfoPresenter
                .setNickName(nickName)
                .setSex(shownSex())
                .modifyUserInfo());

    }

    /**
     * The gender the screen shows. Any label other than the man string, including empty text, is
     * woman.
     */
    private int shownSex() {
        int sex=Gender.WOMAN.value;

        String str = tvUserGender.getText().toString();
        // This compares with the string resource, while showUserinfo writes Gender.MAN.valueName;
        // if the two differ, a loaded man is saved back as woman.
        if (!TextUtils.isEmpty(str) && str.equals(getString(R.string.str_gender_man))) {
            sex=Gender.MAN.value;
        }
        return sex;
    }

    private void showSelectDialog(StrSelects strSelects,String oldStr) {

        SelectStringDialog dialog = new SelectStringDialog();
        Bundle b = new Bundle();
        b.putInt("select_type", strSelects.value);
        // With an empty label the select_str key is left out of the arguments.
        if (!TextUtils.isEmpty(oldStr)){
            b.putString("select_str",oldStr);
        }

        dialog.setArguments(b);
        dialog.show(getSupportFragmentManager(), "SelectStringDialog");
    }

    @Override
    public void selectStr(int selectType, String selectedText) {
        // selectType is ignored because this screen opens only the gender dialog.
        tvUserGender.setText(selectedText);
    }

    @Override
    public void notifyGetUserInfoSuccess(UserInfoResponse.Data data) {
        // Null data leaves the labels as they are.
        if (data != null) {
           showUserinfo(data);
        }
    }

    private void showUserinfo(UserInfoResponse.Data data) {

        if (TextUtils.isEmpty(data.nickName)) {
            tvNick.setText(R.string.str_no_nick_name);
        } else {
            tvNick.setText(data.nickName);
        }
        tvUserId.setText(String.valueOf(data.id));

        String sex = data.sex;
        // data.sex is a String compared with MAN's value as a number string; null, empty or any
        // other value shows woman.
        if (!TextUtils.isEmpty(sex) && sex.equals(String.valueOf(Gender.MAN.value))) {
            tvUserGender.setText(Gender.MAN.valueName);
        } else {
            tvUserGender.setText(Gender.WOMAN.valueName);
        }

        // The drawable id is handed to the image loader as the default head image.
        ImageLoaderProxy.getInstance().displayImage(data.avatar,ivAvatar,R.drawable.pic_head_default_man_260);
    }

    @Override
    public void notifyStartModifyUserInfo(String modify) {

    }

    @Override
    public void notifyModifyUserInfoSuccess(String success) {
        // A fixed success text is shown instead of the server message, then the profile is
        // reloaded so the screen shows what was saved.
        ToastUtil.toast(getString(R.string.str_save_success));
        getUserInfo();
    }

    @Override
    public void notifyModifyUserInfoFailed(String failed) {
        // The text can be empty, since the error paths pass an empty string.
        ToastUtil.toast(failed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 17 && resultCode == RESULT_OK){
            getUserInfo();

        } else if (resultCode == 1004 && data != null) {

            // Only the first picked image is used.
            ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

            if (!imageList.isEmpty()){
                // The 48dp preview size converted to pixels for the loader.
                int dip48 = AppUtil.dip2px(UserInfoActivity.this, 48.0F);
                // The local preview is shown before uploading and stays even if the upload or save
                // fails.
                ImageLoaderProxy.getInstance().displayImage(imageList.get(0).path,ivAvatar,dip48,dip48);

                if (modifyUserInfoPresenter==null){
                    modifyUserInfoPresenter=new ModifyUserInfoPresenter(this);
                }

                // The local path is handed over; the presenter swaps it for the uploaded address
                // before saving, with the shown sex.
                subscribe(modifyUserInfoPresenter.setAvatar(imageList.get(0).path).setSex(shownSex()).uploadHeadPath());
            }

        }
    }
}
