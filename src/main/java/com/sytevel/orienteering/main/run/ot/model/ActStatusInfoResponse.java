/*
 * Response body holding, under data, the activity status and the user's status within it, both as
 * int codes.
 */
package com.sytevel.orienteering.main.run.ot.model;

import com.sytevel.orienteering.net.OtResponse;

public class ActStatusInfoResponse extends OtResponse {
    public Data data;

    public static class Data {

        /**
         * 赛事状态
         */
        public int actStatus;

        /**
         * 用户在赛事中的状态
         */
        public int customerActStatus;
    }
}
