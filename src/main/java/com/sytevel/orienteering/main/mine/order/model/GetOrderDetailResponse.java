package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

/**
 * Reply to /get_order_detail: the order plus the card it was made with.
 */
public class GetOrderDetailResponse extends OtResponse {

    public Data data;

    public static class Data implements Serializable {
        public String applyCardName;
        public String applyCardMobile;
        public String applyCardAddress;
        /**
         * Gender value: 1 man, 0 woman.
         */
        public int applyCardSex;
        public String payChannel;
        public String orderNo;
        public String actName;
        public String actImage;
        public String actLevelName;
        /**
         * Epoch milliseconds.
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
