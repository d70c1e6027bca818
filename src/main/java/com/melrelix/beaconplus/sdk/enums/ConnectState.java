/*
 * Two-valued link state, with no intermediate connecting value.
 */
package com.melrelix.beaconplus.sdk.enums;

public enum ConnectState {
    ConnectionStateConnected,
    ConnectionStateDisconnected
}
