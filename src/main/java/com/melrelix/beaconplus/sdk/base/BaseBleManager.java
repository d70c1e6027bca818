/*
 * Keeps one BluetoothGatt per MAC and a single queue of operations shared by all devices, with
 * current marking the one in flight. A request is queued and started only when nothing is in
 * flight; its completion callback, posted to the main thread, calls finish, which reports the
 * result and starts the next. An operation that cannot start is finished at once as failed, so the
 * queue never waits for a callback that will not come. A disconnect closes the gatt and drops the
 * device's queued and current operations.
 */
package com.melrelix.beaconplus.sdk.base;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrelix.beaconplus.sdk.constants.BleConstants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * GATT access for the SDK. It connects to beacons by MAC and runs reads, writes and notification
 * setups one at a time, in the order they were asked for, since a GATT connection takes only one
 * operation at a time. Results and notifications reach the listener on the main thread.
 */
@SuppressLint("MissingPermission")
public class BaseBleManager {

    public interface BleListener {
        /**
         * Connected with services discovered, or disconnected.
         */
        void onConnectionStateChange(String mac, BluetoothGatt gatt, boolean connected);

        /**
         * A read's value; null when the read failed.
         */
        void onCharacteristicRead(String mac, UUID characteristic, byte[] value);

        void onCharacteristicWrite(String mac, UUID characteristic, boolean success);

        void onCharacteristicChanged(String mac, byte[] value);
    }

    /**
     * Only READ and WRITE results reach the listener; a finished NOTIFY just lets the queue move
     * on.
     */
    private static final int READ = 0;
    private static final int WRITE = 1;
    private static final int NOTIFY = 2;

    private static BaseBleManager instance;
    /**
     * Every GATT callback is posted here, so finish and next run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled on connect, before the link is up, and emptied for a MAC on its disconnect.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * One FIFO serves all devices, so a slow operation on one beacon delays the others.
     */
    private final LinkedList<Operation> operations = new LinkedList<>();
    /**
     * Null means idle: the next enqueue starts its operation at once.
     */
    private Operation current;
    /**
     * One listener serves every device, and each connect replaces it.
     */
    private BleListener listener;

    private static class Operation {
        int type;
        String mac;
        UUID service;
        UUID characteristic;
        byte[] value;
    }

    public static BaseBleManager getInstance() {
        if (instance == null) {
            instance = new BaseBleManager();
        }
        return instance;
    }

    /**
     * autoConnect false asks for a direct connection; operations queued before service discovery
     * find no service and fail.
     */
    public void connect(Context context, String mac, BleListener listener) {
        this.listener = listener;
        gatts.put(mac, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, gattCallback));
    }

    /**
     * Only asks to disconnect; cleanup waits for the disconnected callback, and an unknown MAC
     * does nothing.
     */
    public void disconnect(String mac) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void readCharacteristic(String mac, UUID service, UUID characteristic) {
        enqueue(READ, mac, service, characteristic, null);
    }

    public void writeCharacteristic(String mac, UUID service, UUID characteristic, byte[] value) {
        enqueue(WRITE, mac, service, characteristic, value);
    }

    public void enableNotification(String mac, UUID service, UUID characteristic) {
        enqueue(NOTIFY, mac, service, characteristic, null);
    }

    private void enqueue(int type, String mac, UUID service, UUID characteristic, byte[] value) {
        Operation operation = new Operation();
        operation.type = type;
        operation.mac = mac;
        operation.service = service;
        operation.characteristic = characteristic;
        operation.value = value;
        operations.add(operation);
        // Starts at once only when idle; otherwise finish reaches it in turn.
        if (current == null) {
            next();
        }
    }

    private void next() {
        current = operations.poll();
        if (current == null) {
            return;
        }
        BluetoothGatt gatt = gatts.get(current.mac);
        // A missing gatt, service or characteristic leaves started false.
        BluetoothGattService service = gatt == null ? null : gatt.getService(current.service);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(current.characteristic);
        boolean started = false;
        if (characteristic != null) {
            switch (current.type) {
                case READ:
                    started = gatt.readCharacteristic(characteristic);
                    break;
                case WRITE:
                    // The value is set on the characteristic just before the write, since the
                    // platform writes whatever the characteristic holds.
                    characteristic.setValue(current.value);
                    started = gatt.writeCharacteristic(characteristic);
                    break;
                case NOTIFY:
                    // Notifications need the local switch and the client configuration descriptor
                    // written on the beacon; the descriptor write completes through
                    // onDescriptorWrite.
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConstants.NOTIFY_DESCRIPTOR_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = gatt.setCharacteristicNotification(characteristic, true) && gatt.writeDescriptor(descriptor);
                    break;
            }
        }
        if (!started) {
            // For a read, the listener gets null; the queue then moves on.
            finish(current.mac, false, null);
        }
    }

    /**
     * Reports the current operation and starts the next one.
     */
    private void finish(String mac, boolean success, byte[] value) {
        Operation operation = current;
        // Ignores results for another device and late ones that arrive after current was cleared.
        if (operation == null || !operation.mac.equals(mac)) {
            return;
        }
        // Cleared before reporting, so a request made inside the listener starts at once through
        // enqueue. The check below then skips next, which would otherwise start a second operation
        // while that one is in flight.
        current = null;
        if (operation.type == READ) {
            listener.onCharacteristicRead(mac, operation.characteristic, success ? value : null);
        } else if (operation.type == WRITE) {
            listener.onCharacteristicWrite(mac, operation.characteristic, success);
        }
        if (current == null) {
            next();
        }
    }

    /**
     * Every callback moves to the main thread, so the queue is only touched there.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String mac = gatt.getDevice().getAddress();
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Connected is reported only after discovery, from onServicesDiscovered.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Without the map entry, later operations for this MAC fail at once
                        // instead of waiting.
                        gatt.close();
                        gatts.remove(mac);
                        // operations of this beacon can no longer run
                        for (Operation operation : new LinkedList<>(operations)) {
                            // The loop walks a copy, so removing from the queue does not disturb
                            // it.
                            if (operation.mac.equals(mac)) {
                                operations.remove(operation);
                            }
                        }
                        // Its callback will not come after a disconnect, so it is dropped without
                        // a report and the queue moves on.
                        if (current != null && current.mac.equals(mac)) {
                            current = null;
                            next();
                        }
                        listener.onConnectionStateChange(mac, gatt, false);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reported as connected whatever the discovery status.
                    listener.onConnectionStateChange(gatt.getDevice().getAddress(), gatt, true);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any status other than GATT_SUCCESS counts as failure.
                    finish(gatt.getDevice().getAddress(), status == BluetoothGatt.GATT_SUCCESS, value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(gatt.getDevice().getAddress(), status == BluetoothGatt.GATT_SUCCESS, null);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Completes a NOTIFY operation and advances the queue.
                    finish(gatt.getDevice().getAddress(), status == BluetoothGatt.GATT_SUCCESS, null);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifications bypass the queue and go straight to the listener.
                    listener.onCharacteristicChanged(gatt.getDevice().getAddress(), value);
                }
            });
        }
    };
}
