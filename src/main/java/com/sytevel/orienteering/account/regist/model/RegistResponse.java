/*
 * Sign-up result; its data carries a sessionKey string.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.net.OtResponse;

public class RegistResponse extends OtResponse {

    public Data data;

    public static class Data {
        public String sessionKey;
    }
}
