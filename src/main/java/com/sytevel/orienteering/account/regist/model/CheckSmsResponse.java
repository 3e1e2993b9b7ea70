/*
 * Result of the SMS code check, carrying an smsToken inside data.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.net.OtResponse;

public class CheckSmsResponse extends OtResponse {

    public Data data;

    public static class Data {
        public String smsToken;
    }
}
