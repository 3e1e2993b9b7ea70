/*
 * Runtime permission checks built on ContextCompat.checkSelfPermission.
 */
package com.sytevel.orienteering.commlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionUtils {

    /**
     * 是否有定位权限: fine or coarse location is enough.
     */
    public static boolean hasLocationPermission(Context context) {
        // Coarse is checked only when fine is missing, and either one alone gives true.
        return hasSelfPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasSelfPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 是否已授予全部权限
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted. With no arguments the loop never runs and the
        // result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
