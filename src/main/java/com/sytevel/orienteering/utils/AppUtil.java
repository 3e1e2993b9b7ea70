/*
 * Static helpers: regex checks for mobile, identity card and email input, millisecond-to-text date
 * formatting, dp conversion and hiding the soft keyboard.
 */
package com.sytevel.orienteering.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sytevel.orienteering.widget.utils.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 输入校验、日期显示与界面小工具
 */
public class AppUtil {

    /**
     * 11-digit mainland mobile number: 1, then 3-9, then 9 digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 15-digit (old) or 18-digit identity card number; the last of 18 may be X.
     */
    private static final Pattern ID_CARD = Pattern.compile("^([1-9]\\d{14}|[1-9]\\d{16}[\\dXx])$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 是否手机号; the caller strips whitespace first.
     */
    public static boolean isMobileNO(String mobile) {
        // matches() tests the whole string, so the argument must be non-null and one space
        // anywhere makes it fail.
        return MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否身份证号
     */
    public static boolean isIdCard(String idCard) {
        // An 18-digit number ending in lower-case x passes too, and no check digit is verified.
        return ID_CARD.matcher(idCard).matches();
    }

    /**
     * 是否邮箱
     */
    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * 毫秒时间转日期文字, e.g. "2017-05-20 14:30".
     */
    public static String millisToStringDate(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the device's
        // default time zone applies, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    public static int dip2px(Context context, float dp) {
        return UiUtil.dip2px(context, dp);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies this window's token.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
