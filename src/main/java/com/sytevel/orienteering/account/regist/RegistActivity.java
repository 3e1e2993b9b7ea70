/*
 * Runs a two-step phone registration screen. Step one loads an image code, requests an SMS code
 * with the phone number, the typed image text and the key that came with the image, then checks
 * the SMS code. A successful check stores an sms token and swaps the form to a password field, and
 * step two registers with phone, sms token and password, then fetches user info and finishes with
 * RESULT_OK. isFirstRegistPage selects the request Next sends, while a 60-second countdown tracked
 * by isGetVerify and lastPhoneNum governs the get-code button.
 */
package com.sytevel.orienteering.account.regist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.impl.TextWatcherImpl;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.utils.StringUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.text.ClearEditText;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * 快速注册
 */
public class RegistActivity extends BaseRxFragmentActivity implements RegistContract.View, View.OnClickListener {

    private RegistContract.Presenter mPresenter = null;

    private TitleBarView titleBarView;
    private LinearLayout llXieyi;
    private ClearEditText editPhoneNum, editVCode, editPwd;
    private TextView tvDoNext, tvPwdMind;
    private TextView tvGetCode;
    /**
     * 是否触发过获取验证码按钮
     */
    private boolean isGetVerify = false;
    /**
     * 根据此标示区分注册流程位于第一步还是第二步
     */
    private boolean isFirstRegistPage = true;

    /**
     * Countdown subscription; cancelCountDownSub stops it before a new countdown starts, when the
     * phone number changes, and when a code request fails.
     */
    private Subscription mVCodeCountDownSub;
    private PublishSubject<CharSequence> mSubject;
    /**
     * Phone number, with whitespace removed, of the last fresh code request; checkButtonStatus
     * compares the field against it to decide whether the running countdown still applies.
     */
    private String lastPhoneNum = "";

