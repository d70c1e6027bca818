package com.melrelix.beaconplus.sdk.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * 广播扫描接口
 */
public interface ScanResultListener {
    /**
     * 扫描结果
     *
     * @param device
     * @param rssi
     * @param scanRecord
     */
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * 出错时返回的结果
     *
     * @param errorCode
     */
    void onScanFailed(final int errorCode);
}
