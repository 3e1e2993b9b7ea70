/*
 * Login screen offering phone-and-password sign-in and WeChat sign-in. Typing in the phone and
 * password fields updates two flags that gate the login button. A click re-checks the phone number
 * and hands off to LoginPresenter, which reports back through notifyLoginSuccess or
 * notifyLoginFailed. WeChat sign-in sends an auth request through the WeChat SDK, and the outcome
 * comes back as a "wxLogin" broadcast. The inner receiver either stores the session key or opens
 * WeChat registration. The receiver is registered in onCreate and must be unregistered in
 * onDestroy.
 */
package com.sytevel.orienteering.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.account.regist.WxRegistAct;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.impl.TextWatcherImpl;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.state.StateTextView;
import com.sytevel.orienteering.widget.text.ClearEditText;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 登录页面
 * */
public class LoginActivity extends BaseRxFragmentActivity implements LoginContract.View, View.OnClickListener {

    /**
     * Request code checked in onActivityResult: a RESULT_OK carrying this code closes the login
     * screen.
     */
    public static final int LOGIN_REQEUST_CODE = 32;
    private ClearEditText editPhoneNum;
    private LinearLayout wxLogin;
    private ClearEditText editPwd;
    private StateTextView tvLogin;
    private TextView tvForgetPwd, tvRegist;
    private LoginContract.Presenter mPresenter = null;
    /**
     * Each flag is recomputed by its own field's text watcher, and the login button is enabled
     * only while both are true.
     */
    private boolean isInputPhone = false, isInputPwd = false;
    private LocatiopnBroadcast locatiopnBroadcast;
    /**
     * WeChat SDK handle, assigned in onCreate after initView. The WeChat click handler reads it
     * only when clicked, by which time it is set.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");// 将应用id注册到微信
        // The presenter takes this activity both as the Context it uses for storage and as the
        // View it reports to.
        mPresenter = new LoginPresenter(this, this);
        tvLogin.setEnabled(false);

        // Catches the in-app "wxLogin" broadcast that carries the WeChat sign-in outcome to
        // LocatiopnBroadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wxLogin");
        locatiopnBroadcast = new LocatiopnBroadcast();
        // Only this app sends the login result, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(locatiopnBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locatiopnBroadcast, intentFilter);
        }
    }

    /**
     * 判断手机号是否是合法的
     *
     * @param phone - 手机号
     * @return boolean - true 合法
     */
    private boolean isPhoneValid(String phone) {
        // Checks length only: 11 characters, or 13 characters that shrink to 11 once whitespace is
        // removed, such as 11 digits grouped 3-4-4 with two spaces. Digit rules are left to
        // AppUtil.isMobileNO at click time.
        return phone != null &&
                (phone.length() == 11 || phone.length() == 13) &&
                phone.replaceAll("\\s", "").length() == 11;
    }

    private void initView() {
        initTitleBar();
        editPhoneNum = (ClearEditText) findViewById(R.id.edit_login_phone_number);
        wxLogin = (LinearLayout) findViewById(R.id.wx_login);
        editPwd = (ClearEditText) findViewById(R.id.edit_pwd);
        tvLogin = (StateTextView) findViewById(R.id.tv_Login);
        tvLogin.setEnabled(false);
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the WeChat app the request cannot be sent, so the user is told and
                // nothing else happens.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(LoginActivity.this, "未安装微信客户端，请先下载", Toast.LENGTH_LONG).show();
                    return;
                }

