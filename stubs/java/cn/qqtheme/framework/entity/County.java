// Stand-in for the WheelPicker county entity (cn.qqtheme.framework; not served here).
package cn.qqtheme.framework.entity;

/**
 * A county or district with the id of its city.
 */
public class County extends Area {
    private String cityId;

    public County() {
    }

    public County(String areaName) {
        super(areaName);
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
