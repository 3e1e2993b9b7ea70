/*
 * Reply of the phone-binding call, with getters only. A field the reply leaves out stays at its
 * default, so getData() can return null.
 */
package com.sytevel.orienteering.bean;

/**
 * 微信绑定手机号接口(/is_bind)返回. code 0 means bound; data.sessionKey is then the new session.
 */
public class WxBdingBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String sessionKey;

        public String getSessionKey() {
            return sessionKey;
        }
    }
}
