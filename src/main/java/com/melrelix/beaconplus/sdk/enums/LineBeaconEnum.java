/*
 * A closed set of two names; a further key write needs its own constant here.
 */
package com.melrelix.beaconplus.sdk.enums;

/**
 * The two LINE beacon key writes; MTSlotHandler keeps their callbacks under these names.
 */
public enum LineBeaconEnum {
    HWIDAndVendorKey,
    LotKey
}
