/*
 * Receives the broadcasts that a PendingIntent-based LE scan delivers and passes their results or
 * error codes to the PendingIntentScanner singleton for dispatch.
 */
package com.melrelix.beaconplus.sdk.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

@TargetApi(26)
public class OreoPendingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;
        PendingIntentScanner scanner = PendingIntentScanner.getInstance();
        if (scanner == null) return;

        List<ScanResult> scanResultList = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (scanResultList != null) {
            //批量
            ScanSettings scanSettings = scanner.getScanSettings();
            // Settings are null until startScan has run in this process, so results that arrive
            // before that, for instance after the process was recreated, are dropped.
            if (null == scanSettings) return;
            if (scanSettings.getReportDelayMillis() > 0) {
                scanner.dispatchBatchResults(scanResultList);
            } else {
                // With no report delay, only the first result in the list is dispatched. It uses
                // the callback type extra, or all-matches when that extra is absent.
                if (!scanResultList.isEmpty()) {
                    int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                    scanner.dispatchScanResult(callbackType, scanResultList.get(0));
                }
            }
        } else {
            // No result list means an error broadcast; a missing error code reads as 0 and is
            // ignored.
            int errCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);
            if (errCode != 0) scanner.dispatchScanFailed(errCode);
        }
    }
}