                // Requests user-info scope. The outcome is expected back as the "wxLogin"
                // broadcast handled by LocatiopnBroadcast.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            }
        });

        editPhoneNum.addTextChangedListener(new TextWatcherImpl() {
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // The raw text, spaces included, is checked, so the 11-or-13 length rule of
                // isPhoneValid applies.
                if (editable != null && isPhoneValid(editable.toString())) {
                    isInputPhone = true;
                } else {
                    isInputPhone = false;
                }
                setLoginBtnEnable();
            }
        });

        editPwd.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only length matters here: six or more characters counts as entered.
                if (s != null && s.length() >= 6) {
                    isInputPwd = true;
                } else {
                    isInputPwd = false;
                }
                setLoginBtnEnable();
            }
        });

        tvLogin.setOnClickListener(this);

        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tvForgetPwd.setOnClickListener(this);
        tvRegist = (TextView) findViewById(R.id.tv_regist);
        tvRegist.setOnClickListener(this);


    }

    /**
     * Called after either watcher updates its flag, so the button always reflects the latest state
     * of both fields.
     */
    private void setLoginBtnEnable() {
        if (isInputPhone && isInputPwd) {
            tvLogin.setEnabled(true);
        } else {
            tvLogin.setEnabled(false);
        }
    }

    /**
     * The left icon is hidden. The right action, labelled with the quick-login text, just leaves
     * the screen through onBackPressed.
     */
    private void initTitleBar() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        titleBar.setIvLeftIcon('\ue9ae');
        titleBar.showIvLeft(View.INVISIBLE);
        titleBar.setIvLeftIconColor(ContextCompat.getColor(this, android.R.color.black));
        titleBar.setTitleText(getResources().getText(R.string.str_login_and_regist));
        titleBar.setTvTitleColor(ContextCompat.getColor(this, android.R.color.black));
        titleBar.setIvRightText(getResources().getText(R.string.quick_login));
        titleBar.setIvRightIcon('\ue9ae');
        titleBar.setIvRightTextSize(14);
        titleBar.setIvRightTextColor(ContextCompat.getColor(this, android.R.color.black));
        titleBar.showIvRightLeft(false);
        titleBar.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvRightClicked() {
                super.onIvRightClicked();
                onBackPressed();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_forget_pwd) {  //忘记密码
            IPageJumper.Factory.newInstance().goForgetPwdActivity(this);

        } else if (id == R.id.tv_Login) {  //点击登录
            // Whitespace is stripped before the stricter check, so a grouped 13-character entry
            // that enabled the button becomes 11 digits here.
            String phoneNum = editPhoneNum.getEditableText().toString().replaceAll("\\s","");
            if (!AppUtil.isMobileNO(phoneNum)){
                ToastUtil.toast(getString(R.string.str_phone_not_valid));
                return;
            }
            String pwd = editPwd.getEditableText().toString();
            // The Subscription goes to the base activity's subscribe. The result arrives later
            // through the LoginContract.View callbacks.
            subscribe(mPresenter.login(phoneNum, pwd));

        }else if (id==R.id.tv_regist){
            // Started for a result, which onActivityResult inspects.
            IPageJumper.Factory.newInstance().goRegistactivityForResult(this);

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; leaving it registered would leak the receiver
        // once the activity is gone.
        unregisterReceiver(locatiopnBroadcast);
    }


    @Override
    public void notifyLoginStart() {

    }

    @Override
    public void notifyLoginSuccess() {
        // The presenter has already stored the session key. Event id 0 is the same bus event the
        // WeChat success path sends.
        ILibBisBusContract.Factory.getSingleInstance().send(BusEvent.Builder.newBuilder().setId(0).build());
        ToastUtil.toast("登录成功");
        finish();
    }

    @Override
    public void notifyLoginFailed(String errMsg) {
        ToastUtil.toast(errMsg);

    }

    /**
     * Turns the WeChat outcome into an action. loginType "1" stores the sessionKey, announces it
     * and closes the screen. "2" opens WxRegistAct with the WeChat openid and nickName.
     */
    class LocatiopnBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wxLogin")) {
                // Any other loginType value does nothing.
                if (intent.getStringExtra("loginType").equals("1")) {
                    // Written under the same encrypted preference key that LoginPresenter and
                    // SessionKeeper use.
                    ILibStorageContract.Factory.getSingleInstance()
                            .getSharedPreference(LoginActivity.this, AuthConstant.AUTH_SP_NAME)
                            .putIntoEncrypt(AuthConstant.AUTH_SP_KEY_SESSION, intent.getStringExtra("sessionKey"));
                    ILibBisBusContract.Factory.getSingleInstance().send(BusEvent.Builder.newBuilder().setId(0).build());
                    finish();
                } else if (intent.getStringExtra("loginType").equals("2")) {

                    Intent wxInfo=new Intent(LoginActivity.this,WxRegistAct.class);
                    wxInfo.putExtra("openid",intent.getStringExtra("openid"));
                    wxInfo.putExtra("nickName",intent.getStringExtra("nickName"));
                    // Started without asking for a result, so this screen stays open beneath
                    // WxRegistAct.
                    startActivity(wxInfo);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only for a RESULT_OK returned with LOGIN_REQEUST_CODE, such as from a screen
        // started for result from here.
        if(requestCode == LOGIN_REQEUST_CODE && resultCode== Activity.RESULT_OK){
            finish();
        }
    }
}
