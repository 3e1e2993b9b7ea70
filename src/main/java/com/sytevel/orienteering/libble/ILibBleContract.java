/*
 * Defines the Bluetooth LE facade that the app calls: one-time setup with a Context, registering
 * listeners for scan results and GATT events, starting and stopping an LE scan, and teardown.
 * Factory builds one LibBleImpl when the Factory class loads and hands that same object to every
 * caller.
 */
package com.sytevel.orienteering.libble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.sytevel.orienteering.libble.entity.DeviceRecord;
import com.sytevel.orienteering.libble.forbidden.LibBleImpl;

import java.util.List;

public interface ILibBleContract {

    /**
     * ServiceManager calls these listeners while it holds its lock: onDeviceRecordDiscovered once
     * per advertisement during a scan, and the other three for events on the connected GATT.
     */
    interface ServiceManagerCallback {

        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

        void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

        void onServiceDiscovered(List<BluetoothGattService> gattService);

        void onDeviceRecordDiscovered(DeviceRecord deviceRecord);
    }

    void initialize(Context context);

    void addCallback(ServiceManagerCallback serviceManagerCallback);

    void removeCallback(ServiceManagerCallback serviceManagerCallback);

    void startScanLeDevice();

    void stopScanLeDevice();

    boolean isScanning();

    void destroy();

    class Factory {

        private static ILibBleContract instance;

        static {
            instance = new LibBleImpl();
        }

        public static ILibBleContract getInstance() {
            return instance;
        }
    }

}
