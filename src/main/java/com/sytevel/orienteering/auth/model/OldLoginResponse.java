/*
 * Reply type for OldLoginRequest; its nested data object holds a sessionKey string.
 */
package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.net.OtResponse;

/**
 * 登入接口返回
 *
 */

public class OldLoginResponse extends OtResponse {

    public Data data;

    public static class Data {
        public String sessionKey;
    }
}
