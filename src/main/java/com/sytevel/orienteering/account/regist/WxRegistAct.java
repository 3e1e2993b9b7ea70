/*
 * Binds a phone number to an account identified by the openid and nickName extras passed in the
 * launching intent. On start the presenter loads a picture code, and its key is kept in verifyKey.
 * The user enters a phone number and the picture code and asks for an SMS code, which starts a
 * 60-second countdown on the get-code button. "Next" has the presenter check the SMS code, and on
 * success wxBdPhone posts the binding form itself with OkHttp. The presenter reports back through
 * the notify* callbacks, which set the shared tokens and flags that checkButtonStatus and onClick
 * read.
 */
package com.sytevel.orienteering.account.regist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.Toast;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.bean.WxBdingBean;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.impl.TextWatcherImpl;
import com.sytevel.orienteering.net.Urls;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.utils.StringUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.text.ClearEditText;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Serves as the View half of RegistContract: RegistPresenter is built with this activity and
 * reports each request's start, success or failure through the notify* methods below.
 */
public class WxRegistAct extends BaseRxFragmentActivity implements RegistContract.View, View.OnClickListener {

    private RegistContract.Presenter mPresenter = null;
    private ClearEditText editVCode;
    private PublishSubject<CharSequence> mSubject;
    private ClearEditText editPhoneNum;
    private TextView tvGetCode;
    private TextView tvDoNext;
    /**
     * The running countdown subscription, or null before the first countdown; it is cancelled
     * before a new one starts so that two timers never write the button text at once.
     */
    private Subscription mVCodeCountDownSub;
    private TitleBarView titleBarView;
    /**
     * Set to true only while the countdown shows a value above zero; checkButtonStatus uses it to
     * keep the button disabled for an unchanged number.
     */
    private boolean isGetVerify = false;
    /**
     * Set by notifyGetVCodeSuccess, then sent back when the user taps the button again after the
     * countdown has ended.
     */
    private String verifyToken;
    /**
     * Set by notifyCheckSmsSuccess and read by wxBdPhone when it builds the form; the title bar's
     * back action clears it.
     */
    private String smsToken;
    /**
     * Becomes false once the SMS check succeeds; the left title-bar icon then restores the first
     * page instead of leaving.
     */
    private boolean isFirstRegistPage = true;
    /**
     * The stripped phone number of the last first-time code request; a different valid number
     * resets the countdown in checkButtonStatus.
     */
    private String lastPhoneNum = "";
    private EditText ed_pwd;
    private LinearLayout llXieyi;
    private ImageView ivImgCode;
    private EditText etImgCode;
    /**
     * getStringExtra returns null when the extra is absent, so these "" defaults only hold until
     * onCreate overwrites them.
     */
    private String openid="";
    private String nickName="";
    private String verifyKey="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_regist);
        initView();
        mPresenter = new RegistPresenter(this);
        mSubject = PublishSubject.create();
        // Read after initView and before any request, because wxBdPhone sends both values.
        openid = getIntent().getStringExtra("openid");
        nickName = getIntent().getStringExtra("nickName");
        // Asks for a picture code straight away, so verifyKey is filled before the user can
        // request an SMS code.
        subscribe(mPresenter.getImgCode());
    }

    /**
     * Recomputes whether the get-code button is enabled; it runs on every text change in the phone
     * and SMS-code fields.
     */
    private void checkButtonStatus() {
        // 控制获取验证码按钮的状态
        Editable editable1 = editPhoneNum.getEditableText();
        if (editable1 != null && isPhoneValid(editable1.toString())) {
            // A new valid number drops any running countdown. For example, after a request for
            // 12345678901, editing the field to 12345678902 resets the text to get_verify_code and
            // enables the button.
            if (TextUtils.isEmpty(lastPhoneNum) || !lastPhoneNum.equals(editable1.toString().replaceAll("\\s", ""))) {
                cancelCountDownSub();
                tvGetCode.setText(R.string.get_verify_code);
                isGetVerify = false;
                tvGetCode.setEnabled(true);
            } else {
                // If the number is unchanged, the button stays disabled while the countdown runs
                // and comes back once it reaches zero.
                if (isGetVerify) {
                    tvGetCode.setEnabled(false);
                } else {
                    tvGetCode.setEnabled(true);
                }
            }
        } else {
            tvGetCode.setEnabled(false);
        }

        if (isFirstRegistPage) {
            Editable editable2 = editVCode.getEditableText();
            if (editable2 != null && !"".equals(editable2.toString())){
                editable2.length();
            }
        } else {
            Editable editable2 = editPwd.getEditableText();
            if (editable2 != null && !"".equals(editable2.toString())) {
                editable2.length();
            }
        }
    }

    /**
     * Accepts 11 characters, or 13 that include two whitespace characters, and needs exactly 11
     * characters once whitespace is removed. For example, "123 4567 8901" (13) becomes 11 and
     * passes, while "12345678901 " (12) fails on length alone.
     */
    private boolean isPhoneValid(String content) {
        if (content != null) {
            // 11 , 13 补全位数为11位验证。
            if ((content.length() == 11 || content.length() == 13) && content.replaceAll("\\s", "").length() == 11) {
                return true;
            }
        }

        return false;
    }

    private void initView() {
        initTitleBar();
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        llXieyi = (LinearLayout) findViewById(R.id.ll_xieyi);
        editPhoneNum = (ClearEditText) findViewById(R.id.edit_regist_phone_number);
        editVCode = (ClearEditText) findViewById(R.id.edit_regist_verify_code);
        ivImgCode = (ImageView) findViewById(R.id.iv_img_code);
        etImgCode = (EditText) findViewById(R.id.et_img_code);
        tvDoNext = (TextView) findViewById(R.id.tv_next_step);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);

        // Both watchers re-run checkButtonStatus, so the button state follows every edit.
        editPhoneNum.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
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
        llXieyi.setOnClickListener(this);
        ivImgCode.setOnClickListener(this);

        // ===========================
        // 验证密码的控件初始化
        // ===========================
        editPwd = findViewById(R.id.edit_regist_pwd);
        // These views belong to the password step; the back action in initTitleBar toggles their
        // visibility.
        tvPwdMind = findViewById(R.id.tv_pwd_mind);
        rlSmsCode = findViewById(R.id.rl_sms_code);
        editPwd.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable != null) {
                    editable.length();
                }
            }
        });
    }

    /**
     * Declared after initView but assigned inside it, so they are set before any listener can
     * fire.
     */
    private ClearEditText editPwd;
    private TextView tvPwdMind;
    private RelativeLayout rlSmsCode;

    private void initTitleBar() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        titleBarView.setTitleText("绑定手机号");
        titleBarView.setIvLeftIcon('\ue9ad');
        titleBarView.setIvLeftIconColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.setTvTitleColor(ContextCompat.getColor(this, android.R.color.black));


        titleBarView.setIvRightIcon('\ue9ae');
        titleBarView.setIvRightTextSize(14);
        titleBarView.setIvRightTextColor(ContextCompat.getColor(this, android.R.color.black));
        titleBarView.showIvRightLeft(false);
        // The left icon acts as "back": on the first page it leaves, otherwise it clears smsToken
        // and shows the phone and SMS-code fields again.
        titleBarView.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvLeftClicked() {
                if (isFirstRegistPage) {
                    onBackPressed();
                } else {
                    smsToken = "";
                    editPhoneNum.setVisibility(View.VISIBLE);
                    rlSmsCode.setVisibility(View.VISIBLE);
                    editPwd.setVisibility(View.INVISIBLE);
                    tvPwdMind.setVisibility(View.INVISIBLE);
                    tvDoNext.setText(getString(R.string.str_next_step));
                    editPwd.setText("");
                    // Restoring this flag makes the next left-icon tap leave the screen.
                    isFirstRegistPage = true;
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
            case R.id.iv_img_code:   //图形验证码
                subscribe(mPresenter.getImgCode());
                break;
            case R.id.ll_xieyi:   //注册协议
                startActivity(new Intent(this,ProtocolActivity.class));
                break;
            case R.id.tv_get_code:// 获取手机验证码
                // Whitespace is stripped so that a spaced entry such as "123 4567 8901" is
                // validated and sent as 11 digits.
                String phoneNum = editPhoneNum.getEditableText().toString().replaceAll("\\s", "");

                if (!AppUtil.isMobileNO(phoneNum)) {
                    ToastUtil.toast(getString(R.string.str_phone_not_valid));
                    return;
                }
                if (StringUtil.isEmpty(etImgCode.getText().toString())) {
                    ToastUtil.toast("请输入图形编码");
                    return;
                }
                // verifyKey stays "" until notifyGetImgCodeSuccess stores the key for the picture
                // code shown.
                if (StringUtil.isEmpty(verifyKey)) {
                    ToastUtil.toast("图形编码验证失败");
                    return;
                }
                // Disabled before the request is sent, so a double tap cannot send two requests;
                // notifyGetVCodeFail enables it again.
                tvGetCode.setEnabled(false);
                // The button reads retry_get only after a countdown has finished, so a repeat
                // request goes to getWxBdVca with the earlier verifyToken and skips recording the
                // number.
                if (tvGetCode.getText().toString().equals(getString(R.string.retry_get))) {
                    subscribe(mPresenter.getWxBdVca(phoneNum,verifyToken));//获取验证码
                    return;
                }
                // A first request sends the picture code with verifyKey so the server can match it
                // to the image shown.
                subscribe(mPresenter.getVerifyCodeTwo(phoneNum,etImgCode.getText().toString(),verifyKey));//获取验证码
                // Recording the number lets checkButtonStatus keep the countdown running while the
                // field is unchanged.
                lastPhoneNum = phoneNum;//记录手机号码
                break;
            case R.id.tv_next_step:     // 下一步
                if (StringUtil.isEmpty(editPhoneNum.getEditableText().toString())) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (StringUtil.isEmpty(editVCode.getEditableText().toString())) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                // The password comes from ed_pwd, which is also what notifyCheckSmsSuccess sends
                // to wxBdPhone.
                if (StringUtil.isEmpty(ed_pwd.getText().toString())) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                String phoneNum11 = editPhoneNum.getEditableText().toString().replaceAll("\\s", "");
                // Only the SMS check is sent here; the binding request follows from
                // notifyCheckSmsSuccess.
                subscribe(mPresenter.checkSms(phoneNum11, editVCode.getEditableText().toString()));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * display the fail UI
     */
    @Override
    public void notifyGetVCodeFail(String msg) {
        // Stops any countdown and puts the button back to its first-request text, so the next tap
        // takes the picture-code path again.
        cancelCountDownSub();
        isGetVerify = false;
        tvGetCode.setText(R.string.get_verify_code);
        tvGetCode.setEnabled(true);
        ToastUtil.toast(msg);
    }

    /**
     * 获取验证码成功
     *
     * @param verifyToken
     */
    @Override
    public void notifyGetVCodeSuccess(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    /**
     * 获取验证码开始
     */
    @Override
    public void notifyGetVCodeStart() {
        // The countdown starts when the request starts, not when it succeeds; a failure cancels it
        // in notifyGetVCodeFail.
        triggerCountDown();
    }

    /**
     * 短信验证码检查开始
     */
    @Override
    public void notifyCheckSmsStart() {

    }

    /**
     * 短信验证码检查成功
     *
     * @param smsToken
     */
    @Override
    public void notifyCheckSmsSuccess(String smsToken) {
        // Must be stored before wxBdPhone runs, because the form reads the field rather than a
        // parameter.
        this.smsToken = smsToken;
        isFirstRegistPage = false;
        wxBdPhone(editPhoneNum.getEditableText().toString().replaceAll("\\s", ""),ed_pwd.getText().toString());
    }

    /**
     * 短信验证码检查失败
     *
     * @param msg
     */
    @Override
    public void notifyCheckSmsFailed(String msg) {
        ToastUtil.toast(msg);
    }

    /**
     * 注册成功，将进入登录过程。
     *
     * @param token
     */
    @Override
    public void notifyRegistSuccess(String token) {
        // Starts loading user info and returns RESULT_OK with an empty intent to the caller.
        subscribe(mPresenter.getUserInfo());
        setResult(Activity.RESULT_OK,new Intent());
        finish();
    }

    /**
     * 注册失败
     *
     * @param msg
     */
    @Override
    public void notifyRegistFailed(String msg) {
        ToastUtil.toast(msg);
    }


    @Override
    public void notifyGetImgCodeSuccess(String data,String key) {
        // The key is kept so that the next SMS request can be matched with this image.
        this.verifyKey = key;
        // Expects a prefixed string such as "data:image/...;base64,AAAA" and decodes only the part
        // after the first comma.
        String jjpgBase64Data = data.split(",")[1];
        byte[] decodedBytes = Base64.decode(jjpgBase64Data,android.util.Base64.DEFAULT);
        // BitmapFactory returns null if the bytes are not an image it can read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        ivImgCode.setImageBitmap(bitmap);
    }

    private void triggerCountDown() {
        tvGetCode.setEnabled(false);
        cancelCountDownSub();
        final int timeout = 60;//单位s
        // interval emits 0, 1, 2, … one second apart, and take(60) stops after 60 values. The map
        // turns them into 59 down to 0: the first tick shows "59s", and the sixtieth gives 0,
        // which shows retry_get.
        mVCodeCountDownSub = Observable.interval(1,
                TimeUnit.SECONDS).take(timeout).map(new Func1<Long, Long>() {
            @Override
            public Long call(Long aLong) {
                return timeout - 1 - aLong;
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
        // Passed to the base-class subscribe like the presenter requests.
        subscribe(mVCodeCountDownSub);
    }

    private void cancelCountDownSub() {
        if (mVCodeCountDownSub != null && !mVCodeCountDownSub.isUnsubscribed()) {
            mVCodeCountDownSub.unsubscribe();
        }
    }

    /*微信绑定手机号*/
    public void wxBdPhone(String phone,String pwd){
        // Builds a fresh client for each binding request.
        OkHttpClient client = new OkHttpClient();
        // 参数需要编码，避免特殊字符破坏表单；密码和令牌放在请求体里，不进 URL
        String form = "smsToken="+Uri.encode(smsToken)
                +"&mobile="+Uri.encode(phone)
                +"&pwd="+Uri.encode(pwd)
                +"&nationCode=86"
                +"&openid="+Uri.encode(openid)
                +"&nickName="+Uri.encode(nickName)
                +"&type="+"wxBind"
                +"&bindType="+2;
        // The form is posted to Urls.getWxBding() as an urlencoded body.
        Request request = new Request.Builder()
                .url(Urls.getWxBding())
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form))
                .build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on its own background thread, which is why the error toast
        // below uses toastFromThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
              // A network failure closes the screen without setting a result.
              finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string before parsing.
                final String cycleDoneSubjectBean=response.body().string();
                Gson gson = new Gson();
                WxBdingBean bindingBean = null;
                try {
                    bindingBean = gson.fromJson(cycleDoneSubjectBean, WxBdingBean.class);
                } catch (JsonSyntaxException e) {
                    // handled below as no reply
                }
                // An empty or non-JSON reply, such as an error page, ends as a failed call does.
                if (bindingBean == null) {
                    finish();
                    return;
                }
                // Code 0 means success: the session key is broadcast and the screen closes. Any
                // other code shows the server message and leaves the form open.
                if(bindingBean.getCode()==0){
                    Intent intent = new Intent();
                    intent.putExtra("sessionKey",bindingBean.getData().getSessionKey());
                    intent.putExtra("loginType","1");
                    intent.setAction("wxLogin");
                    // setPackage keeps the "wxLogin" broadcast inside this app, so only its own
                    // receivers get the session key.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                }else{
                    ToastUtil.toastFromThread(bindingBean.getMsg());
                }
            }
        });
    }
}
