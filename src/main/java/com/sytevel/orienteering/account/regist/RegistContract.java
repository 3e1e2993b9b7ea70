/*
 * Defines both sides of the registration screen: Presenter methods start requests and return their
 * Subscription, and View methods receive start, success and failure results on the main thread.
 */
package com.sytevel.orienteering.account.regist;

import rx.Subscription;

public interface RegistContract {

    /**
     * Failure callbacks receive a message ready to show.
     */
    interface View {
        void notifyGetVCodeFail(String msg);

        void notifyGetVCodeSuccess(String verifyToken);

        void notifyGetVCodeStart();

        void notifyCheckSmsStart();

        void notifyCheckSmsSuccess(String smsToken);

        void notifyCheckSmsFailed(String msg);

        void notifyRegistSuccess(String sessionKey);

        void notifyGetImgCodeSuccess(String image, String verifyKey);

        void notifyRegistFailed(String msg);
    }

    interface Presenter {
        /**
         * RegistActivity passes the typed image text as verifyCode and the image's key as ImgCode.
         */
        Subscription getVerifyCode(String phoneNum, String verifyCode, String ImgCode);

        Subscription getVerifyCodeTwo(String phoneNum, String verifyCode, String ImgCode);

        Subscription checkSms(String phoneNum, String vCode);

        Subscription getVerifyCodeAgain(String phoneNum, String verifyToken);

        Subscription getWxBdVca(String phoneNum, String verifyToken);

        Subscription getImgCode();

        Subscription regist(String phoneNum, String smsToken, String password);

        Subscription getUserInfo();
    }
}
