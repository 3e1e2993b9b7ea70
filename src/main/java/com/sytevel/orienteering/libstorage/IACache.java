package com.sytevel.orienteering.libstorage;

import java.io.Serializable;

/**
 * Deprecated. put with saveTime is the only write that carries a storage time.
 */
@Deprecated
public interface IACache {

    /**
     * 保存 String 数据到缓存中
     *
     * @param key
     * @param value
     */
    void put(String key, String value);

    /**
     * 读取缓存数据
     *
     * @param key
     * @return
     */
    String getAsString(String key);


    /**
     * 保存 Serializable 数据到缓存中
     *
     * @param key 保存的key
     * @param value value
     */
    void put(String key, Serializable value);

    /**
     * 保存 Serializable 数据到 缓存中
     *
     * @param key
     * @param value
     * @param saveTime
     */
    void put(String key, Serializable value, int saveTime);

    /**
     * 读取 Serializable 数据
     *
     * @param key
     * @return Serializable 数据
     */
    Object getAsObject(String key);

    /**
     * Returns a boolean, unlike the void remove methods of ICache.
     */
    boolean remove(String key);

}
