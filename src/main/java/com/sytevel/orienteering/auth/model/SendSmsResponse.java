/*
 * Reply type for SendSmsRequest; its nested data object holds a verifyToken string.
 */
package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.net.OtResponse;

/**
 * 发送短信验证码接口返回
 *
 */

public class SendSmsResponse extends OtResponse {

    public Data data;

    public static class Data {
        public String verifyToken;
    }
}
