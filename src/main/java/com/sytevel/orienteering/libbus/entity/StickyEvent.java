/*
 * Event with an int id and optional Bundle payload, used with the contract's sticky send and
 * sticky observable; its id constants are declared here.
 */
package com.sytevel.orienteering.libbus.entity;

import android.os.Bundle;

public class StickyEvent {

    final int id;
    final Bundle extra;

    public StickyEvent(int id, Bundle extra) {
        this.id = id;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public Bundle getExtra() {
        return extra;
    }

    /**
     * 设置参数Wi-Fi到打卡器
     */
    public static final int EVENT_PARAMS_WIFI_TO_SRV = 33;


}
