/*
 * Event with an int id and an optional Bundle payload, posted through the bus contract;
 * subscribers tell events apart by the id constants below, and Builder assembles id and payload
 * before build().
 */
package com.sytevel.orienteering.libbus.entity;

import android.os.Bundle;

import java.io.Serializable;

public final class BusEvent {

    final int id;
    final Bundle extra;

    public BusEvent(int id, Bundle extra) {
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
     * Builder state starts as id 0 and a null Bundle, so build() without setId yields an event
     * whose id equals EVENT_LOGIN_SUCCESS.
     */
    public static class Builder {

        public static Builder newBuilder() {
            return new Builder();
        }

        private int id;
        private Bundle extra;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setBundle(Bundle extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Creates the Bundle on the first put; a later setBundle replaces it and drops those
         * values, and several build() calls share one Bundle object.
         */
        public Builder putSerializable(String key, Serializable value) {
            if(extra == null) {
                extra = new Bundle();
            }
            extra.putSerializable(key, value);
            return this;
        }

        public BusEvent build() {
            return new BusEvent(id, extra);
        }
    }





    /**
     * 登陆成功
     */
    public static final int EVENT_LOGIN_SUCCESS = 0;

    /**
     * 登陆失败
     */
    public static final int EVENT_LOGIN_FAILED = 1;

    /**
     * 应用退到后台
     */
    public static final int EVENT_APP_BACKGROUND = 2;

    /**
     * 应用回到前台
     */
    public static final int EVENT_APP_FOREGROUND = 3;

    /**
     * 上报PUSHID
     */
    public static final int EVENT_REPORT_PUSH_ID = 4;

    /**
     * 版本检测完成
     */
    public static final int EVENT_UPGRADE_CHECKED = 5;

    /**
     * Ids are compared as plain ints and are not declared in numeric order; every value from 0 to
     * 12 is already taken.
     */
    public static final int EVENT_LOCATION_CHOOSED = 6;


    /**
     * 信息同步完成
     */
    public static final int EVENT_ALL_RECORD_SYNC = 10;

    /**
     * 设备连接状态变化
     */
    public static final int EVENT_CONNECT_CHANGE = 7;

    /**
     * 升级文件下载完成
     */
    public static final int EVENT_UPGRADE_DOWNLOADED = 8;

    public static final int EVENT_RECORD_NOT_SYNC = 9;

    /**
     * 打卡成功
     */
    public static final int EVENT_POINT_CHECK_SUCCESS = 11;
    /**
     * 打卡失败
     */
    public static final int EVENT_POINT_CHECK_FAILED = 12;
}