    private String verifyToken;
    /**
     * Set when the SMS check succeeds and cleared when the user returns to step one; regist sends
     * it with the password.
     */
    private String smsToken;
    private ImageView ivImgCode;
    private EditText etImgCode;
    private RelativeLayout rlSmsCode;
    /**
     * Key delivered with each image code and replaced whenever a new image arrives; it is sent
     * with the typed image text when requesting an SMS code.
     */
    private String verifyKey ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist);
        initView();

        mPresenter = new RegistPresenter(this);
        mSubject = PublishSubject.create();
        // Loads the first image code as soon as the screen opens; the get-code click refuses to
        // send until a key from it has arrived.
        subscribe(mPresenter.getImgCode());
    }

    /**
     * 配置按钮状态，通过判断两次电话号码是否一致来设置获取验证码按钮状态
     * 通过验证码或密码长度来设置下一步按钮状态
     */
    private void checkButtonStatus() {
        Editable editable = editPhoneNum.getEditableText();
        // The raw text is tested, so spaces count toward the 11-or-13 length rule in isPhoneValid.
        if (editable == null || !isPhoneValid(editable.toString())) {
            tvGetCode.setEnabled(false);
        } else {
            // A number that differs from the last requested one, spaces ignored, voids the running
            // countdown: it is cancelled and the button returns to its first label and is enabled.
            // Example: during a countdown the user changes one digit, and the button becomes
            // usable at once.
            if (TextUtils.isEmpty(lastPhoneNum) || !lastPhoneNum.equals(editable.toString().replaceAll("\\s", ""))) {
                cancelCountDownSub();
                tvGetCode.setText(R.string.get_verify_code);
                isGetVerify = false;
                tvGetCode.setEnabled(true);
            } else {
                // 号码未变且倒计时仍在进行时保持不可点击
                if (isGetVerify) {
                    tvGetCode.setEnabled(false);
                } else {
                    tvGetCode.setEnabled(true);
                }
            }
        }

        // Next needs at least 4 characters of SMS code on step one and at least 6 of password on
        // step two.
        if(isFirstRegistPage){
            Editable vCodeText = editVCode.getEditableText();
            if (vCodeText == null || "".equals(vCodeText.toString()) || vCodeText.length() < 4) {
                tvDoNext.setEnabled(false);
            } else {
                tvDoNext.setEnabled(true);
            }
        }else {
            Editable pwdText = editPwd.getEditableText();
            if (pwdText == null || "".equals(pwdText.toString()) || pwdText.length() < 6) {
                tvDoNext.setEnabled(false);
            } else {
                tvDoNext.setEnabled(true);
            }
        }

    }

    /**
     * Accepts 11 characters, or 13 that become 11 once whitespace is removed, such as "123 4567
     * 8901"; digits are not checked here, while the get-code click also applies
     * AppUtil.isMobileNO.
     */
    private boolean isPhoneValid(String phone) {
        return phone != null && (phone.length() == 11 || phone.length() == 13) && phone.replaceAll("\\s", "").length() == 11;
    }

    private void initView() {
        initTitleBar();
        llXieyi = findViewById(R.id.ll_xieyi);
        editPhoneNum = findViewById(R.id.edit_regist_phone_number);
        editVCode = findViewById(R.id.edit_regist_verify_code);

        ivImgCode = findViewById(R.id.iv_img_code);
        etImgCode = findViewById(R.id.et_img_code);

        tvDoNext = findViewById(R.id.tv_next_step);
        tvGetCode = findViewById(R.id.tv_get_code);

        editPhoneNum.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                checkButtonStatus();
            }
        });

        editVCode.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                checkButtonStatus();
            }
        });

        llXieyi.setOnClickListener(this);
        tvDoNext.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        ivImgCode.setOnClickListener(this);

        editPwd = findViewById(R.id.edit_regist_pwd);
        tvPwdMind = findViewById(R.id.tv_pwd_mind);
        rlSmsCode = findViewById(R.id.rl_sms_code);
        // This watcher sets only Next and does not re-check the phone or get-code state.
        editPwd.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Enables Next only while the password has at least 6 characters.
                if (editable == null || editable.length() < 6) {
                    tvDoNext.setEnabled(false);
                    return;
                }
                tvDoNext.setEnabled(true);
            }
        });
    }

    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        titleBarView.setTitleText(getResources().getText(R.string.str_quick_regist));
        titleBarView.setIvLeftIcon('\ue9ad');
        titleBarView.setIvLeftIconColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.setTvTitleColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.setIvRightIcon('\ue9ae');
        titleBarView.setIvRightTextSize(14);
        titleBarView.setIvRightTextColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.showIvRightLeft(false);

        // The left icon acts as back: on step one it leaves the screen, on step two it returns to
        // step one, clearing the sms token and password so a new SMS check is needed;
        // checkButtonStatus then re-enables Next from the SMS code still in its field.
        titleBarView.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvLeftClicked() {
                // 重置状态
                if (isFirstRegistPage) {
                    RegistActivity.this.onBackPressed();
                } else {
                    smsToken = "";
                    editPhoneNum.setVisibility(View.VISIBLE);
                    rlSmsCode.setVisibility(View.VISIBLE);
                    editPwd.setVisibility(View.INVISIBLE);
                    tvPwdMind.setVisibility(View.INVISIBLE);
                    tvDoNext.setText(getString(R.string.str_next_step));
                    editPwd.setText("");
                    isFirstRegistPage = true;
                    checkButtonStatus();
                }
            }

            @Override
            public void onIvRightClicked() {
                super.onIvRightClicked();
                RegistActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_img_code:
                subscribe(mPresenter.getImgCode());
                break;
            case R.id.ll_xieyi:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.tv_next_step:
                String phoneNumber = editPhoneNum.getEditableText().toString().replaceAll("\\s", "");
                if (isFirstRegistPage) {
                    // On step one the typed SMS code is checked; on step two the smsToken from
                    // that check goes with the password to regist.
                    subscribe(mPresenter.checkSms(phoneNumber, editVCode.getEditableText().toString()));
                } else {
                    subscribe(mPresenter.regist(phoneNumber, smsToken, editPwd.getEditableText().toString()));
                }

                break;
            case R.id.tv_get_code:
                String phoneNum = editPhoneNum.getEditableText().toString().replaceAll("\\s", "");
                // Checks run in order: phone format, non-empty image text, then a key from a
                // loaded image; the first that fails shows its toast and nothing is sent.
                if (!AppUtil.isMobileNO(phoneNum)) {
                    ToastUtil.toast(getString(R.string.str_phone_not_valid));
                    return;
                }
                if(StringUtil.isEmpty(etImgCode.getText().toString())){
                    ToastUtil.toast("请输入图形编码");
                    return;
                }
                if(StringUtil.isEmpty(verifyKey)){
                    ToastUtil.toast("图形编码验证失败");
                    return;
                }

                // Disabled before the request so repeated taps cannot send twice; the countdown or
                // the failure callback sets the state again later.
                tvGetCode.setEnabled(false);
                // The label picks the request: after a countdown ends it reads retry_get, so the
                // resend uses the stored verifyToken; otherwise a fresh request sends the image
                // code and records lastPhoneNum. Editing the number resets the label, making the
                // next tap a fresh request.
                if (tvGetCode.getText().toString().equals(getString(R.string.retry_get))) {
                    subscribe(mPresenter.getVerifyCodeAgain(phoneNum, verifyToken));
                } else {
                    subscribe(mPresenter.getVerifyCode(phoneNum,  etImgCode.getText().toString(), verifyKey));
                    lastPhoneNum = phoneNum;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void notifyGetVCodeFail(String msg) {
        cancelCountDownSub();
        isGetVerify = false;
        tvGetCode.setText(R.string.get_verify_code);
        tvGetCode.setEnabled(true);
        ToastUtil.toast(msg);
    }

    @Override
    public void notifyGetVCodeSuccess(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    /**
     * The presenter calls this before sending, so the countdown runs even if the request then
     * fails; notifyGetVCodeFail cancels it in that case.
     */
    @Override
    public void notifyGetVCodeStart() {
        triggerCountDown();
    }

    @Override
    public void notifyCheckSmsStart() {

    }

    /**
     * Switches to step two: phone and SMS rows hide, the password field and hint show, and Next is
     * relabelled and disabled until the password watcher sees 6 characters.
     */
    @Override
    public void notifyCheckSmsSuccess(String smsToken) {
        this.smsToken = smsToken;
        editPhoneNum.setVisibility(View.INVISIBLE);
        rlSmsCode.setVisibility(View.INVISIBLE);
        editPwd.setVisibility(View.VISIBLE);
        tvPwdMind.setVisibility(View.VISIBLE);
        tvDoNext.setEnabled(false);
        tvDoNext.setText(getString(R.string.str_commit_regist));
        isFirstRegistPage = false;
    }

    @Override
    public void notifyCheckSmsFailed(String msg) {
        ToastUtil.toast(msg);
    }

    /**
     * Starts the user-info request, then returns RESULT_OK to the caller and closes; the presenter
     * has already stored the session key.
     */
    @Override
    public void notifyRegistSuccess(String sessionKey) {
            subscribe(mPresenter.getUserInfo());
            setResult(RESULT_OK, new Intent());
            finish();
    }

    @Override
    public void notifyGetImgCodeSuccess(String image, String verifyKey) {
        this.verifyKey = verifyKey;
        // Expects text before a comma and Base64 after it, as in a data URI; only the part after
        // the first comma is decoded, and verifyKey is already updated above it.
        byte[] decode = Base64.decode(image.split(",")[1], Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        ivImgCode.setImageBitmap(bitmap);
    }

    @Override
    public void notifyRegistFailed(String msg) {
        ToastUtil.toast(msg);
    }

    /**
     * 触发获取验证码倒计时
     */
    private void triggerCountDown() {
        tvGetCode.setEnabled(false);
        cancelCountDownSub();
        // Emits 60 ticks, one per second starting a second after subscribing; the map turns tick n
        // into 59 - n, so the label runs from 59s down to 0s. At 0 the label becomes retry_get and
        // the button is enabled; every earlier tick keeps it disabled and sets isGetVerify.
        mVCodeCountDownSub = Observable.interval(1, TimeUnit.SECONDS)
                .take(60)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 59 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        tvGetCode.setText(aLong + "s");
                        if (aLong <= 0) {
                            isGetVerify = false;
                            tvGetCode.setText(R.string.retry_get);
                            tvGetCode.setEnabled(true);
                        } else {
                            tvGetCode.setEnabled(false);
                            isGetVerify = true;
                        }
                    }
                });

        subscribe(mVCodeCountDownSub);
    }

    private void cancelCountDownSub() {
        if (mVCodeCountDownSub != null && !mVCodeCountDownSub.isUnsubscribed()) {
            mVCodeCountDownSub.unsubscribe();
        }
    }

}
