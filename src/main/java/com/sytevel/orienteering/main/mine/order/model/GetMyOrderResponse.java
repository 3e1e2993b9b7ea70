package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to /get_orders: the user's sign-up orders.
 */
public class GetMyOrderResponse extends OtResponse {

    public Data data;

    public static class Data implements Serializable {
        public List<Orders> orders;
    }

    /**
     * One order. Serializable because it is passed between pages in extras and bundles.
     */
    public static class Orders implements Serializable {
        public String orderNo;
        public String actName;
        public String actImage;
        public String actLevelName;
        /**
         * 下单时间, epoch milliseconds.
         */
        public long orderTime;
        /**
         * 报名费, in fen.
         */
        public int actLevelFee;
        /**
         * One of the OrderStatus values, -2 to 2.
         */
        public int orderStatus;
    }
}
