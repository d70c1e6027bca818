/*
 * Runs a firmware update on a connected beacon in two phases. First it asks the connection handler
 * to put the device into OTA mode and scans for the OTA advertisement. Then it hands the matching
 * device to the DFU library service. Either startOTA overload stores the handler, listener,
 * firmware source and GATT in the shared singleton, posts a 25 second timeout and starts scanning.
 * The first OTA advertisement that matches the connected device's MAC stops the scan, cancels the
 * timeout and starts DFU, whose progress events are then turned into OTAState changes and errors
 * on the listener.
 */
package com.melrelix.beaconplus.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.OTAState;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.interfaces.MtDfuListener;
import com.melrelix.beaconplus.sdk.interfaces.ScanResultListener;
import com.melrelix.beaconplus.sdk.interfaces.WriteOTAListener;
import com.melrelix.beaconplus.sdk.services.DfuService;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件升级管理类
 */

public class MTOTAManager {

    /**
     * 超时时间
     */
    private final int TIME_OUT = 25 * 1000;
    /**
     * Lazily created by getInstance; all OTA state below lives on this one object, so a second
     * startOTA overwrites the handler, listener and firmware source of the first.
     */
    private static MTOTAManager instance;

    // ota 监听
    private MtDfuListener otaListener;
    /**
     * Bound to the main looper, so the timeout runs on the main thread; used only to post and
     * remove timeoutRunnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 超时任务
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The scan stops first, so an OTA advertisement after the failure starts nothing.
            stopScan();
            // Fires 25 seconds after startOTA unless a matching OTA advertisement removed it
            // first; reports code 63003.
            otaListener.onError(new MTException(63003L, "enable dfu time out"));
        }
    };
    private MTConnectionHandler connectionHandler;
    private BluetoothGatt gatt;
    private Uri firmwareUri;
    private String firmwarePath;
    private Context context;
    /**
     * Set by startScan and cleared by stopScan; handleOtaAdvertisement starts DFU only while it is
     * true.
     */
    private boolean scanning;

    private MTOTAManager() {
        LogUtils.e("MTOTAManager_handler", Thread.currentThread().getName());
    }

