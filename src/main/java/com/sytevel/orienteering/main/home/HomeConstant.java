/*
 * Holds the string keys for fragment arguments and Intent extras that carry activity, level and
 * route ids, plus the two route-type codes.
 */
package com.sytevel.orienteering.main.home;

public class HomeConstant {

    // Fragment 参数键名
    public static final String FG_ARG_KEY_ACT_ID = "act_id";
    public static final String FG_ARG_KEY_ACT_LEVEL_ID = "act_level_id";
    public static final String FG_ARG_KEY_ROUTE_ID = "route_id";
    public static final String FG_ARG_KEY_ROUTE_TYPE = "route_type";

    // ActivityIntent 参数
    public static final String EXTRA_ACT_ID = "extra_act_id";
    public static final String EXTRA_ACT_LEVEL_ID = "extra_act_level_id";
    public static final String EXTRA_ROUTE_ID = "extra_route_id";
    public static final String EXTRA_ROUTE_TYPE = "extra_route_type";
    public static final String EXTRA_ROUTE_TIME = "extra_route_time";

    /**
     * Route-type codes are the strings "1" and "2", so they are compared as text, not as numbers.
     */
    public static final String ROUTE_TYPE_RUN = "1";
    public static final String ROUTE_TYPE_OT = "2";
}
