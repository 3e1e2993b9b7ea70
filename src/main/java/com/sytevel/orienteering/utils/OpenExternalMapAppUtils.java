/*
 * Picks an installed map app, either the one asked for or the first found in paks, builds that
 * app's walking-route URI from GCJ-02 start and end points, and starts it with an ACTION_VIEW
 * intent bound to that package. When no supported app can be chosen it logs and shows a toast
 * instead of launching. Each URI builder adds the start point only when both of its coordinates
 * are present.
 */
package com.sytevel.orienteering.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.widget.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 调起外部地图应用 (高德、百度) 规划步行路线
 */
public class OpenExternalMapAppUtils {

    private static final String AMAP = "com.autonavi.minimap";
    private static final String BAIDU_MAP = "com.baidu.BaiduMap";

    /**
     * 支持的地图应用包名: paks[0] 高德地图, paks[1] 百度地图.
     */
    public static final String[] paks = new String[]{AMAP, BAIDU_MAP};

    /**
     * 已安装的地图应用, in the order of paks; empty when none is installed.
     */
    public static String[] getMapApps(Context context) {
        // Checking in paks order makes the first entry of the result the fallback that
        // openMapDirection uses.
        List<String> apps = new ArrayList<>();
        for (String pak : paks) {
            if (isInstalled(context, pak)) {
                apps.add(pak);
            }
        }
        return apps.toArray(new String[apps.size()]);
    }

    /**
     * 打开地图应用的步行路线规划. Coordinates are GCJ-02 (as the app's location gives them); an
     * empty start longitude or latitude lets the map app start at its own current location.
     *
     * @param mapApp package of the map app to use, one of paks; "" takes the first installed one
     */
    public static void openMapDirection(Context context, String sLon, String sLat, String sName,
                                        String dLon, String dLat, String dName, String mapApp) {
        String pak = mapApp;
        // Both null and "" take the fallback; with nothing installed pak stays null and ends in
        // the toast branch below.
        if (TextUtils.isEmpty(pak)) {
            String[] apps = getMapApps(context);
            pak = apps.length > 0 ? apps[0] : null;
        }
        Uri uri;
        if (AMAP.equals(pak)) {
            uri = buildAMapUri(context, sLon, sLat, sName, dLon, dLat, dName);
        } else if (BAIDU_MAP.equals(pak)) {
            uri = buildBaiduMapUri(context, sLon, sLat, sName, dLon, dLat, dName);
        } else {
            // Reached for a null pak and for any package other than the two in paks.
            Lg.d("没有可用的地图应用: " + mapApp);
            ToastUtil.toast(context, "请安装高德地图或百度地图");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage sends the URI only to the chosen app rather than offering a chooser among
        // other handlers.
        intent.setPackage(pak);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * amapuri://route/plan/ with t=2 (walking) and dev=0 (coordinates already GCJ-02).
     */
    private static Uri buildAMapUri(Context context, String sLon, String sLat, String sName,
                                    String dLon, String dLat, String dName) {
        Uri.Builder builder = new Uri.Builder().scheme("amapuri").authority("route").path("/plan/")
                .appendQueryParameter("sourceApplication", context.getPackageName());
        if (!TextUtils.isEmpty(sLon) && !TextUtils.isEmpty(sLat)) {
            builder.appendQueryParameter("slat", sLat)
                    .appendQueryParameter("slon", sLon)
                    .appendQueryParameter("sname", sName);
        }
        return builder.appendQueryParameter("dlat", dLat)
                .appendQueryParameter("dlon", dLon)
                .appendQueryParameter("dname", dName)
                .appendQueryParameter("dev", "0")
                .appendQueryParameter("t", "2")
                .build();
    }

    /**
     * baidumap://map/direction with mode=walking and coord_type=gcj02.
     */
    private static Uri buildBaiduMapUri(Context context, String sLon, String sLat, String sName,
                                        String dLon, String dLat, String dName) {
        Uri.Builder builder = new Uri.Builder().scheme("baidumap").authority("map").path("/direction");
        if (!TextUtils.isEmpty(sLon) && !TextUtils.isEmpty(sLat)) {
            // Latitude comes before longitude here, the reverse of the parameter order: sLat 39.9
            // and sLon 116.4 give name:<sName>|latlng:39.9,116.4.
            builder.appendQueryParameter("origin", "name:" + sName + "|latlng:" + sLat + "," + sLon);
        }
        return builder.appendQueryParameter("destination", "name:" + dName + "|latlng:" + dLat + "," + dLon)
                .appendQueryParameter("coord_type", "gcj02")
                .appendQueryParameter("mode", "walking")
                .appendQueryParameter("src", context.getPackageName())
                .build();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only way this returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
