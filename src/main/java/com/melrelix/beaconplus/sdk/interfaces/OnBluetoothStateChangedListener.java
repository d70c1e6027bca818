/*
 * Receives adapter state changes as one of three BluetoothState values.
 */
package com.melrelix.beaconplus.sdk.interfaces;

import com.melrelix.beaconplus.sdk.enums.BluetoothState;

public interface OnBluetoothStateChangedListener {
    void onStateChanged(BluetoothState state);
}
