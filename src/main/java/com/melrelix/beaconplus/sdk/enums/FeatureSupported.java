/*
 * Four flags for which advertising and tx power settings are supported, or NONE.
 */
package com.melrelix.beaconplus.sdk.enums;

public enum FeatureSupported {
    NONE,
    ADV_SUPPORTED,
    TX_POWER_SUPPORTED,
    ADV_TX_POWER_SUPPORTED
}
