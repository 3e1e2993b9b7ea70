/*
 * Declares the navigation helper used to open screens. Each goto method opens one screen; the
 * ForResult variants take an Activity so the result comes back to it. The builder methods add
 * extras, data and flags to one pending intent and return the same jumper. A call chain therefore
 * ends with exactly one goto call, and Factory.newInstance supplies the implementation.
 */
package com.sytevel.orienteering.nav;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import java.io.Serializable;

public interface IPageJumper {

    // ------------------------------------ 页面跳转 -------------------------------------

    void gotoCheckFonts(Context context);

    void gotoOtStart(Context context);

    void gotoLogin(Context context);

    void gotoMapViewTest(Context context);

    void gotoOtActivity(Context context);

    void gotoMain(Context context);

    void gotoRun(Context context);

    void gotoRunMap(Context context);

    void gotoRunRecord(Context context);

    void gotoOtList(Context context);

    void gotoSportActivity(Context context);

    void gotoRunRecordDetail(Context context);

    void gotoGameDetail(Context context);

    void gotoSignUpForResult(Activity activity, int requestCode);

    void goUserInfoActivity(Activity activity);

    void goModifyNickActivityForResult(Activity activity);

    void goImageGridActivityForResult(Activity activity);

    void goImageCropActivityForResult(Activity activity);

    void goRegistrationCardActivity(Activity activity);

    void goEditRegistrationCardActivityForResult(Activity activity, int requestCode);

    void goMyOrderActivity(Activity activity);

    void goToOrderDetailActivityForResult(Activity activity, int requestCode);

    void goToFeedbackActivity(Activity activity);

    void goRegistactivityForResult(Activity activity);

    void goForgetPwdActivity(Activity activity);

    void gotoDebug(Context context);

    void gotoChooseLocation(Activity activity);

    void gotoCheckPoints(Activity activity);

    void gotoCommonWebView(Activity activity);

    // -------------------------------------- 构建 Intent ----------------------------------------

    IPageJumper shouldIf(boolean condition); // 条件都满足，则添加 extra

    IPageJumper putExtra(String key, String value);

    IPageJumper putExtra(String key, int value);

    IPageJumper putExtra(String key, boolean value);

    IPageJumper putExtra(String key, Parcelable value);

    IPageJumper putExtra(String key, String[] value);

    IPageJumper putExtra(String key, Serializable value);

    IPageJumper setData(Uri uri);

    IPageJumper addFlags(int flags);

    IPageJumper setFlags(int flags);

    /**
     * Lets callers reach the package-private implementation without naming it.
     */
    class Factory {
        /**
         * Each call creates a new jumper with an empty intent, so extras and flags from one
         * navigation do not carry into the next.
         */
        public static IPageJumper newInstance() {
            return PageJumperImpl.newInstance();
        }
    }


}
