/*
 * Serializable record of one picked image whose identity is the path alone. Both equals and
 * hashCode read only path, so items that share a path but differ in size or time count as one in
 * sets and maps.
 */
package com.sytevel.orienteering.bean;

import java.io.Serializable;

/**
 * One picked image.
 */
public class ImageItem implements Serializable {

    /**
     * 图片的名字
     */
    public String name;

    /**
     * 图片的绝对路径
     */
    public String path;

    /**
     * 图片的大小，单位字节
     */
    public long size;

    /**
     * 图片的宽度，单位像素
     */
    public int width;

    /**
     * 图片的高度，单位像素
     */
    public int height;

    /**
     * 图片的类型，如 image/jpeg
     */
    public String mimeType;

    /**
     * 图片的创建时间，单位毫秒
     */
    public long addTime;

    /**
     * 图片的路径相同就认为是同一张图片
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        // An item with a null path equals only itself, and its hash code is 0.
        return path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
