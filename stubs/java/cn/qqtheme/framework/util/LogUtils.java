// Stand-in for WheelPicker's log helper (cn.qqtheme.framework.util.LogUtils; not served here).
package cn.qqtheme.framework.util;

import android.util.Log;

/**
 * Writes verbose lines to the Android log.
 */
public class LogUtils {

    /**
     * tag is a String used as it is, or any object whose class name becomes the tag.
     */
    public static void verbose(Object tag, String msg) {
        Log.v(tag instanceof String ? (String) tag : tag.getClass().getName(), msg);
    }
}
