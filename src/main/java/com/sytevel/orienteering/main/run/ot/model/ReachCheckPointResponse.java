/*
 * Response to both the single and the offline check-point requests: the point that was reached,
 * with its link, number and score, plus the server time.
 */
package com.sytevel.orienteering.main.run.ot.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

/**
 * 打卡点抵达状态返回
 */

public class ReachCheckPointResponse extends OtResponse {
    public Data data;

    public static class Data {

        public Point point;

        /**
         * 服务器时间
         */
        public Long serverTimestamp;
    }

    public static class Point implements Serializable {

        public String id;

        /**
         * 点链接url
         */
        public String linkUrl;

        /**
         * 编号
         */
        public String pointNumber;

        public int score;
    }
}
