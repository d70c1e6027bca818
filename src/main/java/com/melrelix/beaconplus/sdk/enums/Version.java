/*
 * Orders firmware generations by getValue, so a feature check is a comparison such as getValue()
 * >= 4 rather than a match on a single constant.
 */
package com.melrelix.beaconplus.sdk.enums;

/**
 * Firmware generations, mapped from the firmware version string by ConnectService. A higher
 * value has every feature of a lower one: above 1 a password and a DeviceInfo slot, from 3 power
 * off, from 4 triggers, above 4 trigger advertising. VERSION2_NEW sends a 4-byte slot mask.
 */
public enum Version {
    VERSION1_0_X(1),
    VERSION2_0_X(2),
    VERSION2_3_X(3),
    VERSION2_4_X(4),
    VERSION2_5_X(5),
    /**
     * Highest value, so it passes every threshold check as well.
     */
    VERSION2_NEW(6);

    private int v;

    Version(int v) {
        this.v = v;
    }

    public int getValue() {
        return v;
    }
}
