/*
 * Lists the GATT service and characteristic UUIDs the SDK addresses: the configuration service and
 * its characteristics, the standard Device Information service with four of its string
 * characteristics, and the OTA service. The configuration UUIDs share one base and differ only in
 * the last two hex digits of the first group, so a new one follows that pattern.
 */
package com.melrelix.beaconplus.sdk.constants;

import java.util.UUID;

/**
 * The Eddystone configuration service, with the characteristics the SDK reads and writes, the
 * Device Information service, and the Telink OTA service.
 */
public class CharacteristicUuids {
    /**
     * Every UUID from CAPABILITIES to REMAIN_CONNECTABLE belongs under this service, not under
     * DEVICE_INFO_SERVICE or TELINK_OTA_SERVICE.
     */
    public static final UUID SERVICE = UUID.fromString("a3c87500-8ed3-4bdf-8a39-a01bebede295");
    public static final UUID CAPABILITIES = UUID.fromString("a3c87501-8ed3-4bdf-8a39-a01bebede295");
    public static final UUID ACTIVE_SLOT = UUID.fromString("a3c87502-8ed3-4bdf-8a39-a01bebede295");
    public static final UUID ADV_INTERVAL = UUID.fromString("a3c87503-8ed3-4bdf-8a39-a01bebede295");
    public static final UUID RADIO_TX_POWER = UUID.fromString("a3c87504-8ed3-4bdf-8a39-a01bebede295");
    public static final UUID ADV_TX_POWER = UUID.fromString("a3c87505-8ed3-4bdf-8a39-a01bebede295");
    /**
     * Reads 0 while a password is required and not yet given, else 1.
     */
    public static final UUID LOCK_STATE = UUID.fromString("a3c87506-8ed3-4bdf-8a39-a01bebede295");
    /**
     * Reads the 8-byte tail of this connection's key; takes that tail encrypted with the key.
     */
    public static final UUID UNLOCK = UUID.fromString("a3c87507-8ed3-4bdf-8a39-a01bebede295");
    /**
     * The numbering jumps from 07 to 0a; no constants for the values between are kept here.
     */
    public static final UUID ADV_SLOT_DATA = UUID.fromString("a3c8750a-8ed3-4bdf-8a39-a01bebede295");
    /**
     * The reset happens only when 0x0B is written here after command 0x13 has armed it, as
     * BleConstants.RESET_FACTORY_DATA states.
     */
    public static final UUID FACTORY_RESET = UUID.fromString("a3c8750b-8ed3-4bdf-8a39-a01bebede295");
    public static final UUID REMAIN_CONNECTABLE = UUID.fromString("a3c8750c-8ed3-4bdf-8a39-a01bebede295");

    /**
     * Its four characteristics below fill the values kept under BleConstants' SYSTEM_INFO_ keys
     * and KEY_VERSION.
     */
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * The OTA service of Telink chips, whose characteristic takes the firmware image.
     */
    public static final UUID TELINK_OTA_SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    /**
     * Lives under TELINK_OTA_SERVICE, not under the configuration SERVICE.
     */
    public static final UUID TELINK_OTA = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
}
