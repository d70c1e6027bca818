/*
 * Keeps one process-wide manager that scans for BLE beacons, builds one MTPeripheral per device
 * from its advertisements, and forwards connection requests to a bound ConnectService. The scan
 * back end depends on API level. Every back end reports to scanResultListener, which moves work to
 * the main thread; there handleScanResult updates the shared list and map and, while scanning is
 * true, hands the whole list to the listener. connect, disconnect and getConnectedMTPeripheral act
 * only after startService has bound the service and onServiceConnected has stored it. The
 * Bluetooth state receiver is registered and removed separately on the application context.
 */
package com.melrelix.beaconplus.sdk;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.enums.BluetoothState;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.melrelix.beaconplus.sdk.interfaces.MTCentralManagerListener;
import com.melrelix.beaconplus.sdk.interfaces.OnBluetoothStateChangedListener;
import com.melrelix.beaconplus.sdk.interfaces.ScanResultListener;
import com.melrelix.beaconplus.sdk.receivers.BluetoothChangedReceiver;
import com.melrelix.beaconplus.sdk.scanner.OreoPendingReceiver;
import com.melrelix.beaconplus.sdk.scanner.BleScanner;
import com.melrelix.beaconplus.sdk.scanner.LeScanner;
import com.melrelix.beaconplus.sdk.scanner.PendingIntentScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MTCentralManager extends Observable {

    /**
     * The first caller's Context is kept for the life of the process; contexts passed to later
     * getInstance calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static MTCentralManager instance;
    private Context context;
    /**
     * Devices reported to the listener. A device enters only when handleAdvData accepts its first
     * recognised advertisement.
     */
    private final List<MTPeripheral> peripherals = new ArrayList<>();
    /**
     * Every recognised device, keyed by lower-case MAC without colons, so "AA:BB:CC:DD:EE:FF"
     * becomes "aabbccddeeff". A device whose first advertisement was rejected stays here but never
     * joins peripherals, because later sightings take the existing-device path.
     */
    private final Map<String, MTPeripheral> peripheralMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MTCentralManagerListener listener;
    /**
     * True between startScan and stopScan. Results that arrive while it is false still update
     * devices but are not reported.
     */
    private boolean scanning;
    private BluetoothChangedReceiver bleChangeReceiver;
    private OnBluetoothStateChangedListener bluetoothStateListener;
    private ConnectService connectService;
    private boolean serviceBound;
    /**
     * Created only on API 26 and later; it stays null below that, where the scanner calls do not
     * use it.
     */
    private PendingIntent pendingIntent;

    /**
     * Posts scan results to the main thread.
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {
        @Override
        public void onScanResult(final BluetoothDevice device, final int rssi, final byte[] advData) {
            // Scanner callbacks may come from any thread, so the list and map are touched only on
            // the main thread. handleScanResult posts once more, so the update runs two main-loop
            // turns later.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleScanResult(device, rssi, advData);
                }
            });
        }

        // Scan failures are not passed on to any listener.
        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    private MTCentralManager(Context context) {
        this.context = context;
        // From API 26, scan results arrive by broadcast to OreoPendingReceiver with this action.
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(context, OreoPendingReceiver.class);
            intent.setAction("com.melrelix.beaconplus.sdk.ACTION_FOUND");
            int flag;
            // From API 31 a PendingIntent must declare its mutability; FLAG_MUTABLE lets the
            // system add the scan results to the broadcast intent.
            if(Build.VERSION.SDK_INT >= 31)
                flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            else
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        }
    }

    /**
     * get instance.
     */
    public static MTCentralManager getInstance(Context context) {
        // Double-checked creation, so concurrent first calls build one instance.
        if (instance == null) {
            synchronized (MTCentralManager.class) {
                if (instance == null) {
                    instance = new MTCentralManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Handles one advertisement on the main thread.
     */
    private void handleScanResult(final BluetoothDevice device, final int rssi, final byte[] advData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MTPeripheral peripheral;
                String key = device.getAddress().replace(":", "").toLowerCase().trim();
                // when device not exist
                if (!peripheralMap.containsKey(key)) {
                    // A new device is created only for the frame types listed; any other type
                    // returns without creating or reporting anything.
                    FrameType frameType = FrameUtils.getFrameType(advData);
                    switch (frameType) {
                        // valid data, new to scan
                        case FrameUID:
                        case FrameURL:
                        case FrameiBeacon:
                        case FrameTLM:
                        case FrameHTSensor:
                        case FrameAccSensor:
                        case FrameLightSensor:
                        case FrameDeviceInfo:
                        case FrameConfig:
                        case FramePIRSensor:
                        case FrameTVOCSensor:
                        case FrameTempSensor:
                        case FrameForceSensor:
                        case FrameLineBeacon:
                        case FrameSixAxis:
                        case FrameMAG:
                        case FrameAP:
                        case FrameVibration:
                        case FramePhotoresistance:
                        case FrameTamperProof:
                        case FrameInfo:
                        case FrameAltBeacon:
                        case FrameLeakage:
                            // create new device
                            peripheral = new MTPeripheral();

                            peripheral.mMTFrameHandler.setRssi(rssi);
                            peripheral.mMTFrameHandler.setMac(device.getAddress());
                            long time = System.currentTimeMillis();
                            peripheral.mMTFrameHandler.setLastUpdate(time);
                            // A first sighting gets the fixed slot count 10001, while later
                            // sightings get the elapsed milliseconds.
                            peripheral.mMTFrameHandler.setSlotCount(10001);

                            // NO connectable if only frame info
                            if (frameType == FrameType.FrameInfo)
                                peripheral.mMTFrameHandler.setConnectable(false);
                            // The device is listed only if its first advertisement is accepted,
                            // but it is mapped either way.
                            if (peripheral.mMTFrameHandler.handleAdvData(advData)) {
                                peripherals.add(peripheral);
                            }
                            peripheralMap.put(key, peripheral);
                            break;
                        default:
                            return;
                    }
                } else {
                    // when device exist
                    peripheral = peripheralMap.get(key);
                    if (peripheral == null) return;
                    FrameType frameType = FrameUtils.getFrameType(advData);
                    // For a known device, FrameConfig marks it connectable and FrameInfo not
                    // connectable. FrameUnknown is dropped, and every other type leaves the flag
                    // as it was but is still handled below.
                    switch (frameType) {
                        case FrameUnknown:
                            return;
                        case FrameConfig:
                            peripheral.mMTFrameHandler.setConnectable(true);
                            break;
                        case FrameInfo:
                            peripheral.mMTFrameHandler.setConnectable(false);
                            break;
                    }

                    peripheral.mMTFrameHandler.setRssi(rssi);
                    peripheral.mMTFrameHandler.setMac(device.getAddress());

                    long time = System.currentTimeMillis();
                    // Milliseconds since the previous sighting: a last update at 1000 and now 1350
                    // gives 350. The int cast overflows only past about 24.8 days.
                    int update = (int) (time - peripheral.mMTFrameHandler.getLastUpdate());
                    peripheral.mMTFrameHandler.setSlotCount(update);
                    peripheral.mMTFrameHandler.setLastUpdate(time);
                    peripheral.mMTFrameHandler.handleAdvData(advData);

                }

                // The listener gets the same live list on every sighting, not a copy.
                if (listener != null && scanning) {
                    listener.onScanedPeripheral(peripherals);
                }
            }
        });

    }

    /**
     * clear peripheral data
     */
    public void clear() {
        // After clearing, the next advertisement from any device goes through the new-device path
        // again.
        peripherals.clear();
        peripheralMap.clear();
    }

    /**
     * connect the peripheral
     *
     * @param peripheral MTPeripheral
     */
    public void connect(MTPeripheral peripheral, ConnectionStatueListener connectLis) {
        LogUtils.e("mService == null " + (connectService == null));
        // Before the service is bound this does nothing, and connectLis is never called.
        if (connectService != null)
            connectService.connect(peripheral, connectLis);
    }

    /**
     * disconnect the peripheral
     *
     * @param peripheral MTPeripheral
     */
    public void disconnect(MTPeripheral peripheral) {
        if (connectService != null)
            connectService.disconnect(peripheral);
    }

    /**
     * get the bluetooth state
     *
     * @param context Context
     * @return BluetoothState
     */
    public BluetoothState getBluetoothState(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothState.BluetoothStateNotSupported;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing adapter is reported as powered off, the same as a disabled one.
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return BluetoothState.BluetoothStatePowerOff;
        } else {
            return BluetoothState.BluetoothStatePowerOn;
        }
    }

    /**
     * @param mac the mac address of the peripheral
     * @return the MTPeripheral object
     */
    public MTPeripheral getConnectedMTPeripheral(String mac) {
        // Returns null when mac is null or the service is not bound.
        return mac != null && connectService != null ? connectService.getConnectedPeripheral(mac) : null;
    }

    /**
     * get the OnBluetoothStateChangedListener
     *
     * @return OnBluetoothStateChangedListener
     */
    public OnBluetoothStateChangedListener getOnBluetoothStateChangedListener() {
        return bluetoothStateListener;
    }

    /**
     * start scan the nearby peripherals
     *
     * @param listener the scan result listener
     */
    @SuppressLint("ObsoleteSdkInt")
    protected void startScanner(ScanResultListener listener) {
        // Picks the same back end as startScan: LeScanner below API 21, BleScanner from 21 to 25,
        // PendingIntentScanner from 26. It uses the caller's listener and leaves the scanning flag
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LeScanner scanner = LeScanner.getInstance(context);
            scanner.setListener(listener);
            scanner.startScan();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            BleScanner scanner = BleScanner.getInstance(context);
            scanner.setListener(listener);
            scanner.startScan();
        } else {
            PendingIntentScanner scanner = PendingIntentScanner.getInstance();
            scanner.setListener(listener);
            if (pendingIntent != null)
                scanner.startScan(pendingIntent);
        }
    }

    /**
     * stop to scan the peripheral
     */
    @SuppressLint("ObsoleteSdkInt")
    protected void stopScanner() {
        // Stops whichever back end startScanner picked for this API level, without changing the
        // scanning flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LeScanner scanner = LeScanner.getInstance(context);
            scanner.stopScan();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            BleScanner scanner = BleScanner.getInstance(context);
            scanner.stopScan();
        } else {
            PendingIntentScanner scanner = PendingIntentScanner.getInstance();
            if (pendingIntent != null)
                scanner.stopScan(pendingIntent);
        }
    }

    /**
     * register the BLE change broadcast
     */
    public void registerBleChangeBroadcast() {
        // Registers at most once. The application context keeps the receiver from being tied to an
        // activity, and unRegisterBleChangeBroadcast removes it from that same context.
        if (bleChangeReceiver == null) {
            bleChangeReceiver = new BluetoothChangedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.getApplicationContext().registerReceiver(bleChangeReceiver, intentFilter);
        }

    }

    /**
     * set the OnBluetoothStateChanged listener
     *
     * @param listener OnBluetoothStateChangedListener
     */
    public void setBluetoothChangedListener(OnBluetoothStateChangedListener listener) {
        bluetoothStateListener = listener;
    }

    /**
     * set MTCentralManagerListener
     *
     * @param listener MTCentralManagerListener
     */
    public void setMTCentralManagerListener(MTCentralManagerListener listener) {
        this.listener = listener;
    }

    /**
     * allow to start scan
     */
    @SuppressLint("ObsoleteSdkInt")
    public void startScan() {
        // Set before the scan starts, so the first posted result is already reported.
        scanning = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LeScanner scanner = LeScanner.getInstance(context);
            scanner.setListener(scanResultListener);
            scanner.startScan();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            BleScanner scanner = BleScanner.getInstance(context);
            scanner.setListener(scanResultListener);
            scanner.startScan();
        } else {
            PendingIntentScanner scanner = PendingIntentScanner.getInstance();
            scanner.setListener(scanResultListener);
            if (pendingIntent != null)
                scanner.startScan(pendingIntent);
        }
    }

    public boolean startService() {
        final Intent intent = new Intent(context, ConnectService.class);
        // BIND_AUTO_CREATE starts the service if needed. A true result only means the bind began;
        // connectService stays null until onServiceConnected runs.
        serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        return serviceBound;
    }

    /**
     * stop to scan the peripheral
     */
    @SuppressLint("ObsoleteSdkInt")
    public void stopScan() {
        scanning = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LeScanner scanner = LeScanner.getInstance(context);
            scanner.stopScan();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            BleScanner scanner = BleScanner.getInstance(context);
            scanner.stopScan();
        } else {
            PendingIntentScanner scanner = PendingIntentScanner.getInstance();
            if (pendingIntent != null)
                scanner.stopScan(pendingIntent);
        }

    }

    public void stopService() {
        // Unbinding only when bound avoids the IllegalArgumentException that unbindService throws
        // for an unknown connection. Clearing connectService makes connect and disconnect no-ops
        // again.
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            connectService = null;
        }
    }

    public void unRegisterBleChangeBroadcast() {
        // Only a registered receiver is removed, since unregisterReceiver throws
        // IllegalArgumentException for one that is not registered.
        if (bleChangeReceiver != null) {
            context.getApplicationContext().unregisterReceiver(bleChangeReceiver);
            bleChangeReceiver = null;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ConnectService.ConnectBinder binder = (ConnectService.ConnectBinder) iBinder;
            // Stores the service that connect, disconnect and getConnectedMTPeripheral use.
            connectService = binder.getService();

        }

        // connectService keeps its reference here; only stopService clears it.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

}
