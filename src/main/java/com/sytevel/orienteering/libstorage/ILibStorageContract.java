/*
 * Declares the storage module's entry point: init with a context, then accessors for storage
 * directories, image caching, several ICache instances, the ACache, local data and named shared
 * preferences.
 */
package com.sytevel.orienteering.libstorage;

import android.content.Context;

import com.sytevel.orienteering.libstorage.forbidden.LibStorageContractImpl;

public interface ILibStorageContract {

    void init(Context context);

    IStorageUtils getStorageUtils();

    IImageCacheManager getImageCacheManager();

    ICache getLruCache();

    ICache getFixCache();

    ICache getWiFiLegacyCache();

    ICache getInnerCache();

    IACache getACache();

    ILocalData getLocalData();

    ISharedPreference getSharedPreference(Context context,
                                          String name);
    class Factory {
        private static ILibStorageContract instance;
        private static final Object lock = new Object();

        /**
         * The lock is taken on every call; the first caller creates the single implementation, and
         * every later call returns it.
         */
        public static ILibStorageContract getSingleInstance() {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LibStorageContractImpl();
                }
                return instance;
            }
        }

    }
}
