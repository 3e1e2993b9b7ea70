/*
 * Response carrying a token string inside its data object.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.net.OtResponse;

public class QiNiuTokenResponse extends OtResponse {
    public Data data;

    public static class Data {
        public String token;
    }
}
