/*
 * Holds fixed switches and the product name; getProduct supplies the folder name that Lg appends
 * to the external storage root for log files.
 */
package com.sytevel.orienteering.commlib;

// 配置开发环境的类
public class Environment {

    private static final boolean isDevEnv = false;
    private static final boolean isDebug = true;

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isDevEnv() {
        return isDevEnv;
    }

    public static String getProduct() {
        return PRODUCT_NAME;
    }

    public static final String PRODUCT_NAME = "Orienteering";


}
