package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.net.OtResponse;

/**
 * 微信登录接口返回. A WeChat account already bound to a phone gets a sessionKey; an unbound one
 * gets no sessionKey, and its openid and nickName are used to bind a phone.
 */
public class WxLoginResponse extends OtResponse {

    public Data data;

    public static class Data {
        public String sessionKey;
        public String openid;
        public String nickName;
    }
}
