package com.sytevel.orienteering.main.games.contract;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

/**
 * Reply to /apply_act and /re_pay_order.
 */
public class ApplyActResponse extends OtResponse {

    public Data data;

    /**
     * The raw reply JSON, set by the request after parsing (the server sends no such key). The
     * Ping++ charge is read from its data.charge when data.needPay is 1.
     */
    public String hiddenBody;

    public static class Data implements Serializable {
        /**
         * 1 means a payment must be made before the sign-up counts.
         */
        public int needPay;
        public String actOrderNo;
    }
}
