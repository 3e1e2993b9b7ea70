/*
 * Reset result whose data holds a single string, also named data.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.net.OtResponse;

public class ResetPwdResponse extends OtResponse {

    public Data data;

    public static class Data {
        public String data;
    }
}
