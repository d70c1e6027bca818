/*
 * Keeps the fixed UUIDs, command byte prefixes and string keys that the connection code shares in
 * one place, so a change to a value here changes what every caller sends or looks up. Nothing is
 * computed: each field is public, static and final, and the map keys must stay equal to the
 * strings used when the Device Information values are stored.
 */
package com.melrelix.beaconplus.sdk.constants;

import java.util.UUID;

public class BleConstants {
    /**
     * The encrypted command channel: commands are written to the characteristic, and replies come
     * back as its notifications.
     */
    public static final UUID COMMAND_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Lives under COMMAND_SERVICE_UUID above; the two name one channel, so they change together.
     */
    public static final UUID COMMAND_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The client characteristic configuration descriptor that turns notifications on.
     */
    public static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Command 0x1c, followed by 12 random bytes: the beacon restarts in its DFU bootloader.
     */
    public static final byte[] START_DFU_COMMAND = {0x01, 0x0E, 0x1C, 0x00};
    /**
     * Command 0x15 with six (slot, mode) pairs.
     */
    public static final byte[] UPDATE_CONNECTABLE_HEADER = {0x01, 0x0D, 0x15};
    /**
     * Sent with command 0x13: arms the factory reset that a write of 0x0B to
     * CharacteristicUuids.FACTORY_RESET then carries out.
     */
    public static final byte[] RESET_FACTORY_DATA = {0x0B};

    /**
     * Keys of MTConnectionHandler.systeminfos, read from the Device Information service.
     */
    public static final String SYSTEM_INFO_MANUFACTURER = "Manufacturer";
    /**
     * With SYSTEM_INFO_MANUFACTURER these name the systeminfos entries; the entry under
     * KEY_VERSION is the one TELINK_VERSION describes.
     */
    public static final String SYSTEM_INFO_MODEL = "Model";
    public static final String SYSTEM_INFO_FIRMWARE = "Firmware Version";
    public static final String KEY_VERSION = "Hardware Version";
    /**
     * The hardware version of the beacons whose firmware goes through TeLinkOTAManager.
     */
    public static final String TELINK_VERSION = "TLSR825x";
}
