/*
 * Callback contract for image loads, invoked for start, failure, completion and cancellation of
 * one load, keyed by the image URI.
 */
package com.sytevel.orienteering.model.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri);

    void onLoadingFailed(String imageUri);

    void onLoadingComplete(Object imageUri, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
