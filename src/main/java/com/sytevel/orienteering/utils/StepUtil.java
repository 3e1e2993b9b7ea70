/*
 * Derives a stride length from height by a linear formula with a floor of 35; e.g. height 170
 * gives (170-155.911)/0.262, truncated to 53.
 */
package com.sytevel.orienteering.utils;

public class StepUtil {
    /**
     * 计算一个人的步长
     *
     * @return  步长
     */
    public static int calStepLength(int height) {
        if (height >= 156) {
            int strideLength = (int) ((height - 155.911) / 0.262);
            if (strideLength < 35) {
                strideLength = 35;
            }
            return strideLength;
        } else {// 身高小于156,默认为35
            return 35;
        }
    }
}
