/*
 * Runs an unfiltered Bluetooth LE scan through the older BluetoothAdapter startLeScan API. Each
 * device, signal strength and raw advertisement bytes go to one ScanResultListener, whose failure
 * method is never called here. The Context for system-service lookups comes from the first
 * getInstance call only.
 */
package com.melrelix.beaconplus.sdk.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.melrelix.beaconplus.sdk.interfaces.ScanResultListener;

@SuppressLint("MissingPermission")
public class LeScanner {
    private static Context context;
    private static LeScanner instance;

    public static LeScanner getInstance(Context _context) {
        if (instance == null) {
            synchronized (LeScanner.class) {
                if (instance == null) {
                    instance = new LeScanner();
                    context = _context;
                }
            }
        }
        return instance;
    }

    private ScanResultListener listener;

    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Without an adapter the start is skipped silently.
        if (null != bluetoothAdapter) bluetoothAdapter.startLeScan(leScanCallback);
    }

    public void stopScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (null != bluetoothAdapter && null != leScanCallback) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * The same callback instance must be passed to stopLeScan as to startLeScan, since the adapter
     * identifies the scan by it. Because the field is public, replacing it between start and stop
     * leaves the first scan running.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (null != listener) listener.onScanResult(device, rssi, scanRecord);
        }
    };
}
