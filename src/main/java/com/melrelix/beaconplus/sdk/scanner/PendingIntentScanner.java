/*
 * Runs a Bluetooth LE scan whose results the platform delivers through a caller-supplied
 * PendingIntent, so they arrive as broadcasts handled by OreoPendingReceiver. startScan chooses
 * the settings, keeps them along with the scanner, and starts the scan. The receiver reads those
 * settings to decide whether an incoming list is a batch or a single result, then calls the
 * package-private dispatch methods, which forward to the one ScanResultListener. stopScan needs
 * the same PendingIntent that started the scan, and the singleton takes no Context because it uses
 * the default adapter.
 */
package com.melrelix.beaconplus.sdk.scanner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.interfaces.ScanResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("MissingPermission")
@TargetApi(26)
public class PendingIntentScanner {

    @SuppressLint("StaticFieldLeak")
    private static volatile PendingIntentScanner instance;
    private BluetoothLeScanner bluetoothLeScanner;
    private List<ScanFilter> scanFilters = new ArrayList<>();
    private ScanSettings scanSettings;

    private OreoPendingReceiver oreoReceiver;

    /**
     * The filters match those of BleScanner. ParcelUuid parses hex digits in either case, so the
     * upper-case UUID here is the same value as a lower-case one. On API 27 one empty filter
     * matches everything, and below that the list stays empty.
     */
    private PendingIntentScanner() {
        oreoReceiver = new OreoPendingReceiver();
        if (Build.VERSION.SDK_INT >= 28) {
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fe6f-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ffaa-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff1-0000-1000-8000-00805f9b34fb")).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff2-0000-1000-8000-00805f9b34fb")).build());

            scanFilters.add(new ScanFilter.Builder().setManufacturerData(0x004c, new byte[]{}).build());
            scanFilters.add(new ScanFilter.Builder().setManufacturerData(0x4D41, new byte[]{}).build());
        } else if (Build.VERSION.SDK_INT >= 27) {
            scanFilters = Collections.singletonList(new ScanFilter.Builder().build());
        }
    }

    public static PendingIntentScanner getInstance() {
        if (instance == null) {
            synchronized (PendingIntentScanner.class) {
                if (instance == null) {
                    instance = new PendingIntentScanner();
                }
            }
        }
        return instance;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    void dispatchScanFailed(int errorCode) {
        LogUtils.e("扫描失败 errorCode " + errorCode);
        if (null != listener) {
            listener.onScanFailed(errorCode);
        }
    }

    /**
     * Used for unbatched delivery. The callback type is accepted but not passed on, since the
     * listener only takes device, signal strength and record bytes.
     */
    void dispatchScanResult(int callbackType, ScanResult result) {
        if (null != listener) {
            LogUtils.e("scanner.tag", "单个回调" + result.getDevice().getAddress());
            listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    }

    /**
     * Results are forwarded one by one in list order, so the listener cannot tell a batch from
     * single results.
     */
    void dispatchBatchResults(List<ScanResult> list) {
        for (ScanResult result : list) {
            if (null != listener) {
                listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    }

    private ScanResultListener listener;

    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    public void startScan(PendingIntent pendingIntent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth hardware there is no adapter, and nothing is started.
        if (null == bluetoothAdapter)
            return;
        // Hardware batching support is read once per start and decides the report delay below.
        boolean isOffloadedScanBatchingSupported = bluetoothAdapter.isOffloadedScanBatchingSupported();
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setLegacy(false)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

        // The delay is 100 ms only on API 31 or later with hardware batching; otherwise it is 0.
        // For example, API 33 with batching gives 100 and the receiver takes its batch path. API
        // 30, or any device without batching, gives 0, and each broadcast is handled as a single
        // result.
        builder.setReportDelay((Build.VERSION.SDK_INT >= 31) && isOffloadedScanBatchingSupported ? 100 : 0);
        // The settings are stored before the scan starts, so the receiver sees the delay that
        // governs even the first broadcast.
        scanSettings = builder.build();

        // Kept for stopScan. It is null while Bluetooth is off; then no scan starts and nothing is
        // reported.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (null != bluetoothLeScanner)
            bluetoothLeScanner.startScan(scanFilters, scanSettings, pendingIntent);
    }

    public void stopScan(PendingIntent pendingIntent) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the state stays STATE_ON, and a stored scanner is still stopped. When
        // the adapter is off the stop is skipped, because the platform scanner rejects calls while
        // Bluetooth is not on.
        int state = BluetoothAdapter.STATE_ON;
        if (null != defaultAdapter) {
            state = defaultAdapter.getState();
        }
        if (null != bluetoothLeScanner && state == BluetoothAdapter.STATE_ON) {
            bluetoothLeScanner.stopScan(pendingIntent);
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                if (null != listener) {
                    listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (null != listener) {
                listener.onScanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (null != listener) {
                listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };
}
