/*
 * Serializable record of an image folder: its path, name, cover image and image list. Equality and
 * hashing look only at path and name, compared case-insensitively, so two folders with different
 * image lists still count as one key in a set or map.
 */
package com.sytevel.orienteering.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {

    /**
     * 图片的文件夹路径
     */
    public String path;

    /**
     * 图片的文件夹名字
     */
    public String name;

    /**
     * 第一张图片
     */
    public ImageItem cover;

    /**
     * 文件夹的图片列表
     */
    public ArrayList<ImageItem> images;

    /**
     * 只要文件夹的路径和名字相同,就认为是相同的文件夹
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Combines the two case-folded hashes the way String.hashCode combines characters, so
        // folders that are equal ignoring case get the same hash.
        return 31 * ignoreCaseHash(path) + ignoreCaseHash(name);
    }

    private static int ignoreCaseHash(String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Upper-casing and then lower-casing each char mirrors how String.equalsIgnoreCase
            // compares characters, so "DCIM" and "dcim" hash alike.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

}
