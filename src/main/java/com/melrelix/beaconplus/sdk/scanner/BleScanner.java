/*
 * Runs a Bluetooth LE scan through the platform BluetoothLeScanner and hands every result or
 * failure to one ScanResultListener. The single instance is created on the first getInstance call,
 * which also fixes the Context used for all later system-service lookups. startScan builds
 * low-latency settings, starts the scan with the filter list made by the constructor and remembers
 * the scanner it used. stopScan stops that same scanner with the same callback object, so it only
 * has an effect after startScan.
 */
package com.melrelix.beaconplus.sdk.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.interfaces.ScanResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("MissingPermission")
public class BleScanner {
    @SuppressLint("StaticFieldLeak")
    private static volatile BleScanner instance;
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private BluetoothLeScanner bluetoothLeScanner;
    private List<ScanFilter> scanFilters = new ArrayList<>();

    /**
     * On API 28 and above, the filters accept six 16-bit service UUIDs on the Bluetooth base UUID,
     * plus advertisements carrying manufacturer data under either of two company IDs, whatever
     * those bytes are. A result passes if it matches any one filter. On API 27 a single empty
     * filter matches every advertisement, and below 27 the list stays empty, so the scan is
     * unfiltered.
     */
    private BleScanner() {
        if (Build.VERSION.SDK_INT >= 28) {
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fe6f-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ffaa-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff2-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff1-0000-1000-8000-00805f9b34fb")).build());

            scanFilters.add(new ScanFilter.Builder().setManufacturerData(0x004c, new byte[]{}).build());
            scanFilters.add(new ScanFilter.Builder().setManufacturerData(0x4D41, new byte[]{}).build());
        } else if (Build.VERSION.SDK_INT >= 27) {
            scanFilters = Collections.singletonList(new ScanFilter.Builder().build());
        }
    }

    public static BleScanner getInstance(Context _context) {
        if (instance == null) {
            synchronized (BleScanner.class) {
                if (instance == null) {
                    context = _context;
                    instance = new BleScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener is held; setListener replaces it, and while it is null results still
     * arrive but are dropped.
     */
    private ScanResultListener listener;

    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothAdapter.isOffloadedScanBatchingSupported();
        ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // A delay of 0 makes the platform report each advertisement at once through onScanResult
        // rather than in batches.
        builder.setReportDelay(0);
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Turning legacy mode off lets extended advertisements on any supported PHY be
            // reported, not only legacy ones.
            builder.setLegacy(false).setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
        }
        ScanSettings scanSettings = builder.build();
        // The scanner is fetched again on every start and kept for stopScan. It is null while
        // Bluetooth is off; then no scan starts and no error reaches the listener.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (null != bluetoothLeScanner)
            bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
    }

    public void stopScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter defaultAdapter = bluetoothManager.getAdapter();
        if (null == defaultAdapter) defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter at all the state stays STATE_ON, so a stored scanner is still stopped.
        // With an adapter that is off, the stop is skipped, because the platform scanner rejects
        // calls while Bluetooth is not on.
        int state = BluetoothAdapter.STATE_ON;
        if (null != defaultAdapter) {
            state = defaultAdapter.getState();
        }
        if (null != bluetoothLeScanner && state == BluetoothAdapter.STATE_ON) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    /**
     * One callback object serves both startScan and stopScan, since the platform matches a stop to
     * its start by this instance.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            LogUtils.e("onBatchScanResults");
            for (int i = 0; i < results.size(); i++) {
                ScanResult scanResult = results.get(i);
                if (null != listener) {
                    listener.onScanResult(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtils.e("扫描失败 errorCode " + errorCode);
            if (null != listener) {
                listener.onScanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            LogUtils.e("onScanResult");
            if (null != listener) {
                listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };
}