    /**
     * 扫描监听OTA升级设备是否出现
     */
    private final ScanResultListener scanListener = new ScanResultListener() {
        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Every scan result is classified, but only FrameOTA advertisements are acted on;
            // other frame types fall through the switch.
            FrameType type = FrameUtils.getFrameType(scanRecord);
            switch (type) {
                case FrameOTA:
                    LogUtils.e("dev_ota", "deviceMac=" + device.getAddress());
                    LogUtils.e("dev_ota", "otaMac=" + gatt.getDevice().getAddress());
                    handleOtaAdvertisement(device, scanRecord);
                    break;
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    /**
     * 根据OTA升级广播进行升级判断
     */
    private void handleOtaAdvertisement(BluetoothDevice device, byte[] scanRecord) {
        // If the decoded data has no serviceData key, getString throws JSONException, which is
        // caught below and the advertisement is ignored.
        JSONObject otaJsonObject = Tools.decodeAdvData(scanRecord);
        try {
            String serviceData = otaJsonObject.getString("serviceData");
            //蓝牙地址
            String macString = gatt.getDevice().getAddress().replaceAll(":", "");
            LogUtils.e("dev_ota", "macString=" + macString);
            StringBuilder sb = new StringBuilder();
            // Reverses the byte order of the hex MAC two characters at a time from the end:
            // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, then i=0 takes FF, i=2 takes EE, ending as
            // FFEEDDCCBBAA.
            for (int i = 0; i < macString.length(); i = i + 2) {
                sb.append(macString.substring(macString.length() - i - 2, macString.length() - (i)));
            }

            // Characters 8 to 19 of the service data hex string are compared with the reversed
            // MAC, ignoring case, so ffeeddccbbaa also matches FFEEDDCCBBAA.
            if (sb.toString().equalsIgnoreCase(serviceData.substring(8, 20))) {

                // Only the first match while scanning starts DFU: stopScan clears scanning, so an
                // OTA advertisement that arrives later is ignored.
                if (scanning) {
                    stopScan();
                    handler.removeCallbacks(timeoutRunnable);
                    LogUtils.e("dev_ota", "dev_startota");
                    startDfu(device.getAddress(), device.getName());
                }
            }
        } catch (JSONException e1) {
        }
    }

    /**
     * 开始扫描设备
     */
    private void startScan() {
        scanning = true;
        // Registers scanListener with the central manager; results then arrive in onScanResult.
        MTCentralManager.getInstance(context).startScanner(scanListener);
    }

    /**
     * Double-checked lazy creation of the single shared manager.
     */
    public static MTOTAManager getInstance() {
        if (instance == null) {
            synchronized (MTOTAManager.class) {
                if (instance == null) {
                    instance = new MTOTAManager();
                }
            }
        }
        return instance;
    }

    /**
     * 停止扫描设备
     */
    private void stopScan() {
        scanning = false;
        MTCentralManager.getInstance(context).stopScanner();
    }

    /**
     * 启动OTA升级
     */
    private void startDfu(final String mac, final String deviceName) {
        LogUtils.e("dev_ota", "update" + " mac=" + mac + ",name=" + deviceName);
        // Registered before the service is started, so the first DFU events reach
        // dfuProgressListener.
        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);

        // Targets the address seen in the OTA advertisement, keeps any existing bond and turns off
        // the DFU service notification.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(deviceName)
                .setKeepBond(true)
                .setDisableNotification(true);
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // Sets the library's 300 ms delay before preparing each data object.
        starter.setPrepareDataObjectDelay(300);
        LogUtils.e("dev_ota " + firmwareUri + " filePath " + firmwarePath);
        // 未给出本地路径时使用固件Uri
        if (firmwarePath == null && firmwareUri != null) {
            starter.setZip(firmwareUri);
        } else {
            starter.setZip(firmwarePath);
        }

        starter.start(context, DfuService.class);
        // On Android 8.0 and later the DFU notification channel is created after start is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
    }

    /**
     * 监听ota当前状态
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        // DFU events map to OTAState: starting to Starting, started to Uploading, validating to
        // Validating, disconnecting to Disconnecting; connecting, connected, enabling and
        // disconnected are only logged.
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            LogUtils.e("dev_ota", "onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
            LogUtils.e("onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            LogUtils.e("dev_ota", "onDfuProcessStarting");
            // Copied to a local before the null check, since otaListener is set to null after
            // completion.
            MtDfuListener listener = otaListener;
            if (listener != null) {
                listener.onOTAStateChanged(OTAState.OTAStateStarting);
            }

        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            LogUtils.e("dev_ota", "onDfuProcessStarted");
            MtDfuListener listener = otaListener;
            if (listener != null) {
                listener.onOTAStateChanged(OTAState.OTAStateUploading);
            }

        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            LogUtils.e("dev_ota", "onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            LogUtils.e("dev_ota", "onProgressChanged");
            MtDfuListener listener = otaListener;
            if (listener != null) {
                // Only the percentage is forwarded; speed, average speed and part counts are
                // dropped.
                listener.onProgressChanged(percent);
            }

        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            LogUtils.e("dev_ota", "onFirmwareValidating");
            MtDfuListener listener = otaListener;
            if (listener != null) {
                listener.onOTAStateChanged(OTAState.OTAStateValidating);
            }

        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {

            LogUtils.e("dev_ota", "onDeviceDisconnecting");


            MtDfuListener listener = otaListener;
            if (listener != null) {
                listener.onOTAStateChanged(OTAState.OTAStateDisconnecting);
            }
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            LogUtils.e("dev_ota", "onDeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // The connection handler's OTA flag is cleared on each end event: completed, aborted
            // or error.
            connectionHandler.otaWriting = false;
            LogUtils.e("dev_ota", "onDfuCompleted");


            MtDfuListener listener = otaListener;
            if (listener != null) {
                listener.onOTAStateChanged(OTAState.OTAStateCompleted);
            }

            // The listener is released only after completion, so later DFU events are skipped by
            // the null checks; abort and error keep it.
            otaListener=null;
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            connectionHandler.otaWriting = false;
            LogUtils.e("dev_ota", "onDfuAborted");

            MtDfuListener listener = otaListener;
            if (listener != null) {
                listener.onOTAStateChanged(OTAState.OTAStateAborted);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            connectionHandler.otaWriting = false;
            LogUtils.e("dev_ota", "onError" + "," + "message=" + message);

            MtDfuListener listener = otaListener;
            if (listener != null) {
                // The DFU error code, type and message go only to the log; the listener gets code
                // 63003 with a fixed message.
                listener.onError(new MTException(63003L, "Error"));
            }
        }
    };

    /**
     * OTA固件升级
     *
     * @param context 应用程序上下文
     * @param handler 连接后返回的通道接口
     * @param path    固件Uri
     * @param listener 升级回调
     */
    public void startOTA(final Context context, final MTConnectionHandler handler, Uri path, MtDfuListener listener) {
        // Fields are stored and EnablingDfuMode is reported before validation, so an invalid call
        // still reports that state and then an error; listener must not be null, as it is called
        // without a check.
        connectionHandler = handler;
        otaListener = listener;
        this.firmwareUri = path;
        this.firmwarePath = null;
        listener.onOTAStateChanged(OTAState.OTAStateEnablingDfuMode);
        this.context = context;
        gatt = handler.getGatt();

        // A null Uri or one with an empty path fails with 63000 and a missing GATT with 63001;
        // neither case posts the timeout or scans.
        if ((null == path) || ("".equals(path.getPath()))) {
            listener.onError(new MTException(63000L, "filePath null"));
            return;
        }

        if (gatt == null) {
            listener.onError(new MTException(63001L, "mac null"));
            return;
        }


        // Posted before the device is told to enter OTA mode, and removed only when a matching OTA
        // advertisement is found.
        this.handler.postDelayed(timeoutRunnable, TIME_OUT);
        // The write result is ignored; success is judged only by the OTA advertisement appearing
        // during the scan.
        handler.startOTA(context, new WriteOTAListener() {
            @Override
            public void onWriteOTA(boolean result) {
            }
        });
        // OTA升级启动
        startScan();
    }

    /**
     * OTA固件升级
     *
     * @param context  应用程序上下文
     * @param handler  连接后返回的通道接口
     * @param filePath 本地zip固件路径
     * @param listener 升级回调
     */
    public void startOTA(final Context context, final MTConnectionHandler handler, String filePath, MtDfuListener listener) {
        connectionHandler = handler;
        otaListener = listener;
        // Unlike the Uri overload, firmwareUri is left as it was; startDfu prefers firmwarePath
        // whenever it is set.
        this.firmwarePath = filePath;
        listener.onOTAStateChanged(OTAState.OTAStateEnablingDfuMode);
        this.context = context;
        gatt = handler.getGatt();
        // TextUtils.isEmpty rejects both null and an empty string with 63000.
        if (TextUtils.isEmpty(filePath)) {
            listener.onError(new MTException(63000L, "filePath null"));
            return;
        }

        if (gatt == null) {
            listener.onError(new MTException(63001L, "mac null"));
            return;
        }


        this.handler.postDelayed(timeoutRunnable, TIME_OUT);
        handler.startOTA(context, new WriteOTAListener() {
            @Override
            public void onWriteOTA(boolean result) {
                // The write result is only logged; the scan started next decides whether DFU
                // begins.
                LogUtils.e("dev_ota", "ota_state onWriteOTA--" + result);
            }
        });
        // OTA升级启动
        startScan();
    }
}
