package com.sytevel.orienteering.model.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class UniversalImageLoader implements ImageLoader {
    /**
     * The library's process-wide singleton, shared with every other user of it in the app; init
     * below configures this same instance.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
            .getInstance();

    @Override
    public void init(Context context) {
        Log.i("jeff","初始化图片库---");
        // Configuration is applied only once per process; later init calls do nothing, so the
        // first Context passed wins.
        if (!imageLoader.isInited()) {

            File file = StorageUtils.getIndividualCacheDirectory(context,
                    "image");
            // ImageLoaderConfiguration配置
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    context);
            // Priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO serves the newest request
            // first, and only one size per image is kept in the memory cache.
            builder.threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(200 * 1024 * 1024)// 硬盘缓存大小
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(getDefaultOptions());
            try {
                // 200 * 1024 * 1024 = 209,715,200 bytes. Evicted files are removed least recently
                // used first, under MD5-hashed file names.
                builder.diskCache(new LruDiskCache(file, new Md5FileNameGenerator(),
                        200 * 1024 * 1024)); // 硬盘缓存文件夹
            } catch (IOException e) {
                // When the LRU cache cannot be opened, the same folder is used without any size
                // limit.
                builder.diskCache(new UnlimitedDiskCache(file));
            }

            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .init(builder.build());
        }
    }

    @Override
    public void displayImage(String url, ImageView view, int defaultResId) {
        // A null listener is allowed; the adapter checks it before every callback.
        displayImage(url, view, defaultResId, null);
    }

    @Override
    public void displayImage(String url, ImageView view,
                             final int defaultResId, final ImageLoadingListener listener) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Placeholders for loading, empty URI and failure are set only for positive ids, so 0
        // (ImageLoaderProxy.DEFAULT_IMG_RES) shows none of them.
        if (defaultResId > 0) {
            builder.showImageOnLoading(defaultResId)
                    .showImageForEmptyUri(defaultResId)
                    .showImageOnFail(defaultResId);
        }
        // Options are rebuilt on every call, so these per-call settings replace the configured
        // defaults for this request.
        builder.cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer());
        // The adapter drops the library's View and FailReason on start, failure and completion,
        // passing only the URI and bitmap, but keeps the view for cancellation.
        imageLoader.displayImage(url, view, builder.build(),
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (listener != null) {
                            listener.onLoadingStarted(imageUri);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        if (listener != null) {
                            listener.onLoadingFailed(imageUri);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (listener != null) {
                            listener.onLoadingComplete(imageUri, loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (listener != null) {
                            listener.onLoadingCancelled(imageUri, view);
                        }
                    }
                });
    }

    @Override
    public void displayImage(String url, ImageView view, int width, int height) {

        // A null or empty url returns before anything is requested, so the view keeps whatever it
        // already shows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Log.i("jeff","这进来----"+url);
        //我们把图片处理的大小传递给代理
        ImageSize imageSize = new ImageSize(width,height);
        //如果是网络图片，不需要处理
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Remote URLs go to the library unchanged with the target size, so the bitmap is
            // decoded toward width by height; no per-call options are given, so the configured
            // defaults apply.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view,imageSize);
        } else
        {
            url = "file://"+url;
            String url2 = Uri.parse(url).toString();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url2, view,imageSize);
        }
    }

    /**
     * Defaults set in init: memory and disk caching, rotation from EXIF orientation, and RGB_565,
     * which takes 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions getDefaultOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    @Override
    public void clearCache(String url) {
    }
}
