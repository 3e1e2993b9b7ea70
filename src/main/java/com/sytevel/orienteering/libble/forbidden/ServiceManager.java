/*
 * Singleton that holds the Bluetooth LE state: it obtains the adapter, runs an LE scan that parses
 * each advertisement into a DeviceRecord, and manages one GATT connection whose events it passes
 * on to registered callbacks. initialize must succeed before scanLeDevice, connect or close, since
 * they use the adapter it stores. Once connected, the GATT callback starts service discovery and
 * caches the service list, and later lookups by UUID search that cache. A static lock guards the
 * callback list, the scan map and the cache, and listeners are called while it is held.
 */
package com.sytevel.orienteering.libble.forbidden;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.sytevel.orienteering.libble.ILibBleContract.ServiceManagerCallback;
import com.sytevel.orienteering.libble.entity.DeviceRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServiceManager {


    /**
     * Set only after both the manager and the adapter are found; once it is true, later initialize
     * calls return at once.
     */
    private volatile boolean initialized = false;

    static private ServiceManager instance;
    /**
     * Static, so it outlives destroy and still guards creation of the next instance.
     */
    private static Object lock = new Object();

    /**
     * Called in the order they were added; a listener added twice is called twice, and remove
     * takes out only its first entry.
     */
    private List<ServiceManagerCallback> callbacks = new ArrayList<ServiceManagerCallback>();

    public void addCallback(ServiceManagerCallback callback) {

        synchronized (lock) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ServiceManagerCallback callback) {

        synchronized (lock) {

            callbacks.remove(callback);

        }
    }

    /**
     * Creates the instance lazily under the lock; after destroy sets it to null, the next call
     * builds a new one.
     */
    public static ServiceManager getInstance() {

        synchronized (lock) {

            if (instance == null) {
                instance = new ServiceManager();
            }

        }

        return instance;
    }

    private ServiceManager() {

    }


    private BluetoothManager mBluetoothManager;

    private BluetoothDevice device;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothGattCallback mGattCallback;

    private static final String TAG = "BLE";

    /**
     * Address given to the last connect that opened a connection; a later connect to the same
     * address reuses mBluetoothGatt instead of calling connectGatt.
     */
    private String mBluetoothDeviceAddress;
    private List<BluetoothGattService> services;

    /**
     * Changed only by scanLeDevice, so it reflects the last request, not the platform's scan
     * state.
     */
    private boolean mScanning;

    /**
     * Starts at 0, which equals STATE_DISCONNECTED; afterwards it holds the last newState from
     * onConnectionStateChange, or DISCONNECTED after disconnect or close.
     */
    private int state;

    /**
     * Latest DeviceRecord per device address for the current scan; starting a scan clears it, and
     * a repeat sighting replaces the older entry.
     */
    private Map<String, DeviceRecord> map = new HashMap<String, DeviceRecord>();

    /**
     * On a missing manager or adapter it returns false and leaves initialized false, so a later
     * call tries again.
     */
    public boolean initialize(Context context) {

        if (initialized) {
            return true;
        }

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        initialized = true;

        return true;
    }

    /**
     * Returns true once an attempt has started, not when the link is up; that news arrives through
     * onConnectionStateChange.
     */
    public boolean connect(Context context, final String address) {

        // state changes only in onConnectionStateChange, disconnect and close, so a connect
        // request made before the callback arrives is not refused.
        if (state == BluetoothGatt.STATE_CONNECTING || state == BluetoothGatt.STATE_CONNECTED) {

            Log.d(TAG, "alread connected or connected");
            return false;
        }


        if (address == null) {
            Log.w(TAG, "unspecified address.");
            return false;
        }

        Log.d(TAG, "connecting to address: " + address);

        // Same address with a gatt still held, as after disconnect: reconnects through it and
        // returns the platform's result.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            return mBluetoothGatt.connect();
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        device = mBluetoothAdapter.getRemoteDevice(address);

        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // autoConnect is false, and the shared callback receives every event from this gatt.
        mBluetoothGatt = device.connectGatt(context.getApplicationContext(), false, getGattCallback());

        mBluetoothDeviceAddress = address;

        Log.d(TAG, "Trying to create a new connection.");


        return true;
    }

    /**
     * Both branches use the adapter, so initialize must have succeeded. Stopping passes the same
     * cached callback object that started the scan.
     */
    public void scanLeDevice(final boolean enable) {

        if (enable) {

            synchronized (lock) {

                // Cleared under the lock because onLeScan writes the map under the same lock.
                map.clear();
            }

            mScanning = true;

            mBluetoothAdapter.startLeScan(getLeScanCallback());

        } else {

            mScanning = false;

            mBluetoothAdapter.stopLeScan(getLeScanCallback());
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Built once and reused, so stopLeScan gets the exact instance that startLeScan registered.
     */
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {

        if (leScanCallback == null) {

            leScanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    // A new record is made for every advertisement, so listeners hear about the
                    // same device again each time it advertises.
                    final DeviceRecord deviceRecord = new DeviceRecord(device);

                    List<com.sytevel.orienteering.libble.entity.ScanRecord> contents =
                            parseContent(scanRecord);

                    deviceRecord.setScanRecords(contents);
                    deviceRecord.setRssi(rssi);

                    synchronized (lock) {

                        map.put(device.getAddress(), deviceRecord);

                        for (ServiceManagerCallback callback : callbacks) {
                            callback.onDeviceRecordDiscovered(deviceRecord);
                        }
                    }
                }
            };
        }
        return leScanCallback;
    }

    // Splits the advertising data into length / type / content structures.
    private List<com.sytevel.orienteering.libble.entity.ScanRecord> parseContent(byte[] scanRecord) {

        // Each structure is a length byte L, a type byte and L-1 content bytes. E.g. 02 0A 05 03
        // 0B 07 08 00 gives type 0A with content [05], then type 0B with content [07 08], and the
        // 00 at index 7 ends the loop.
        List<com.sytevel.orienteering.libble.entity.ScanRecord> list =
                new ArrayList<com.sytevel.orienteering.libble.entity.ScanRecord>();

        int currentIndex = 0;
        int len = ByteUtil.unsignedByte(scanRecord[currentIndex]);

        while (len > 0) {
            int type;
            byte[] content;

            com.sytevel.orienteering.libble.entity.ScanRecord contentScanRecord = new com.sytevel.orienteering.libble.entity.ScanRecord();

            // Added before the bounds check, so a length byte at the very end of the array leaves
            // a record with no length, type or content set.
            list.add(contentScanRecord);

            currentIndex += 1;

            if(currentIndex >= scanRecord.length){
                break;
            }

            // Read as a signed byte and cast back to byte when stored.
            type = scanRecord[currentIndex];

            contentScanRecord.setLength(len);
            contentScanRecord.setType((byte) type);

            // Content starts just after the type byte; if it runs past the array, subBytes leaves
            // the missing tail as zeros.
            content = subBytes(scanRecord, currentIndex + 1, len - 1);
            contentScanRecord.setContent(content);
            // From the type byte, skipping len-1 content bytes plus one reaches the next length
            // byte: in the example, 1 + 2 = 3.
            currentIndex += len;

            if(currentIndex >= scanRecord.length){
                break;
            }
            // A zero length, such as trailing padding, ends parsing.
            len = ByteUtil.unsignedByte(scanRecord[currentIndex]);
        }

        return list;
    }

    /**
     * Copies count bytes starting at begin into a new array. An index past the end of src stops
     * the copy, with the error printed rather than thrown, and the rest stays zero; a negative
     * count throws from the allocation.
     */
    public byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        try {

            for (int i = begin; i < begin + count; i++) {

                bs[i - begin] = src[i];
            }


        } catch (Exception e) {

            e.printStackTrace();
        }

        return bs;
    }

    /**
     * Created once and shared by every connectGatt call.
     */
    private BluetoothGattCallback getGattCallback() {

        if (mGattCallback == null) {

            mGattCallback = new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                    Log.d(TAG, "connection state changed " + newState);

                    if (newState == BluetoothGatt.STATE_CONNECTED) {

                        // Discovery starts as soon as the link is up; its result comes back in
                        // onServicesDiscovered.
                        mBluetoothGatt.discoverServices();

                        Log.d(TAG, "start discover service");
                    }

                    // Stored after discovery is started; connect reads it to refuse a second
                    // attempt.
                    state = newState;
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                    Log.d(TAG, "service discovered");

                    synchronized (lock) {

                        // Replaces the cache that both getCharacteristicsByUUID lookups search.
                        services = mBluetoothGatt.getServices();

                        for (ServiceManagerCallback callback : callbacks) {

                            callback.onServiceDiscovered(services);
                        }
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                    Log.d(TAG, "characteristic changed");


                    synchronized (lock) {

                        for (ServiceManagerCallback callback : callbacks) {
                            callback.onCharacteristicChanged(characteristic);
                        }
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                    Log.d(TAG, "characteristic read");


                    synchronized (lock) {
                        for (ServiceManagerCallback callback : callbacks) {
                            // status is the platform's GATT status, passed on unchanged.
                            callback.onCharacteristicRead(characteristic, status);
                        }
                    }
                }
            };

        }
        return mGattCallback;
    }

    /**
     * Asks for a disconnect but keeps mBluetoothGatt, so a later connect to the same address can
     * reuse it; state is set now rather than when the callback arrives.
     */
    public void disconnect() {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        mBluetoothGatt.disconnect();

        state = BluetoothGatt.STATE_DISCONNECTED;
    }

    /**
     * Searches the cache from the last discovery; returns null before discovery has finished or
     * when no service has that UUID.
     */
    public List<BluetoothGattCharacteristic> getCharacteristicsByUUID(UUID serviceUUID) {

        synchronized (lock) {

            if (services != null) {

                for (BluetoothGattService service : services) {

                    if (service.getUuid().compareTo(serviceUUID) == 0) {

                        return service.getCharacteristics();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Asynchronous: the value arrives in onCharacteristicRead. Does nothing when there is no gatt.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {

        if (mBluetoothGatt != null) {

            mBluetoothGatt.readCharacteristic(characteristic);
            Log.d(TAG, "read characteristic");
        }
    }

    /**
     * The nested lookup takes the same lock again, which a Java monitor allows on the same thread.
     * Returns null if the service or the characteristic is missing.
     */
    public BluetoothGattCharacteristic getCharacteristicsByUUID(UUID serviceUUID, UUID characteristicUUID) {

        synchronized (lock) {

            List<BluetoothGattCharacteristic> characteristics = getCharacteristicsByUUID(serviceUUID);

            if (characteristics != null) {

                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {

                    if (bluetoothGattCharacteristic.getUuid().compareTo(characteristicUUID) == 0) {

                        return bluetoothGattCharacteristic;
                    }
                }
            }

            return null;
        }

    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Switches delivery of this characteristic's changes to onCharacteristicChanged on or off;
     * ignored without a gatt.
     */
    public void notifyCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean set) {

        if (mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, set);

        }
    }

    /**
     * Stops any scan, then releases the gatt and forgets it, so unlike after disconnect the next
     * connect opens a new connection.
     */
    public void close() {

        scanLeDevice(false);

        if (mBluetoothGatt == null) {

            return;
        }

        Log.d(TAG, "gatt closed");

        mBluetoothGatt.close();
        mBluetoothGatt = null;
        state = BluetoothGatt.STATE_DISCONNECTED;
    }

    /**
     * Does nothing to close without an instance; afterwards getInstance builds a fresh,
     * uninitialized manager.
     */
    public static void destroy() {

        Log.d(TAG, "service manager destroy.");

        if (instance != null) {
            instance.close();
        }

        instance = null;
    }

    /**
     * Reports the last scanLeDevice request.
     */
    public boolean isScanning() {
        return mScanning;
    }

    /**
     * Writes the value already stored in the characteristic; the callback has no
     * onCharacteristicWrite, so listeners hear nothing about the result.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {

        if (mBluetoothGatt == null) {
            Log.d(TAG, "bluetooth gatt is null");
            return;
        }

        mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }
}
