/*
 * Holds a single process-wide image cache and the Volley ImageLoader built on it. init must run
 * first: it picks a disk, in-memory or combined cache from the type, then wires that cache and the
 * shared request queue into a new ImageLoader. getBitmap and putBitmap go straight to the cache
 * under a key derived from the url's hash, while getImage sends a Volley request through the
 * loader, which consults the same cache object. Calls made before init hit a null field and
 * surface as IllegalStateException or a logged error.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.IImageCacheManager;
import com.sytevel.orienteering.libstorage.forbidden.cache.image.volley.BitmapLruImageCache;
import com.sytevel.orienteering.libstorage.forbidden.cache.image.volley.ComplexImageCache;
import com.sytevel.orienteering.libstorage.forbidden.cache.image.volley.DiskCache;

public class ImageCacheManagerImpl implements IImageCacheManager {
    /**
     * Selects which ImageCache implementation init builds.
     */
    public enum ImageCacheType {
        DISK, MEMORY, COMPLEX
    }

    private ImageLoader.ImageCache mImageCache;
    private ImageLoader mImageLoader;
    /**
     * Created lazily by getInstance; every caller shares this one instance and its cache.
     */
    private static ImageCacheManagerImpl mInstance = null;

    public static ImageCacheManagerImpl getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManagerImpl();
        }

        return mInstance;
    }

    /**
     * Calling init again replaces both the cache and the loader, so entries held only in the
     * earlier in-memory cache are no longer reachable through this manager.
     */
    public void init(String cachePath, int diskCacheSize, ImageCacheType cacheType) {

        switch (cacheType) {
            case DISK:
                mImageCache = new DiskCache(cachePath);
                break;
            case MEMORY:
                // diskCacheSize is handed to the memory cache as its size argument.
                mImageCache = new BitmapLruImageCache(diskCacheSize);
                break;
            case COMPLEX:
                mImageCache = new ComplexImageCache(diskCacheSize, cachePath);
                break;

            // No enum constant reaches this branch; a null cacheType throws NullPointerException
            // at the switch instead.
            default:
                mImageCache = new BitmapLruImageCache(diskCacheSize);
                break;
        }

        mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), mImageCache);
    }

    @Override
    public Bitmap getBitmap(String url) {
        try {
            final String key = createKey(url);
            return mImageCache.getBitmap(key);
        } catch (final NullPointerException e) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        try {
            final String key = createKey(url);
            mImageCache.putBitmap(key, bitmap);
        } catch (final NullPointerException e) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    /**
     * Sends a Volley image request for the given url through the ImageLoader.
     * Failures are logged and not rethrown.
     * @param url
     * @param listener
     */
    @Override
    public void getImage(String url, ImageLoader.ImageListener listener) {
        try {
            mImageLoader.get(url, listener);
        } catch (Exception e) {
            Lg.e("getImage Exception : ", e);
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Keys are the decimal text of String.hashCode, for example the url "a" gives key "97";
     * different urls with equal hash codes share one entry.
     */
    private String createKey(String url) {
        return String.valueOf(url.hashCode());
    }
}
