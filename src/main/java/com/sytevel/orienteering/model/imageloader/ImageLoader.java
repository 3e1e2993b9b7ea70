package com.sytevel.orienteering.model.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Abstraction over the image library so callers depend only on this interface. ImageLoaderProxy
 * forwards every call to a single implementation.
 */
public interface ImageLoader {

    /**
     * 初始化图片加载器
     *
     * @param context
     */
    void init(Context context);

    /**
     * 通过默认的图片加载策略加载图片
     *
     * @param url          图片的url
     * @param view         图片要显示的view容器
     * @param defaultResId 图片加载失败时的默认图片
     */
    void displayImage(String url, ImageView view, int defaultResId);


    /**
     * 传入自定义的图片加载监听器
     *
     * @param url          图片的url
     * @param view         图片要显示的容器
     * @param defaultResId 图片加载失败时的默认图片
     * @param listener     图片加载监听
     */
    void displayImage(String url, ImageView view, int defaultResId,
                      ImageLoadingListener listener);

    /**
     * 按指定的图片width,height加载图片。
     * @param url
     * @param view
     * @param width
     * @param height
     */
    void displayImage(String url, ImageView view,int width, int height);

    /**
     * Implementations decide what, if anything, to remove for this url.
     */
    void clearCache(String url);


}
