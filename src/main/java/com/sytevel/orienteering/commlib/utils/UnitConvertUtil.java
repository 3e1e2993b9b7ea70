/*
 * Divides by 1000f as a float, so 250 metres gives 0.25.
 */
package com.sytevel.orienteering.commlib.utils;

/**
 * 单位换算
 */
public class UnitConvertUtil {

    /**
     * 米转公里, e.g. 1500 gives 1.5.
     */
    public static float toKm(int metres) {
        return metres / 1000f;
    }
}
