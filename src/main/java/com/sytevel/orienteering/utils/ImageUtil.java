/*
 * Picks a BitmapFactory sample size from the decoded bounds so a large image can be loaded
 * smaller.
 */
package com.sytevel.orienteering.utils;

import android.graphics.BitmapFactory;

public class ImageUtil {
    /**
     * Divides the longer side by its requested size, so 4000x3000 with 1000x1000 requested gives
     * 4. An image within both limits gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;

        if (height <= reqHeight && width <= reqWidth) return 1;

        int inSampleSize;

        if (width > height) inSampleSize = width / reqWidth;
        else inSampleSize = height / reqHeight;

        return inSampleSize;
    }

}
