/*
 * Codes run from -2 (CANCEL) to 2 (PAY_SUCCESS), with the two unsuccessful states, CANCEL and
 * FAILED, negative; each state also carries a display label.
 */
package com.sytevel.orienteering.main.constant;

/**
 * 报名订单状态
 */
public enum OrderStatus {
    CANCEL(-2, "取消"),
    FAILED(-1, "失败"),
    ORDER(0, "下单"),
    PAYING(1, "支付中"),
    PAY_SUCCESS(2, "支付成功");

    public final int value;
    public final String valueName;

    private OrderStatus(int value, String valueName) {
        this.value = value;
        this.valueName = valueName;
    }
}
