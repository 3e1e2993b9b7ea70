/*
 * Wraps Android's TextUtils.isEmpty, true for null or zero-length text.
 */
package com.sytevel.orienteering.utils;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
