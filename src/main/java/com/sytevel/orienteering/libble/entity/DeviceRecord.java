/*
 * Holds one advertisement seen during an LE scan: the device, its parsed advertising structures
 * and the signal strength. The device is fixed at construction, while scan records and RSSI are
 * set later and stay null and 0 until then.
 */
package com.sytevel.orienteering.libble.entity;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 一个蓝牙发现设备事件对象
 */
public class DeviceRecord {

    private BluetoothDevice device;
    /**
     * One ScanRecord per length/type/content structure, in the order they appear in the
     * advertisement, as built by ServiceManager.parseContent.
     */
    private List<ScanRecord> scanRecords;
    /**
     * Signal strength passed to onLeScan, in dBm.
     */
    private int rssi;

    public DeviceRecord(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setScanRecords(List<ScanRecord> scanRecords) {
        this.scanRecords = scanRecords;
    }

    public List<ScanRecord> getScanRecords() {
        return scanRecords;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "DeviceRecord{" +
                "device=" + device +
                ", scanRecords=" + scanRecords +
                ", rssi=" + rssi +
                '}';
    }
}
