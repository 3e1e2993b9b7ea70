package com.sytevel.orienteering.libstorage.forbidden.cache.any;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytevel.orienteering.libstorage.forbidden.StorageUtils;
import com.sytevel.orienteering.libstorage.forbidden.cache.memory.MemoryCache;

import java.io.File;

/**
 * Size-bounded cache: the least recently used memory entries are dropped once they pass an eighth
 * of the heap. Files live in the "lru" folder of the cache directory (external when available),
 * which the system may clear.
 */
public class LruCache extends BaseCache {

    @Override
    protected MemoryCache createMemoryCache() {
        return new LruMemoryCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
    }

    @Override
    protected File getDiskDir(Context context) {
        return new File(new StorageUtils().getCacheDirectory(context, true), "lru");
    }

    /**
     * Sizes entries in bytes: bitmaps by their pixel memory, byte arrays and strings by their
     * length, other objects at a nominal 1 KB.
     */
    private static class LruMemoryCache implements MemoryCache {
        private final android.util.LruCache<String, Object> cache;

        LruMemoryCache(int maxBytes) {
            cache = new android.util.LruCache<String, Object>(maxBytes) {
                @Override
                protected int sizeOf(String key, Object value) {
                    if (value instanceof Bitmap) {
                        return ((Bitmap) value).getByteCount();
                    } else if (value instanceof byte[]) {
                        return ((byte[]) value).length;
                    } else if (value instanceof String) {
                        return ((String) value).length() * 2;
                    }
                    return 1024;
                }
            };
        }

        @Override
        public <T> boolean put(String key, T value) {
            cache.put(key, value);
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) cache.get(key);
        }

        @Override
        public boolean remove(String key) {
            return cache.remove(key) != null;
        }

        @Override
        public void clear() {
            cache.evictAll();
        }
    }
}
