/*
 * Implements ILibBleContract by forwarding each call to the ServiceManager singleton, which it
 * fetches anew on every call. Starting and stopping a scan both go to scanLeDevice, with true or
 * false. Since destroy drops the singleton, the next call gets a new, uninitialized manager, and
 * initialize must succeed again before scanning, because the scan uses the adapter that initialize
 * stores.
 */
package com.sytevel.orienteering.libble.forbidden;

import android.content.Context;

import com.sytevel.orienteering.libble.ILibBleContract;

public class LibBleImpl implements ILibBleContract {


    @Override
    public void initialize(Context context) {
        ServiceManager.getInstance().initialize(context);
    }

    @Override
    public void addCallback(ServiceManagerCallback serviceManagerCallback) {
        ServiceManager.getInstance().addCallback(serviceManagerCallback);
    }

    @Override
    public void removeCallback(ServiceManagerCallback serviceManagerCallback) {
        ServiceManager.getInstance().removeCallback(serviceManagerCallback);
    }

    @Override
    public void startScanLeDevice() {
        ServiceManager.getInstance().scanLeDevice(true);
    }

    @Override
    public void stopScanLeDevice() {
        ServiceManager.getInstance().scanLeDevice(false);
    }

    @Override
    public boolean isScanning() {
        return ServiceManager.getInstance().isScanning();
    }

    @Override
    public void destroy() {
        ServiceManager.destroy();
    }
}
