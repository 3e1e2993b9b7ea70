package com.sytevel.orienteering.widget.map.entity;

/**
 * CP点实体类，只定义字段，不添加方法。
 *
 */
public class CheckPoint
{

    /**
     * Fields only. Unset ints and doubles stay 0, and strings and the array stay null.
     */
    public int identifier; // 顺序标识

    public int score; // CP点分数

    public String pointName; // CP点名称

    public String location; // CP点编号, 如A1

    public String direction; // 方向, N / S / W / E

    public String[] terrian; // 地形, 如5-1

    public String locDesc; // 扎点描述

    public String otherDesc; // 其他描述

    public String bluetoothKey; // 蓝牙key

    public double lat; // 纬度

    public double lng; // 经度

}
