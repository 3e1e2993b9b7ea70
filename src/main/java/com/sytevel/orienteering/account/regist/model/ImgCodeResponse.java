/*
 * Image code result; data carries the image string and a verifyKey.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.net.OtResponse;

public class ImgCodeResponse extends OtResponse {

    public Data data;

    public static class Data {
        public String image;
        public String verifyKey;
    }
}
