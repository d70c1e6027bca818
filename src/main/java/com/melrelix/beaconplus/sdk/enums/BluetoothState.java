/*
 * Adapter states passed to OnBluetoothStateChangedListener: unsupported, off or on.
 */
package com.melrelix.beaconplus.sdk.enums;

public enum BluetoothState {
    BluetoothStateNotSupported,
    BluetoothStatePowerOff,
    BluetoothStatePowerOn
}
