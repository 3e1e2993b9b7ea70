/*
 * Resend result whose Data type declares no fields.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.net.OtResponse;

public class ResendSmsResponse extends OtResponse {

    public Data data;

    public static class Data {
    }
}
