/*
 * Hands out the storage library's caches, utilities, image cache manager, local data and
 * preference stores through one contract object. init must run before the getters, because each
 * cache, the image manager and ACache receive the application context it stores. The three ICache
 * getters build their instance once using double-checked locking on static volatile fields, so
 * later calls return the same object. The other getters create their object on first call and
 * return the held reference afterwards.
 */
package com.sytevel.orienteering.libstorage.forbidden;

import android.content.Context;

import com.sytevel.orienteering.libstorage.IACache;
import com.sytevel.orienteering.libstorage.ICache;
import com.sytevel.orienteering.libstorage.IImageCacheManager;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.libstorage.ILocalData;
import com.sytevel.orienteering.libstorage.ISharedPreference;
import com.sytevel.orienteering.libstorage.IStorageUtils;
import com.sytevel.orienteering.libstorage.forbidden.cache.any.FixCache;
import com.sytevel.orienteering.libstorage.forbidden.cache.any.InnerCache;
import com.sytevel.orienteering.libstorage.forbidden.cache.any.LruCache;
import com.sytevel.orienteering.libstorage.forbidden.cache.image.ImageCacheManagerImpl;
import com.sytevel.orienteering.libstorage.forbidden.cache.image.RequestManager;
import com.sytevel.orienteering.libstorage.forbidden.cache.legacy.ACache;
import com.sytevel.orienteering.libstorage.forbidden.legacy.localdata.LocalDataMemoryImpl;
import com.sytevel.orienteering.libstorage.forbidden.preference.MemoryPreferences;

import java.io.File;
import java.util.HashMap;

public final class LibStorageContractImpl implements ILibStorageContract {
    // ========================= Cache instances ========================
    // Lock instance.
    private final Object lock = new Object();

    // Context instance.
    private Context mContext;

    private IStorageUtils storageUtils;
    private IImageCacheManager imageCacheManager;

    // Lazily created, shared cache instances.
    private static volatile LruCache mLruCache;
    private static volatile FixCache mFixCache;
    private static volatile InnerCache mInnerCache;

    private ILocalData localData;

    // SharedPreference holder instance.
    private HashMap<String, MemoryPreferences> preferencesHolder = new HashMap<String, MemoryPreferences>();

    @Override
    public void init(Context mContext) {
        // Keeps the application context rather than the one passed in, so a short-lived context
        // such as an activity is not held by this long-lived object.
        this.mContext = mContext.getApplicationContext();
    }

    @Override
    public ICache getLruCache() {
        // The unlocked check skips the lock once the cache exists; the second check inside the
        // lock stops two threads that both saw null from each building a cache.
        if (mLruCache == null) {
            synchronized (lock) {
                if (mLruCache == null) {
                    mLruCache = new LruCache();
                    mLruCache.init(mContext);
                }
            }
        }

        return mLruCache;
    }

    @Override
    public ICache getFixCache() {
        if (mFixCache == null) {
            synchronized (lock) {
                if (mFixCache == null) {
                    mFixCache = new FixCache();
                    mFixCache.init(mContext);
                }
            }
        }
        return mFixCache;
    }

    @Override
    public ICache getInnerCache() {
        if (mInnerCache == null) {
            synchronized (lock) {
                if (mInnerCache == null) {
                    mInnerCache = new InnerCache();
                    mInnerCache.init(mContext);
                }
            }
        }
        return mInnerCache;
    }

    @Override
    public ICache getWiFiLegacyCache() {
        return null;
    }

    @Override
    public IStorageUtils getStorageUtils() {
        // Built on the first call and reused afterwards; unlike the cache getters, this check is
        // not taken under the lock.
        if (storageUtils == null) {
            storageUtils = new StorageUtils();
        }
        return storageUtils;
    }

    @Override
    public IImageCacheManager getImageCacheManager() {
        // The whole check-and-create runs under the lock, so the image setup below runs at most
        // once for this contract object.
        synchronized (lock) {
            if (imageCacheManager == null) {
                // Image files go in an "images" folder under the directory that getCacheDirectory
                // returns for the stored context.
                File imagesPath = new File(getStorageUtils().getCacheDirectory(mContext, true), "images");
                RequestManager.init(mContext);
                // RequestManager is set up before the singleton's init call; the numeric argument
                // 10 * 1024 * 1024 works out to 10,485,760.
                ImageCacheManagerImpl.getInstance().init(imagesPath.getAbsolutePath(), 10 * 1024 * 1024, ImageCacheManagerImpl.ImageCacheType.COMPLEX);

                // Set reference of image cache manager.
                imageCacheManager = ImageCacheManagerImpl.getInstance();
            }
        }
        return imageCacheManager;
    }

    @Override
    public IACache getACache() {
        // No reference is kept here; each call asks ACache.get again with the stored context.
        return ACache.get(mContext);
    }

    @Override
    public ILocalData getLocalData() {
        if (localData == null) {
            localData = new LocalDataMemoryImpl();
        }
        return localData;
    }

    @Override
    public ISharedPreference getSharedPreference(Context context, String name) {
        synchronized (lock) {
            // One MemoryPreferences exists per name, and it keeps the context from the first call
            // for that name. Later calls with the same name get that object back, whatever context
            // they pass.
            if (!preferencesHolder.containsKey(name)) {
                preferencesHolder.put(name, new MemoryPreferences(context, name));
            }
        }
        return preferencesHolder.get(name);
    }
}
