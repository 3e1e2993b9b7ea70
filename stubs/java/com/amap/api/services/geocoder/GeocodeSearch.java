// Stand-in for the AMap search SDK's geocoder (com.amap.api.services.geocoder.GeocodeSearch; the
// served SDK cannot reach its servers here): finds main Chinese cities in a table.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a city name into the coordinates of its centre (and, for the location stand-in, a point
 * into its province and city), from a table of the capitals of China's 34 province-level
 * divisions and a few other large cities. Names match with or without the trailing 市 (or
 * 特别行政区). Any other name finds nothing.
 */
public class GeocodeSearch {
    /** How far from a table city a point may lie to be placed in its province, in metres. */
    private static final float MAX_PROVINCE_DISTANCE = 300000;
    private static final CityPoint[] CITIES = {
            new CityPoint("北京", "北京市", 39.9042, 116.4074),
            new CityPoint("天津", "天津市", 39.0842, 117.2010),
            new CityPoint("上海", "上海市", 31.2304, 121.4737),
            new CityPoint("重庆", "重庆市", 29.5630, 106.5516),
            new CityPoint("石家庄", "河北省", 38.0428, 114.5149),
            new CityPoint("太原", "山西省", 37.8706, 112.5489),
            new CityPoint("呼和浩特", "内蒙古自治区", 40.8424, 111.7490),
            new CityPoint("沈阳", "辽宁省", 41.8057, 123.4315),
            new CityPoint("长春", "吉林省", 43.8171, 125.3235),
            new CityPoint("哈尔滨", "黑龙江省", 45.8038, 126.5349),
            new CityPoint("南京", "江苏省", 32.0603, 118.7969),
            new CityPoint("杭州", "浙江省", 30.2741, 120.1551),
            new CityPoint("合肥", "安徽省", 31.8206, 117.2272),
            new CityPoint("福州", "福建省", 26.0745, 119.2965),
            new CityPoint("南昌", "江西省", 28.6820, 115.8579),
            new CityPoint("济南", "山东省", 36.6512, 117.1201),
            new CityPoint("郑州", "河南省", 34.7466, 113.6254),
            new CityPoint("武汉", "湖北省", 30.5928, 114.3055),
            new CityPoint("长沙", "湖南省", 28.2282, 112.9388),
            new CityPoint("广州", "广东省", 23.1291, 113.2644),
            new CityPoint("南宁", "广西壮族自治区", 22.8170, 108.3665),
            new CityPoint("海口", "海南省", 20.0440, 110.1999),
            new CityPoint("成都", "四川省", 30.5728, 104.0668),
            new CityPoint("贵阳", "贵州省", 26.6470, 106.6302),
            new CityPoint("昆明", "云南省", 25.0389, 102.7183),
            new CityPoint("拉萨", "西藏自治区", 29.6520, 91.1721),
            new CityPoint("西安", "陕西省", 34.3416, 108.9398),
            new CityPoint("兰州", "甘肃省", 36.0611, 103.8343),
            new CityPoint("西宁", "青海省", 36.6171, 101.7782),
            new CityPoint("银川", "宁夏回族自治区", 38.4872, 106.2309),
            new CityPoint("乌鲁木齐", "新疆维吾尔自治区", 43.8256, 87.6168),
            new CityPoint("台北", "台湾省", 25.0330, 121.5654),
            new CityPoint("香港", "香港特别行政区", 22.3193, 114.1694),
            new CityPoint("澳门", "澳门特别行政区", 22.1987, 113.5439),
            new CityPoint("深圳", "广东省", 22.5431, 114.0579),
            new CityPoint("青岛", "山东省", 36.0671, 120.3826),
            new CityPoint("大连", "辽宁省", 38.9140, 121.6147),
            new CityPoint("厦门", "福建省", 24.4798, 118.0894),
            new CityPoint("宁波", "浙江省", 29.8683, 121.5440),
            new CityPoint("苏州", "江苏省", 31.2990, 120.5853),
    };

    public GeocodeSearch(Context context) {
    }

    /**
     * Looks the query's name up in the table on the calling thread. Returns one address for a
     * known city and an empty list otherwise. The table lookup itself never fails; the exception
     * is declared because callers catch it.
     */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        List<GeocodeAddress> result = new ArrayList<>();
        String name = shortName(query.getLocationName());
        for (CityPoint city : CITIES) {
            if (city.name.equals(name)) {
                result.add(new GeocodeAddress(new LatLonPoint(city.latitude, city.longitude)));
                break;
            }
        }
        return result;
    }

    /**
     * Not a member of AMap's search SDK: the address that the AMap location stand-in adds to a fix,
     * in place of AMap's network locator. Gives the province and the city of the table city
     * nearest to the point, named as AMap names them ({"河北省", "石家庄市"}, {"北京市", "北京市"}),
     * when it lies within 300 km; null otherwise.
     */
    public static String[] getProvinceAndCity(double latitude, double longitude) {
        CityPoint nearest = null;
        float nearestDistance = MAX_PROVINCE_DISTANCE;
        float[] distance = new float[1];
        for (CityPoint city : CITIES) {
            Location.distanceBetween(latitude, longitude, city.latitude, city.longitude, distance);
            if (distance[0] < nearestDistance) {
                nearest = city;
                nearestDistance = distance[0];
            }
        }
        if (nearest == null) {
            return null;
        }
        String city = nearest.province.startsWith(nearest.name) ? nearest.province : nearest.name + "市";
        return new String[]{nearest.province, city};
    }

    private static String shortName(String name) {
        String trimmed = name.trim();
        if (trimmed.endsWith("特别行政区")) {
            return trimmed.substring(0, trimmed.length() - "特别行政区".length());
        }
        if (trimmed.endsWith("市")) {
            return trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * A city centre: the name without 市, its province-level division, latitude and longitude in
     * decimal degrees.
     */
    private static class CityPoint {
        final String name;
        final String province;
        final double latitude;
        final double longitude;

        CityPoint(String name, String province, double latitude, double longitude) {
            this.name = name;
            this.province = province;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
