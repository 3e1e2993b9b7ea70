/*
 * Result codes from the SMS service, limited to the general codes that the account and core code
 * classes share.
 */
package com.sytevel.orienteering.net;

public class SmsCenterRetCodes {

    public static final int SUCCESS = 0;

    /**
     * 参数无效
     */
    public static final int PARAM_INVALID = 2;

    /**
     * 操作禁止
     */
    public static final int OPERATION_FORBIDDEN = 4;

    /**
     * 内部系统错误
     */
    public static final int INTERNAL_SERVER_ERROR = 500;
}
