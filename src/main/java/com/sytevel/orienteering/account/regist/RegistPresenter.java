/*
 * Turns each registration step into a network request and reports the outcome to the view. Every
 * method builds a fresh model object, runs the request on the io scheduler and delivers results on
 * the Android main thread. An isOK() response leads to a success callback, one without it passes
 * its msg to a failure callback, and a thrown error is logged and reported with the shared
 * network-error string. A null response produces no callback, and tokens and keys travel only
 * through parameters and callbacks.
 */
package com.sytevel.orienteering.account.regist;

import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.account.regist.model.CheckSmsResponse;
import com.sytevel.orienteering.account.regist.model.ImgCodeResponse;
import com.sytevel.orienteering.account.regist.model.RegistModel;
import com.sytevel.orienteering.account.regist.model.RegistResponse;
import com.sytevel.orienteering.account.regist.model.ResendSmsResponse;
import com.sytevel.orienteering.auth.model.LoginModel;
import com.sytevel.orienteering.auth.model.SendSmsResponse;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.mine.model.UserInfoModel;
import com.sytevel.orienteering.main.mine.model.UserInfoResponse;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegistPresenter implements RegistContract.Presenter {
    /**
     * Held for the presenter's whole life and called from the subscribers on the main thread.
     */
    private RegistContract.View mView;

    public RegistPresenter(RegistContract.View mView) {
        this.mView = mView;
    }

    @Override
    public Subscription getVerifyCode(String phoneNum, String verifyCode, String ImgCode) {
        // Runs synchronously before the request is built, so the view's countdown starts first.
        mView.notifyGetVCodeStart();
        return new LoginModel()
                .getSmsCode(ImgCode,verifyCode,phoneNum,"86","1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SendSmsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any thrown error, such as a failed connection, becomes the generic
                        // network-error text; the exception itself goes only to the log.
                        Lg.e("获取验证码失败", e);
                        mView.notifyGetVCodeFail(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(SendSmsResponse res) {
                        // A null response ends silently: the view is not told, so the countdown it
                        // started keeps running.
                        if (res != null) {
                            if (res.isOK()) {
                                // The success toast is shown here rather than by the view.
                                ToastUtil.toast("验证码获取成功");
                                mView.notifyGetVCodeSuccess(res.data.verifyToken);
                            } else {
                                mView.notifyGetVCodeFail(res.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription getVerifyCodeTwo(String phoneNum, String verifyCode, String ImgCode) {
        mView.notifyGetVCodeStart();
        return new LoginModel()
                .getSmsCode(ImgCode,verifyCode,phoneNum,"86","3")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SendSmsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("获取验证码失败", e);
                        mView.notifyGetVCodeFail(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(SendSmsResponse res) {
                        if (res != null) {
                            if (res.isOK()) {
                                ToastUtil.toast("验证码获取成功");
                                mView.notifyGetVCodeSuccess(res.data.verifyToken);
                            } else {
                                mView.notifyGetVCodeFail(res.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription checkSms(String phoneNum, String vCode) {
            // notifyCheckSmsStart is called before the request is sent; RegistActivity does
            // nothing in it.
            mView.notifyCheckSmsStart();
            return new RegistModel()
                    .checkSmsCode(phoneNum, vCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CheckSmsResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Lg.e("检测短信验证码异常：", e);
                            mView.notifyCheckSmsFailed(MainApplication.getInstance().getString(R.string.str_network_error));
                        }

                        @Override
                        public void onNext(CheckSmsResponse res) {
                            if (res != null) {
                                if (res.isOK()) {
                                    Lg.d("检测短信验证码成功");
                                    // An OK response without data gives no callback, so the view
                                    // stays on step one with no message.
                                    if (res.data != null) {
                                        mView.notifyCheckSmsSuccess(res.data.smsToken);
                                    }
                                } else {
                                    // The server message goes to the view unchanged, and the user
                                    // stays on step one to correct the code.
                                    mView.notifyCheckSmsFailed(res.msg);
                                }
                            }
                        }
                    });
    }

    @Override
    public Subscription getVerifyCodeAgain(String phoneNum, final String verifyToken) {
        // Starts the view's countdown before resending, as the first request does.
        mView.notifyGetVCodeStart();
        return new RegistModel()
                .resendSms(phoneNum,verifyToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResendSmsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("重新获取验证码异常：", e);
                        mView.notifyGetVCodeFail(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(ResendSmsResponse res) {
                        if (res != null) {
                            // The view is told of success only when the response is OK and carries
                            // data.
                            if (res.isOK()) {
                                Lg.d("重新获取验证码成功");
                                if (res.data != null) {
                                    // Passes back the token used for the request, so the view
                                    // keeps the verifyToken stored from the first request.
                                    mView.notifyGetVCodeSuccess(verifyToken);
                                }
                            } else {
                                mView.notifyGetVCodeFail(res.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription getWxBdVca(String phoneNum, final String verifyToken) {
        mView.notifyGetVCodeStart();
        return new RegistModel()
                .resendSmsTwo(phoneNum,verifyToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResendSmsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("重新获取验证码异常：", e);
                        mView.notifyGetVCodeFail(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(ResendSmsResponse res) {
                        if (res != null) {
                            if (res.isOK()) {
                                Lg.d("重新获取验证码成功");
                                if (res.data != null) {
                                    mView.notifyGetVCodeSuccess(verifyToken);
                                }
                            } else {
                                mView.notifyGetVCodeFail(res.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription getImgCode() {
        // Loads an image code with no start callback; errors and non-OK responses go to
        // notifyRegistFailed, which in RegistActivity only shows the message.
        return new RegistModel()
                .getImgCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImgCodeResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("注册异常：", e);
                        mView.notifyRegistFailed(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(ImgCodeResponse res) {
                        if (res != null) {
                            if (res.isOK()) {
                                Lg.d("获取图形验证码成功");
                                // Hands over the encoded image and the key that must accompany the
                                // typed text in the SMS request.
                                mView.notifyGetImgCodeSuccess(res.data.image,res.data.verifyKey);
                            } else {
                                mView.notifyRegistFailed(res.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription regist(String phoneNum, String smsToken, String password) {
        // No start callback is made, so Next in RegistActivity stays enabled while this request
        // runs.
        return new RegistModel()
                .regist(phoneNum, smsToken, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegistResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("注册异常：", e);
                        mView.notifyRegistFailed(MainApplication.getInstance().getString(R.string.str_network_error));
                    }

                    @Override
                    public void onNext(RegistResponse res) {
                        if (res != null) {
                            if (res.isOK()) {
                                Lg.d("注册成功");
                                if (res.data != null) {
                                    // The session key is written through putIntoEncrypt into the
                                    // "auth" preferences under "sessionKey" before the view is
                                    // told, so it is stored by the time the activity requests user
                                    // info and finishes.
                                    ILibStorageContract.Factory.getSingleInstance()
                                            .getSharedPreference(MainApplication.getInstance(), "auth")
                                            .putIntoEncrypt("sessionKey", res.data.sessionKey);
                                    mView.notifyRegistSuccess(res.data.sessionKey);
                                }
                            } else {
                                // On failure nothing is stored and the server message goes to the
                                // view unchanged.
                                mView.notifyRegistFailed(res.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public Subscription getUserInfo() {
        // Runs after registration; errors are only logged, and no outcome leads to a view
        // callback.
        return new UserInfoModel()
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("注册异常：", e);
                    }

                    @Override
                    public void onNext(UserInfoResponse response) {
                        if (response != null && response.isOK()) {

                            Lg.d("获取用户信息成功");
                            if (response.data != null) {
                                UserInfoResponse.Data data = response.data;
                            }
                        }
                    }
                });
    }
}
