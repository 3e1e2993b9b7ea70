/*
 * Runs a two-step password-reset screen: step one takes a phone number, a graphic captcha and an
 * SMS code, and step two takes a new password, with isFirstRegistPage telling which step is
 * showing. The captcha is loaded on create and again on tapping its image, and the key that comes
 * with it must go with the first SMS request. Requesting a code starts a 60-second countdown on
 * the code button; when it ends, the label switches to the retry text and the next tap resends
 * with the stored verifyToken. A successful SMS check stores smsToken and swaps in the password
 * field; resetPwd sends that token, and success closes the screen. Every request goes through the
 * presenter, which reports back through the View callbacks.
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

public class ForgetPwdActivity extends BaseRxFragmentActivity implements ForgetPwdContract.View, View.OnClickListener {
    private ClearEditText editPhoneNum, editVCode, editPwd;
    private ForgetPwdContract.Presenter mPresenter = null;
    private LinearLayout llXieyi;
    private TextView tvDoNext, tvGetCode, tvPwdMind;
    private Subscription mVCodeCountDownSub;
    private TitleBarView titleBarView;
    private RelativeLayout rlSmsCode;
    private View viewLine;
    /**
     * smsToken comes from a successful SMS check and is sent with the reset; verifyToken comes
     * from the first code request and is reused for resends.
     */
    private String smsToken, verifyToken;
    /**
     * True while the countdown shows a remaining time; it keeps the code button disabled as long
     * as the phone number is unchanged.
     */
    private boolean isGetVerify = false;
    /**
     * Selects step one (phone and SMS code) or step two (new password) for the button checks, the
     * clicks and the back icon.
     */
    private boolean isFirstRegistPage = true;
    /**
     * Whitespace-free phone number of the last first-time code request; editing the field to a
     * different number resets the countdown.
     */
    private String lastPhoneNum = "";
    private ImageView ivImgCode;
    private EditText etImgCode;
    /**
     * Key delivered with the current captcha image; it is empty until one arrives, and the code
     * button refuses to send while it is empty.
     */
    private String verifyKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
        mPresenter = new ForgetPwdPresenter(this);
        subscribe(mPresenter.getImgCode());
    }

    /**
     * Recomputes both buttons from the fields. The code button needs a valid phone. If that phone,
     * with whitespace removed, differs from lastPhoneNum, any running countdown is dropped and the
     * button is reset; otherwise the button stays disabled while isGetVerify is set. The next
     * button needs an SMS code of at least 4 characters in step one, or a password of at least 6
     * in step two, and in step one the phone is not checked for it.
     */
    private void checkButtonStatus() {
        Editable editable = editPhoneNum.getEditableText();
        if (editable == null || !isPhoneValid(editable.toString())) {
            tvGetCode.setEnabled(false);
        } else {
            if (TextUtils.isEmpty(lastPhoneNum) || !lastPhoneNum.equals(editable.toString().replaceAll
                    ("\\s", ""))) {
                cancelCountDownSub();
                tvGetCode.setText(R.string.get_verify_code);
                isGetVerify = false;
                tvGetCode.setEnabled(true);
            } else {
                if (isGetVerify) {
                    tvGetCode.setEnabled(false);
                } else {
                    tvGetCode.setEnabled(true);
                }
            }
        }

        if (isFirstRegistPage) {
            Editable editableVCode = editVCode.getEditableText();
            if (editableVCode == null || "".equals(editableVCode.toString()) || editableVCode.length()< 4) {
                tvDoNext.setEnabled(false);
            } else {
                tvDoNext.setEnabled(true);
            }
        } else {
            Editable editablePwd = editPwd.getEditableText();
            if (editablePwd == null || "".equals(editablePwd.toString()) || editablePwd.length() < 6) {
                tvDoNext.setEnabled(false);
            } else {
                tvDoNext.setEnabled(true);
            }
        }
    }

    /**
     * 手机号校验：长度为11或13，去掉空白后为11位
     *
     * @param phone 手机号
     */
    private boolean isPhoneValid(String phone) {
        // Examples: "13800138000" (11 characters) and "138 0013 8000" (13 characters, 11 after
        // stripping) pass; "138 00138000" fails because 12 is neither allowed length, even though
        // it strips to 11.
        return phone != null && (phone.length() == 11 || phone.length() == 13) &&
                phone.replaceAll("\\s", "").length() == 11;
    }

    private void initView() {
        initTitleBar();
        llXieyi = (LinearLayout) findViewById(R.id.ll_xieyi);
        editPhoneNum = (ClearEditText) findViewById(R.id.edit_regist_phone_number);
        editVCode = (ClearEditText) findViewById(R.id.edit_regist_verify_code);
        tvDoNext = (TextView) findViewById(R.id.tv_next_step);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        ivImgCode = (ImageView) findViewById(R.id.iv_img_code);
        etImgCode = (EditText) findViewById(R.id.et_img_code);
        editPhoneNum.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkButtonStatus();
            }
        });
        editVCode.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkButtonStatus();
            }
        });
        tvDoNext.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        ivImgCode.setOnClickListener(this);
        llXieyi.setOnClickListener(this);

        editPwd = (ClearEditText) findViewById(R.id.edit_regist_pwd);
        tvPwdMind = (TextView) findViewById(R.id.tv_pwd_mind);
        rlSmsCode = (RelativeLayout) findViewById(R.id.rl_sms_code);
        editPwd.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // This watcher enables the button only while the password has at least 6
                // characters.
                tvDoNext.setEnabled(s != null && s.length() >= 6);
            }
        });
        viewLine = findViewById(R.id.view_line);
    }

    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        titleBarView.setTitleText(getResources().getText(R.string.str_forget_pwd));
        titleBarView.setIvLeftIcon('\ue9ad');
        titleBarView.setIvLeftIconColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.setTvTitleColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.setIvRightIcon('\ue9ae');
        titleBarView.setIvRightTextSize(14);
        titleBarView.setIvRightTextColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.showIvRightLeft(false);
        titleBarView.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvLeftClicked() {
                // In step two the left icon returns to step one instead of leaving: it drops
                // smsToken and the typed password, restores the step-one views and re-evaluates
                // the buttons, so a new SMS check is needed before another reset.
                if (isFirstRegistPage) {
                    onBackPressed();
                } else {
                    smsToken = "";
                    editPhoneNum.setVisibility(View.VISIBLE);
                    rlSmsCode.setVisibility(View.VISIBLE);
                    editPwd.setVisibility(View.INVISIBLE);
                    tvPwdMind.setVisibility(View.INVISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                    tvDoNext.setText(getString(R.string.str_next_step));
                    editPwd.setText("");
                    isFirstRegistPage = true;
                    checkButtonStatus();
                }
            }

            @Override
            public void onIvRightClicked() {
                super.onIvRightClicked();
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img_code:
                subscribe(mPresenter.getImgCode());
                break;
            case R.id.ll_xieyi:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.tv_get_code:
                String phone = editPhoneNum.getEditableText().toString().replaceAll("\\s", "");
                if (!AppUtil.isMobileNO(phone)) {
                    ToastUtil.toast(getString(R.string.str_phone_not_valid));
                    return;
                }
                if (StringUtil.isEmpty(etImgCode.getText().toString())) {
                    ToastUtil.toast("请输入图形编码");
                    return;
                }
                if (StringUtil.isEmpty(verifyKey)) {
                    ToastUtil.toast("图形编码验证失败");
                    return;
                }
                // Disabled before sending so repeated taps cannot fire a second request; the
                // countdown or a failure callback enables it again.
                tvGetCode.setEnabled(false);
                // The label doubles as state. It reads the retry text only after a finished
                // countdown, and then the resend path with the stored verifyToken is taken;
                // otherwise the captcha and its key go with a first request, whose number is
                // recorded in lastPhoneNum.
                if (tvGetCode.getText().toString().equals(getString(R.string.retry_get))) {
                    subscribe(mPresenter.getVerifyCodeAgain(phone, verifyToken));
                } else {
                    subscribe(mPresenter.getVerifyCode(phone, etImgCode.getText().toString(), verifyKey));
                    lastPhoneNum = phone;
                }
                break;
            case R.id.tv_next_step:
                String phoneNum = editPhoneNum.getEditableText().toString().replaceAll("\\s", "");
                // Step one submits the typed SMS code for checking; step two sends the new
                // password with the smsToken from that check.
                if (isFirstRegistPage) {
                    subscribe(mPresenter.checkSms(phoneNum, editVCode.getEditableText().toString()));
                } else {
                    String pwd = editPwd.getText().toString();
                    subscribe(mPresenter.resetPwd(pwd, phoneNum, smsToken));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyGetVCodeStart() {
        // The presenter calls this before its network request, so the countdown starts at once,
        // whatever the outcome.
        triggerCountDown();
    }

    @Override
    public void notifyGetVCodeFail(String msg) {
        // Stops the countdown and restores the first-request label, so the next tap goes through
        // getVerifyCode with the captcha rather than the resend path.
        cancelCountDownSub();
        isGetVerify = false;
        tvGetCode.setText(R.string.get_verify_code);
        tvGetCode.setEnabled(true);
        ToastUtil.toast(msg);
    }

    @Override
    public void notifyGetVCodeSuccess(String verifyToken) {
        // Kept for a later resend. A successful resend passes the same token back.
        this.verifyToken = verifyToken;
    }

    @Override
    public void notifyCheckSmsStart() {

    }

    @Override
    public void notifyCheckSmsFailed(String msg) {
        ToastUtil.toast(msg);
    }

    @Override
    public void notifyGetImgCodeSuccess(String image, String key) {
        // Keeps the key for the next code request, then Base64-decodes the second comma-separated
        // part of image into the bitmap shown in ivImgCode.
        this.verifyKey = key;
        byte[] decodedString = Base64.decode(image.split(",")[1], Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        ivImgCode.setImageBitmap(decodedByte);
    }

    @Override
    public void notifyCheckSmsSuccess(String smsToken) {
        // Switches to step two: hides the phone and code rows, shows the password field and hint,
        // and disables next until the password watcher sees 6 characters; isFirstRegistPage then
        // routes clicks and checks to the step-two rules.
        this.smsToken = smsToken;
        editPhoneNum.setVisibility(View.INVISIBLE);
        rlSmsCode.setVisibility(View.INVISIBLE);
        editPwd.setVisibility(View.VISIBLE);
        tvPwdMind.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.INVISIBLE);
        tvDoNext.setEnabled(false);
        tvDoNext.setText(getString(R.string.str_next_step));
        isFirstRegistPage = false;
    }

    @Override
    public void notifyResetPwdStart(String phone) {

    }

    @Override
    public void notifyResetPwdSuccess() {
        finish();
    }

    @Override
    public void notifyResetPwdFailed(String msg) {
        ToastUtil.toast(msg);
    }

    /**
     * Emits 0 to 59 once per second, mapped to 59 down to 0, so the label reads 59s one second
     * after the request and counts down to 0s. At 0s the label is at once replaced by the retry
     * text and the button is enabled. Any earlier countdown is cancelled first, so only one drives
     * the label.
     */
    private void triggerCountDown() {
        tvGetCode.setEnabled(false);
        cancelCountDownSub();
        mVCodeCountDownSub = Observable.interval(1, TimeUnit.SECONDS)
                .take(60).map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        // map runs on interval's computation thread, not the main thread, so
                        // isGetVerify is only set in the main-thread subscriber below.
                        return 59 - aLong;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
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

    /**
     * Null-safe, and a no-op once the countdown has finished or been cancelled.
     */
    private void cancelCountDownSub() {
        if (mVCodeCountDownSub != null && !mVCodeCountDownSub.isUnsubscribed()) {
            mVCodeCountDownSub.unsubscribe();
        }
    }
}
