/*
 * Runs the network calls of the forgot-password flow for a View. Each method builds a fresh model,
 * runs the request on the io scheduler, delivers on the Android main thread and returns the
 * Subscription for the caller to keep. Thrown errors become the str_network_error text, a response
 * that is not OK passes its msg to a failure callback, and a null response triggers no callback at
 * all. Tokens travel between steps: getVerifyCode yields the verifyToken used for resends, and
 * checkSms yields the smsToken that resetPwd needs.
 */
package com.sytevel.orienteering.account.regist;

import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.account.regist.model.CheckSmsResponse;
import com.sytevel.orienteering.account.regist.model.ForgetPwdModel;
import com.sytevel.orienteering.account.regist.model.ImgCodeResponse;
import com.sytevel.orienteering.account.regist.model.RegistModel;
import com.sytevel.orienteering.account.regist.model.ResendSmsResponse;
import com.sytevel.orienteering.account.regist.model.ResetPwdResponse;
import com.sytevel.orienteering.auth.model.LoginModel;
import com.sytevel.orienteering.auth.model.SendSmsResponse;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPwdPresenter implements ForgetPwdContract.Presenter {
    /**
     * Receives every callback on the main thread, because each request observes on
     * AndroidSchedulers.mainThread().
     */
    private ForgetPwdContract.View mView;

    public ForgetPwdPresenter(ForgetPwdContract.View view) {
        mView = view;
    }

    @Override
    public Subscription getVerifyCode(String phone, String imagecode, String key) {
        // Notified before the request is built, so the view starts its countdown even if the
        // request then fails.
        mView.notifyGetVCodeStart();
        LoginModel loginModel = new LoginModel();
        // Sends the captcha key and the typed captcha with the phone, plus two fixed arguments; on
        // OK a toast is shown and the returned verifyToken is handed to the view.
        return loginModel.getSmsCode(key,imagecode,phone,"86","2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SendSmsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged, and the view gets only the generic network-error
                        // string, not the exception message.
                        Lg.e("获取验证码失败",e);
                        mView.notifyGetVCodeFail(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(SendSmsResponse s) {
                        if (s != null) {
                            if (s.isOK()) {
                                ToastUtil.toast("验证码获取成功");
                                mView.notifyGetVCodeSuccess(s.data.verifyToken);
                            } else {
                                mView.notifyGetVCodeFail(s.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription checkSms(String phone, String imagecode) {
        mView.notifyCheckSmsStart();
        ForgetPwdModel forgetPwdModel = new ForgetPwdModel();
        return forgetPwdModel.checkSmsCode(phone, imagecode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CheckSmsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("检测短信验证码异常：", e);
                        mView.notifyCheckSmsFailed(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(CheckSmsResponse s) {
                        if (s != null) {
                            if (s.isOK()) {
                                Lg.d("检测短信验证码成功");
                                // An OK response without data fires no callback, leaving the view
                                // on step one.
                                if (s.data != null) {
                                    mView.notifyCheckSmsSuccess(s.data.smsToken);
                                }
                            } else {
                                mView.notifyCheckSmsFailed(s.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription getImgCode() {
        // Has no start callback, and both of its failure paths report through
        // notifyCheckSmsFailed, so they reach the view as a toast.
        RegistModel registModel = new RegistModel();
        return registModel.getImgCode().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ImgCodeResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("获取图片验证码异常：", e);
                        mView.notifyCheckSmsFailed(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(ImgCodeResponse s) {
                        if (s != null) {
                            if (s.isOK()) {
                                Lg.d("获取图形验证码成功");
                                // Hands over the image text and the key that the view must send
                                // with the next code request.
                                mView.notifyGetImgCodeSuccess(s.data.image,s.data.verifyKey);
                            } else {
                                mView.notifyCheckSmsFailed(s.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription getVerifyCodeAgain(String phone, final String verifyToken) {
        // Starts the countdown again before resending with the token from the first request.
        mView.notifyGetVCodeStart();
        ForgetPwdModel forgetPwdModel = new ForgetPwdModel();
        return forgetPwdModel.resendSms(phone,verifyToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResendSmsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("重新获取验证码异常：", e);
                        mView.notifyGetVCodeFail(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(ResendSmsResponse s) {
                        if (s != null) {
                            if (s.isOK()) {
                                Lg.d("重新获取验证码成功");
                                // An OK response without data fires nothing here, so the countdown
                                // simply runs on.
                                if (s.data != null) {
                                    // Passes back the token used for the request, so the
                                    // activity keeps a valid stored verifyToken.
                                    mView.notifyGetVCodeSuccess(verifyToken);
                                }
                            } else {
                                mView.notifyGetVCodeFail(s.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription resetPwd(String pwd, String phone, String smsToken) {
        mView.notifyResetPwdStart("");
        ForgetPwdModel forgetPwdModel = new ForgetPwdModel();
        // The model takes phone, smsToken and pwd in that order, unlike this method's pwd-first
        // parameters.
        return forgetPwdModel.resetPwd(phone,smsToken,pwd).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResetPwdResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("重置密码异常：", e);
                        mView.notifyResetPwdFailed(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(ResetPwdResponse s) {
                        if (s != null) {
                            if (s.isOK()) {
                                Lg.d("重置密码成功");
                                // A reset counts as successful only when the response is OK and
                                // data is present; OK without data leaves the screen open with no
                                // message.
                                if (s.data != null) {
                                    mView.notifyResetPwdSuccess();
                                }
                            } else {
                                mView.notifyResetPwdFailed(s.msg);
                            }
                        }
                    }
                });
    }

}
