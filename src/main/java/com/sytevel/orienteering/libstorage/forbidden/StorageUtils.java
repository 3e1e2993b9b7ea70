/*
 * Implements IStorageUtils with no state of its own, so any code can create an instance where it
 * needs one, as LruCache does. Each method passes its arguments unchanged to the library and
 * returns the library's File.
 */
package com.sytevel.orienteering.libstorage.forbidden;

import android.content.Context;

import com.sytevel.orienteering.libstorage.IStorageUtils;

import java.io.File;

/**
 * Forwards each call to the matching static of Universal Image Loader's StorageUtils.
 */
public class StorageUtils implements IStorageUtils {

    @Override
    public File getOwnCacheDirectory(Context context, String cacheDir) {
        // The library class shares this class's simple name, so it has to be written fully
        // qualified here and in every method below.
        return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, cacheDir);
    }

    @Override
    public File getOwnCacheDirectory(Context context, String cacheDir, boolean preferExternal) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, cacheDir, preferExternal);
    }

    @Override
    public File getIndividualCacheDirectory(Context context) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context);
    }

    @Override
    public File getIndividualCacheDirectory(Context context, String cacheDir) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context, cacheDir);
    }

    @Override
    public File getCacheDirectory(Context context) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
    }

    @Override
    public File getCacheDirectory(Context context, boolean preferExternal) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context, preferExternal);
    }
}
