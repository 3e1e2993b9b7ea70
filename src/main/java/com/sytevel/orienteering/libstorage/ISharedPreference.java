/*
 * Declares a preference store with typed reads that each take a default, writes of Object values,
 * a parallel set of methods scoped by a userId, and encrypted storage of String values.
 */
package com.sytevel.orienteering.libstorage;

import java.util.Map;

public interface ISharedPreference {

    Map<String,?> getAll();

    void put(String key, Object value);

    void put(String key, Object value, Object... values);

    void put(Map<String, Object> keyValues);

    /**
     * The type of the default picks the overload: get("k", 0L) reads a long, while get("k", 0)
     * reads an int.
     */
    String get(String key, String defaultValue);

    int     get(String key, int defaultValue);

    long    get(String key, long defaultValue);

    boolean get(String key, boolean defaultValue);

    float   get(String key, float defaultValue);

    boolean contains(String key);

    void remove(String key);

    void clear();

    /******************************************************************/

    void putByUser(String userId, String key, Object value);

    void putByUser(String userId, String key, Object value, Object ... values);

    void putByUser(String userId, Map<String, Object> keyValues);

    /**
     * The encrypted methods take and return only String values, with or without a userId.
     */
    void putIntoEncryptByUser(String userId, String key, String value);

    void putIntoEncrypt(String key, String value);

    String getByUser(String userId, String key, String defaultValue);

    int     getByUser(String userId, String key, int defaultValue);

    long    getByUser(String userId, String key, long defaultValue);

    boolean getByUser(String userId, String key, boolean defaultValue);

    float   getByUser(String userId, String key, float defaultValue);

    String getFromEncryptByUser(String userId, String key, String defaultValue);

    String getFromEncrypt(String key, String defaultValue);

    boolean containsByUser(String userId, String key);

    void removeByUser(String userId, String key);

}
