package com.sytevel.orienteering.libstorage.forbidden.cache.any;

import android.content.Context;

import com.sytevel.orienteering.libstorage.forbidden.cache.memory.MemoryCache;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed cache: nothing is evicted. Memory entries are held strongly until removed, and files live
 * in the "fix_cache" folder of the app's files directory, which the system does not clear.
 */
public class FixCache extends BaseCache {

    @Override
    protected MemoryCache createMemoryCache() {
        return new MapMemoryCache();
    }

    @Override
    protected File getDiskDir(Context context) {
        return new File(context.getFilesDir(), "fix_cache");
    }

    private static class MapMemoryCache implements MemoryCache {
        private final Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());

        @Override
        public <T> boolean put(String key, T value) {
            map.put(key, value);
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) map.get(key);
        }

        @Override
        public boolean remove(String key) {
            return map.remove(key) != null;
        }

        @Override
        public void clear() {
            map.clear();
        }
    }
}
