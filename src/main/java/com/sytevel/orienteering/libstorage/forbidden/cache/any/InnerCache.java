package com.sytevel.orienteering.libstorage.forbidden.cache.any;

import android.content.Context;

import com.sytevel.orienteering.libstorage.forbidden.cache.memory.MemoryCache;
import com.sytevel.orienteering.libstorage.forbidden.cache.memory.impl.WeakMemoryCache;

import java.io.File;

/**
 * Cache kept in internal storage only: files live in the "inner_cache" folder of the app's
 * internal cache directory, and memory entries are held weakly.
 */
public class InnerCache extends BaseCache {

    @Override
    protected MemoryCache createMemoryCache() {
        return new WeakMemoryCache();
    }

    @Override
    protected File getDiskDir(Context context) {
        return new File(context.getCacheDir(), "inner_cache");
    }
}
