package com.sytevel.orienteering.libstorage.entity;

/**
 * Typed cache keys. ICache maps every CacheKey.Key overload to the String form given by getKey().
 */
public class CacheKey {

    /**
     * One named cache entry; two keys with the same name address the same entry.
     */
    public static class Key {
        private final String key;

        public Key(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
