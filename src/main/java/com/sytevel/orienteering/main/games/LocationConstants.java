package com.sytevel.orienteering.main.games;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Province-level names, in the form the located province is reported in (for example 北京市,
 * 广东省, 内蒙古自治区), so a located name matches exactly or by its first two characters.
 */
public class LocationConstants {

    /**
     * Shared, not copied: the location list adapter holds this same list.
     */
    public static ArrayList<String> PROVINCES = new ArrayList<>(Arrays.asList(
            "北京市", "天津市", "上海市", "重庆市",
            "河北省", "山西省", "辽宁省", "吉林省", "黑龙江省",
            "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省",
            "河南省", "湖北省", "湖南省", "广东省", "海南省",
            "四川省", "贵州省", "云南省", "陕西省", "甘肃省", "青海省", "台湾省",
            "内蒙古自治区", "广西壮族自治区", "西藏自治区", "宁夏回族自治区", "新疆维吾尔自治区",
            "香港特别行政区", "澳门特别行政区"));
}
