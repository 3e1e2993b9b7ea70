/*
 * Result codes that the core service returns for activity, application, card and order operations,
 * exposed as public int constants to compare with a response code. The general codes 0, 2, 4 and
 * 500 repeat the numbers used by the account and SMS code classes. The codes in the 4000 range run
 * from 4001 to 4012 without gaps.
 */
package com.sytevel.orienteering.net;

/**
 * 核心服务的返回码
 */
public class CoreCenterRetCodes {
    /**
     * Zero is success, the value that OtResponse.isOK checks for.
     */
    public static final int SUCCESS = 0;

    /**
     * 内部错误
     */
    public static final int INTERNAL_SERVER_ERROR = 500;

    /**
     * 参数错误
     */
    public static final int PARAM_INVALID = 2;

    /**
     * 操作禁止
     */
    public static final int OPERATION_FORBIDDEN = 4;

    /**
     * 活动未开启
     */
    public static final int ACT_WAIT_OPEN = 4001;

    /**
     * 活动报名截止
     */
    public static final int ACT_APPLY_END = 4002;

    /**
     * 领卡配送信息为空
     */
    public static final int APPLY_CARD_EMPTY = 4003;

    /**
     * 存在待付款订单
     */
    public static final int EXIST_WAIT_PAY_ORDER = 4004;

    /**
     * 已报名该活动
     */
    public static final int HAVE_APPLIED_ACT = 4005;

    /**
     * 卡面不存在
     */
    public static final int TILE_NOT_EXISTS = 4006;

    /**
     * 还没参与活动
     */
    public static final int HAVE_NOT_APPLY_ACT = 4007;

    /**
     * 活动还没开始
     */
    public static final int ACT_NOT_BEGIN = 4008;

    /**
     * 活动已经开始
     */
    public static final int ACT_HAVE_BEGIN = 4009;

    /**
     * 活动已结束
     */
    public static final int ACT_HAVE_END = 4010;

    /**
     * 到达点失败，现在不是活动期间(未开赛，已过期，已完赛)
     */
    public static final int REACH_POINT_FAILED = 4011;

    /**
     * 4012 ends the unbroken run of codes that starts at 4001.
     */
    public static final int ORDER_NOT_EXISTS = 4012;
}
