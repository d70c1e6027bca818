/*
 * Turns Bluetooth adapter state broadcasts into power-on or power-off callbacks on the listener
 * held by the MTCentralManager singleton. Broadcasts with any other action are ignored, and
 * nothing is reported while no listener is set.
 */
package com.melrelix.beaconplus.sdk.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrelix.beaconplus.sdk.MTCentralManager;
import com.melrelix.beaconplus.sdk.enums.BluetoothState;
import com.melrelix.beaconplus.sdk.interfaces.OnBluetoothStateChangedListener;

public class BluetoothChangedReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // The state is read from the adapter when the broadcast arrives, not from the
            // broadcast's extras. isEnabled is true only in the on state, so the turning-on and
            // turning-off broadcasts both report power off, and only the final on state reports
            // power on.
            boolean isEnable = bluetoothAdapter.isEnabled();
            OnBluetoothStateChangedListener onBluetoothStateChangedListener = MTCentralManager.getInstance(context.getApplicationContext()).getOnBluetoothStateChangedListener();
            if (isEnable) {
                if (onBluetoothStateChangedListener == null) return;
                onBluetoothStateChangedListener.onStateChanged(BluetoothState.BluetoothStatePowerOn);
            } else {
                if (onBluetoothStateChangedListener == null) return;
                onBluetoothStateChangedListener.onStateChanged(BluetoothState.BluetoothStatePowerOff);
            }
        }
    }

}
