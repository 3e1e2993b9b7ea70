/*
 * No-op implementation of every listener callback, so a caller can subclass it and override only
 * the events it needs.
 */
package com.sytevel.orienteering.model.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 当需要的时候，重写一部分方法.
 *
 */
public class ImageLoadingListenerImpl implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String imageUri) {

    }

    @Override
    public void onLoadingFailed(String imageUri) {

    }

    @Override
    public void onLoadingComplete(Object imageUri, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
