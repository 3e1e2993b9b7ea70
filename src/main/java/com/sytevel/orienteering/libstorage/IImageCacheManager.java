/*
 * Declares URL-keyed bitmap caching built on Volley's ImageLoader, with direct get and put and
 * asynchronous loading through an ImageListener.
 */
package com.sytevel.orienteering.libstorage;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public interface IImageCacheManager {
    Bitmap getBitmap(String url);
    void getImage(String url, ImageLoader.ImageListener imageListener);
    ImageLoader getImageLoader();
    void putBitmap(String url, Bitmap bitmap);
}
