/*
 * Holds string constants for the location provider name and cache keys; getProvider returns
 * LOCATION_TYPE_GAODE.
 */
package com.sytevel.orienteering.liblocation;

public class LibLocationConstants {

    /**
     * 当前使用的定位API
     */
    public static final String LOCATION_TYPE_GAODE = "gaode";
    /**
     * 缓存数据的Key：高德缓存数据
     */
    public static final String GAODE_CACHE_INFO = "gaodeCacheInfo";

    /**
     * 缓存数据的Key：无定位信息
     */
    public static final String NO_LOCATION_INFO = "noLocationInfo";


}
