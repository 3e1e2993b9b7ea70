/*
 * Pairs the forgot-password screen with its presenter: Presenter methods start requests and return
 * their Subscriptions, View callbacks carry the results back, and tokens from one step feed the
 * next.
 */
package com.sytevel.orienteering.account.regist;

import rx.Subscription;

public interface ForgetPwdContract {
    interface View {
        void notifyGetVCodeStart();

        void notifyGetVCodeFail(String msg);

        void notifyGetVCodeSuccess(String verifyToken);

        void notifyCheckSmsStart();

        void notifyCheckSmsFailed(String msg);

        void notifyCheckSmsSuccess(String smsToken);

        void notifyResetPwdStart(String phone);

        void notifyResetPwdSuccess();

        void notifyResetPwdFailed(String msg);

        /**
         * image holds comma-separated text whose second part is the Base64 picture; key must go
         * back to getVerifyCode with the typed captcha.
         */
        void notifyGetImgCodeSuccess(String image,String key);
    }

    interface Presenter {
        Subscription getVerifyCode(String phone, String imagecode, String key);

        Subscription getVerifyCodeAgain(String phone, String verifyToken);

        Subscription checkSms(String phone, String imagecode);

        Subscription resetPwd(String pwd, String phone, String smsToken);

        Subscription getImgCode();
    }
}
