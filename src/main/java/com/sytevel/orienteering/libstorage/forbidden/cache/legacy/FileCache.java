package com.sytevel.orienteering.libstorage.forbidden.cache.legacy;

import com.sytevel.orienteering.libstorage.forbidden.cache.disk.naming.Md5FileNameGenerator;

/**
 * File naming for the legacy caches.
 */
public class FileCache {

    /**
     * The kind of file a cache entry is stored as; extension is appended to the file name.
     */
    public enum CacheType {
        IMAGE_COVER(".png");

        public final String extension;

        CacheType(String extension) {
            this.extension = extension;
        }
    }

    /**
     * Turns any key (an url, for example) into a file name: the MD5 hex of the key, which holds no
     * separators and has a fixed length.
     */
    public static String decodeKey(String key) {
        return new Md5FileNameGenerator().generate(key);
    }
}
