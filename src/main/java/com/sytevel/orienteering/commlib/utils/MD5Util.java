package com.sytevel.orienteering.commlib.utils;

/**
 * MD5 摘要; the same digest as {@link MD5#hexDigest(String)}.
 */
public class MD5Util {

    public static String getMD5Code(String text) {
        return MD5.hexDigest(text);
    }
}
