// Stand-in for the area entities of the WheelPicker address picker (cn.qqtheme.framework; not
// served here): the fields shared by Province, City and County.
package cn.qqtheme.framework.entity;

/**
 * An administrative area with an id and a name. The fields are plain so the address data can be
 * read with Gson. toString gives the name, which is what the wheels show.
 */
public abstract class Area {
    private String areaId;
    private String areaName;

    public Area() {
    }

    public Area(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
