/*
 * Integer result codes that the account center service returns, kept as public constants so
 * callers can compare a response code with a named value instead of a raw number. The general
 * codes 0, 2, 4 and 500 have the same numbers and meanings in the core and SMS code classes. The
 * codes in the 3000 range cover accounts, sessions, SMS and image verification.
 */
package com.sytevel.orienteering.net;

/**
 * 账号中心的返回码
 */

public class AccountCenterRetCodes {

    /**
     * Zero means success, which matches OtResponse.isOK, since that method tests code == 0.
     */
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
     * 账号不存在
     */
    public static final int ACCOUNT_NOT_EXISTS = 3002;

    /**
     * 短信发送失败
     */
    public static final int SEND_SMS_ERROR = 3003;

    /**
     * 需要图片验证码
     */
    public static final int NEED_IMAGE_VERIFY_CODE = 3005;

    /**
     * 注册失败
     */
    public static final int REGISTER_FAILED = 3006;

    /**
     * 短信验证码错误
     */
    public static final int SMS_VERIFY_ERROR = 3007;

    /**
     * 图形验证码错误
     */
    public static final int IMAGE_VERIFY_ERROR = 3008;
    /**
     * 旧密码无效
     */
    public static final int OLD_PASSWORD_INVALID = 3010;
    /**
     *密码错误
     */
    public static final int PASSWORD_ERROR = 3011;
    /**
     * session失效
     */
    public static final int SESSION_INVALID = 3004;

    /**
     * 账号已存在
     */
    public static final int ACCOUNT_EXISTS = 3018;

    /**
     * 内部系统错误
     */
    public static final int INTERNAL_SERVER_ERROR = 500;


    /**
     * 临时token失效
     */
    public static final int REG_TOKEN_ERROR = 3017;
    /**
     * This sits under the comment for REG_TOKEN_ERROR (3017) but has its own number. The constants
     * in this class are not in numeric order, so search for a number before reusing it.
     */
    public static final int MSG_TOKEN_ERROR = 3016;

    /**
     * 账户无效
     */
    public static final int ACCOUNT_INVALID = 3020;

    /**
     * 短信验证码过期
     */
    public static final int SMS_VERIFY_EXPIRED = 3026;
}
