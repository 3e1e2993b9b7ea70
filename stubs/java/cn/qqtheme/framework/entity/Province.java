// Stand-in for the WheelPicker province entity (cn.qqtheme.framework; not served here).
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A province (or municipality) with its cities. cities is never null, also when read by Gson from
 * data without that key.
 */
public class Province extends Area {
    private List<City> cities = new ArrayList<>();

    public Province() {
    }

    public Province(String areaName) {
        super(areaName);
    }

    public List<City> getCities() {
        return cities;
    }
}
