/*
 * Lazily created singleton that implements the image-loading interface by forwarding every call
 * unchanged to a UniversalImageLoader built in its constructor. Callers get it through getInstance
 * and should call init with a Context before any display call, because the delegate configures the
 * shared library there. DEFAULT_IMG_RES is 0, and the delegate applies a placeholder only when the
 * resource id is greater than zero, so passing it means no placeholder.
 */
package com.sytevel.orienteering.model.imageloader;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

public class ImageLoaderProxy implements ImageLoader {
    public static final int DEFAULT_IMG_RES = 0;
    private static ImageLoaderProxy imageLoaderProxy;
    private ImageLoader imageLoader;

    private ImageLoaderProxy() {
        imageLoader = new UniversalImageLoader();

    }

    /**
     * The instance is created on the first call and the same object is returned on every later
     * call.
     */
    public static ImageLoaderProxy getInstance() {
        if (imageLoaderProxy == null) {
            imageLoaderProxy = new ImageLoaderProxy();
        }
        return imageLoaderProxy;
    }

    @Override
    public void init(Context context) {
        imageLoader.init(context);
    }

    @Override
    public void displayImage(String url, ImageView view, int defaultResId) {
        imageLoader.displayImage(url, view, defaultResId);
    }

    @Override
    public void displayImage(String url, ImageView view, int defaultResId,
                             ImageLoadingListener listener) {
        imageLoader.displayImage(url, view, defaultResId, listener);
    }

    @Override
    public void displayImage(String url, ImageView view, int width, int height) {
        Log.i("jeff","这里第一步---"+url);
        // The width and height become the target decode size in the delegate; a null or empty url
        // makes the delegate return without loading.
        imageLoader.displayImage(url, view, width,height);
    }

    @Override
    public void clearCache(String url) {
        imageLoader.clearCache(url);
    }
}
