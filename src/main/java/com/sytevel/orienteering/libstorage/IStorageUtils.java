/*
 * Declares lookups for cache directories for a context, optionally named by cacheDir, with
 * preferExternal choosing external over internal storage.
 */
package com.sytevel.orienteering.libstorage;

import android.content.Context;

import java.io.File;

public interface IStorageUtils {

    File getOwnCacheDirectory(Context context, String cacheDir);

    File getOwnCacheDirectory(Context context, String cacheDir, boolean preferExternal);

    File getIndividualCacheDirectory(Context context);

    File getIndividualCacheDirectory(Context context, String cacheDir);

    File getCacheDirectory(Context context);

    File getCacheDirectory(Context context, boolean preferExternal);
}
