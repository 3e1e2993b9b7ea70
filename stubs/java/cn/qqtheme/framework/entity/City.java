// Stand-in for the WheelPicker city entity (cn.qqtheme.framework; not served here).
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A city with its counties and the id of its province. counties is never null, also when read by
 * Gson from data without that key.
 */
public class City extends Area {
    private String provinceId;
    private List<County> counties = new ArrayList<>();

    public City() {
    }

    public City(String areaName) {
        super(areaName);
    }

    public List<County> getCounties() {
        return counties;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }
}
