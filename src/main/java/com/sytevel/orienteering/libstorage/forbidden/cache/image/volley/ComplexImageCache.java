package com.sytevel.orienteering.libstorage.forbidden.cache.image.volley;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * A memory LRU in front of a disk cache. Reads try memory first and keep a disk hit in memory;
 * writes go to both.
 */
public class ComplexImageCache implements ImageLoader.ImageCache {
    private final BitmapLruImageCache memoryCache;
    private final DiskCache diskCache;

    /**
     * @param size      memory limit in bytes
     * @param cachePath folder of the image files, given without a trailing separator
     */
    public ComplexImageCache(int size, String cachePath) {
        memoryCache = new BitmapLruImageCache(size);
        File dir = new File(cachePath);
        dir.mkdirs();
        // DiskCache appends file names to its path directly, so it needs the trailing separator.
        diskCache = new DiskCache(dir.getAbsolutePath() + File.separator);
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.getBitmap(url);
        if (bitmap == null) {
            bitmap = diskCache.getBitmapCache(url);
            if (bitmap != null) {
                memoryCache.putBitmap(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.putBitmap(url, bitmap);
        diskCache.putBitmapCache(url, bitmap);
    }
}
