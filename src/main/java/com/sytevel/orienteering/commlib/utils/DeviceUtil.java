package com.sytevel.orienteering.commlib.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

/**
 * 设备信息与开关状态
 */
public class DeviceUtil {

    private static final String DEVICE_TYPE = "android";

    /**
     * 设备类型, sent as the "deviceType" request header.
     */
    public static String getDeviceType() {
        return DEVICE_TYPE;
    }

    /**
     * 蓝牙是否打开; false when the device has no Bluetooth.
     */
    public static boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * GPS 是否打开
     */
    public static boolean isGpsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
