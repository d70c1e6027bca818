/*
 * Connectable setting with three distinct values: none, yes and no.
 */
package com.melrelix.beaconplus.sdk.enums;

public enum Connectable {
    CONNECTABLE_NONE,
    CONNECTABLE_YES,
    CONNECTABLE_NO
}
