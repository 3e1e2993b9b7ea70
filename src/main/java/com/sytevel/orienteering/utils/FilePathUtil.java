package com.sytevel.orienteering.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地文件路径
 */
public class FilePathUtil {

    private static final String TRACK_FILE_DIR = "track_files";

    /**
     * 保存轨迹文件的文件夹, created if needed: under the app's external files folder, or under
     * filesDir when there is no external storage. Null when the folder cannot be made.
     */
    public static File generateTrackFileDir(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, TRACK_FILE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
