/*
 * Declares a key-value cache for strings, byte arrays, bitmaps, input streams, serializable
 * objects and generically typed objects. Each read, write and remove comes in two overloads, one
 * keyed by a String and one by a CacheKey.Key. The method name picks the tier: MemoryDisk, Disk
 * alone, or Memory alone for the generic typed calls. Reads come first, then writes, then removal
 * and clearing.
 */
package com.sytevel.orienteering.libstorage;

import android.graphics.Bitmap;

import com.sytevel.orienteering.libstorage.entity.CacheKey;

import java.io.InputStream;

public interface ICache {

    String getStringFromMemoryDisk(String key);
    String getStringFromMemoryDisk(CacheKey.Key key);

    String getStringFromDisk(String key);
    String getStringFromDisk(CacheKey.Key key);

    byte[] getBytesFromMemoryDisk(String key);
    byte[] getBytesFromMemoryDisk(CacheKey.Key key);

    byte[] getBytesFromDisk(String key);
    byte[] getBytesFromDisk(CacheKey.Key key);

    Bitmap getBitmapFromMemoryDisk(String key);
    Bitmap getBitmapFromMemoryDisk(CacheKey.Key key);

    Bitmap getBitmapFromDisk(String key);
    Bitmap getBitmapFromDisk(CacheKey.Key key);

    <T> T  getFromMemory(String key);
    <T> T  getFromMemory(CacheKey.Key key);

    /**
     * The parameter named inputStream is the lookup key, a String or a CacheKey.Key, not a stream.
     */
    InputStream getInputStreamFromMemoryDisk(String inputStream);
    InputStream getInputStreamFromMemoryDisk(CacheKey.Key inputStream);

    InputStream getInputStreamFromDisk(String inputStream);
    InputStream getInputStreamFromDisk(CacheKey.Key inputStream);

    /**
     * Serializable reads return Object, so callers must cast; the matching writes likewise accept
     * any Object.
     */
    Object getSerializableFromMemoryDisk(String serializable);
    Object getSerializableFromMemoryDisk(CacheKey.Key serializable);

    Object getSerializableFromDisk(String serializable);
    Object getSerializableFromDisk(CacheKey.Key serializable);

    /*********************************************************************************************/

    void putStringToMemoryDisk(String key, String value);
    void putStringToMemoryDisk(CacheKey.Key key, String value);

    void putStringToDisk(String key, String value);
    void putStringToDisk(CacheKey.Key key, String value);

    void putBytesToMemoryDisk(String key, byte[] value);
    void putBytesToMemoryDisk(CacheKey.Key key, byte[] value);

    void putBytesToDisk(String key, byte[] value);
    void putBytesToDisk(CacheKey.Key key, byte[] value);

    void putBitmapToMemoryDisk(String key, Bitmap value);
    void putBitmapToMemoryDisk(CacheKey.Key key, Bitmap value);

    void putBitmapToDisk(String key, Bitmap value);
    void putBitmapToDisk(CacheKey.Key key, Bitmap value);

    <T> void  putToMemory(String key, T value);
    <T> void  putToMemory(CacheKey.Key key, T value);

    void putInputStreamToMemoryDisk(String key, InputStream value);
    void putInputStreamToMemoryDisk(CacheKey.Key key, InputStream value);

    void putInputStreamToDisk(String key, InputStream value);
    void putInputStreamToDisk(CacheKey.Key key, InputStream value);

    void putSerializableToMemoryDisk(String key, Object value);
    void putSerializableToMemoryDisk(CacheKey.Key key, Object value);

    void putSerializableToDisk(String key, Object value);
    void putSerializableToDisk(CacheKey.Key key, Object value);

    /*************************************************************************************************/

    void removeMemory(String key);
    void removeMemory(CacheKey.Key key);

    void removeDisk(String key);
    void removeDisk(CacheKey.Key key);

    /**
     * remove and clear name no tier, unlike the removeMemory/removeDisk and clearMemory/clearDisk
     * methods beside them.
     */
    void remove(String key);
    void remove(CacheKey.Key key);

    void clearDisk();

    void clearMemory();

    void clear();

}
