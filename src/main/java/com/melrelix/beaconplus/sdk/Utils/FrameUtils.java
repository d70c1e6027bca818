/*
 * Classifies scan records through the map Tools.decodeAdvData builds, builds the bytes written to
 * configure a slot, and reads slot bytes back into a FrameType. Vendor frames on every path map
 * one value byte to a FrameType through getVendorFrameType. The check methods test user input,
 * counted in hex characters, before it reaches the builders, which assume it is well formed.
 */
package com.melrelix.beaconplus.sdk.Utils;

import com.melrelix.beaconplus.sdk.enums.FrameType;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Tells frames apart and builds what is written to a slot.
 *
 * Advertisements: Eddystone service data (0xFEAA) with frame type 0x00 UID, 0x10 URL, 0x20 TLM;
 * LINE service data (0xFE6F) with frame type 0x02; the info frame as service data of 0xFFAA; the
 * vendor frames as service data of 0xFFE1 with 0xA1 and then the FrameType value (sensors,
 * device information, OTA, config); iBeacon and AltBeacon in manufacturer data; and the iBeacon
 * that lists service 0xFFF1 and carries its 22 bytes as service data.
 *
 * Slot data written to a beacon starts the same way: 0x00, 0x10 or 0x20 for the Eddystone frames,
 * else 0xA1 and the FrameType value. A frame longer than one write goes out in 16-byte packets.
 */
public class FrameUtils {
    /**
     * This is a negative byte in Java, so it is masked with 0xFF before it is compared with a
     * parsed int.
     */
    private static final byte VENDOR_FRAME = (byte) 0xA1;

    public static FrameType getFrameType(byte[] scanRecord) {
        JSONObject adv = Tools.decodeAdvData(scanRecord);
        String serviceData = adv.optString("serviceData");
        String manufacturerData = adv.optString("manufacturerData");
        // Checked first, since this form carries its data as service data and would otherwise
        // reach the service data cases. 44 hex characters are its 22 bytes, and the UUID is
        // matched in the on-air order that decodeAdvData lists.
        if (adv.optJSONArray("serviceUUIDs").toString().contains("\"F1FF\"") && serviceData.length() == 44) {
            return FrameType.FrameiBeacon;
        }
        // The company ID comes low byte first, then 0x02 and 0x15, the length of the 21 bytes that
        // follow.
        if (manufacturerData.startsWith("4C000215")) {
            return FrameType.FrameiBeacon;
        }
        // The BEAC code sits after the two-byte company ID, at hex characters 4 to 7.
        if (manufacturerData.startsWith("BEAC", 4)) {
            return FrameType.FrameAltBeacon;
        }
        // Fewer than 6 characters leaves no UUID and frame byte to read.
        if (serviceData.length() < 6) {
            return FrameType.FrameUnknown;
        }
        // Characters 0 to 3 hold the 16-bit UUID in on-air order, so 0xFEAA reads AAFE, and
        // characters 4 to 5 hold the first payload byte.
        int type = Integer.parseInt(serviceData.substring(4, 6), 16);
        switch (serviceData.substring(0, 4)) {
            case "AAFE":
                return type == 0x00 ? FrameType.FrameUID : type == 0x10 ? FrameType.FrameURL
                        : type == 0x20 ? FrameType.FrameTLM : FrameType.FrameUnknown;
            case "6FFE":
                return type == 0x02 ? FrameType.FrameLineBeacon : FrameType.FrameUnknown;
            case "AAFF":
                return FrameType.FrameInfo;
            case "E1FF":
                // A vendor frame needs 0xA1 and a type byte after it; E1FF data without them falls
                // through to FrameUnknown.
                if (type == (VENDOR_FRAME & 0xFF) && serviceData.length() >= 8) {
                    return getVendorFrameType(Integer.parseInt(serviceData.substring(6, 8), 16));
                }
        }
        return FrameType.FrameUnknown;
    }

    /**
     * The frame type whose value a vendor frame carries, or FrameUnknown.
     */
    public static FrameType getVendorFrameType(int value) {
        for (FrameType type : FrameType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return FrameType.FrameUnknown;
    }

    /**
     * 32 hex characters as 8-4-4-4-12.
     */
    public static String formatUUID(String uuid) {
        // Takes exactly the first 32 characters: 32 become 36 with four dashes, and fewer make
        // substring throw.
        return uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-"
                + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);
    }

    public static boolean checkUuid(String uuid) {
        return isHex(uuid, 32);
    }

    public static boolean checkMajorMinor(int major, int minor) {
        return major >= 0 && major <= 0xFFFF && minor >= 0 && minor <= 0xFFFF;
    }

    public static boolean checkNamespaceId(String namespaceId) {
        return isHex(namespaceId, 20);
    }

    public static boolean checkInstanceId(String instanceId) {
        return isHex(instanceId, 12);
    }

    /**
     * True for a whole number that Integer.parseInt takes.
     */
    public static boolean checkIntNumber(String number) {
        // At most nine digits keeps the value under Integer.MAX_VALUE; signs, spaces and null give
        // false.
        return number != null && number.matches("[0-9]{1,9}");
    }

    public static boolean checkHwid(String hwid) {
        return isHex(hwid, 10);
    }

    public static boolean checkVendorKey(String vendorKey) {
        return isHex(vendorKey, 8);
    }

    public static boolean checkLotKey(String lotKey) {
        return isHex(lotKey, 16);
    }

    /**
     * length counts characters, so 32 means a 16-byte UUID and 10 a 5-byte HWID.
     */
    private static boolean isHex(String value, int length) {
        return value.matches("[0-9a-fA-F]{" + length + "}");
    }

    public static byte[][] buildNewiBeaconSlotData(String uuid, int major, int minor, int advTxPower) {
        return buildBeaconSlotData(FrameType.FrameiBeacon, uuid, major, minor, advTxPower);
    }

    public static byte[][] buildNewAltBeaconSlotData(String uuid, int major, int minor, int advTxPower) {
        return buildBeaconSlotData(FrameType.FrameAltBeacon, uuid, major, minor, advTxPower);
    }

    /**
     * 0xA1, the type, the UUID, major, minor and the tx power at 0 m: 23 bytes in two packets.
     */
    private static byte[][] buildBeaconSlotData(FrameType type, String uuid, int major, int minor, int advTxPower) {
        // Dashes in the UUID are dropped first. intToBytes2 keeps only the low 16 bits of major
        // and minor, so values should pass checkMajorMinor.
        byte[] ids = Tools.byteMerger(Tools.hexStringToByte(uuid.replaceAll("-", "")),
                Tools.byteMerger(Tools.intToBytes2(major), Tools.intToBytes2(minor)));
        byte[] data = Tools.byteMerger(buildNewDynamicSlotData(type), Tools.byteMerger(ids, new byte[]{(byte) advTxPower}));
        // The 23 bytes go into two 16-byte packets, with the unused nine filled with 0xFF.
        return buildMultiPackageSlotData(data, (byte) 0x10, (byte) 0xFF);
    }

    /**
     * 0x10, the scheme byte and the encoded URL.
     */
    public static byte[] buildNewUrlSlotData(String url) {
        // An unknown scheme makes encodeUri return null, and then byteMerger throws.
        return Tools.byteMerger(new byte[]{0x10}, URLEncodeDecoder.encodeUri(url));
    }

    /**
     * Splits data into packets of size bytes. One end byte follows the data, and the last packet
     * is filled up with end bytes, so the beacon finds where a URL stops.
     */
    public static byte[][] buildMultiPackageSlotData(byte[] data, byte size, byte end) {
        // The extra packet in count guarantees at least one end byte. For example, 23 bytes in 16
        // give 2 packets, and exactly 16 bytes also give 2, the second all end bytes.
        int count = data.length / size + 1;
        byte[] padded = new byte[count * size];
        Arrays.fill(padded, end);
        System.arraycopy(data, 0, padded, 0, data.length);
        byte[][] packets = new byte[count][];
        for (int i = 0; i < count; i++) {
            packets[i] = Arrays.copyOfRange(padded, i * size, (i + 1) * size);
        }
        return packets;
    }

    /**
     * 0x00, the 10-byte namespace and the 6-byte instance.
     */
    public static byte[] buildNewUidSlotData(String namespaceId, String instanceId) {
        // The strings are joined before decoding: 20 and 12 characters give 16 bytes, or 17 with
        // the 0x00.
        return Tools.byteMerger(new byte[]{0x00}, Tools.hexStringToByte(namespaceId + instanceId));
    }

    /**
     * A frame whose content the beacon makes itself: 0x20 for TLM, else 0xA1 and the type.
     */
    public static byte[] buildNewDynamicSlotData(FrameType type) {
        if (type == FrameType.FrameTLM) {
            return new byte[]{0x20};
        }
        return new byte[]{VENDOR_FRAME, (byte) type.getValue()};
    }

    /**
     * The type of a slot as the beacon reports it; FrameNone for an empty slot.
     */
    public static FrameType getSlotFrameType(byte[] slotData) {
        if (slotData.length == 0) {
            return FrameType.FrameNone;
        }
        switch (slotData[0]) {
            case 0x00:
                return FrameType.FrameUID;
            case 0x10:
                return FrameType.FrameURL;
            case 0x20:
                return FrameType.FrameTLM;
            case VENDOR_FRAME:
                // A vendor slot must have a second byte, which is masked to its unsigned value.
                return getVendorFrameType(slotData[1] & 0xFF);
        }
        return FrameType.FrameNone;
    }

    public static byte[] buildNewDeviceInfoSlotData() {
        return buildNewDynamicSlotData(FrameType.FrameDeviceInfo);
    }

    /**
     * The two LINE key commands (0x29): 0x00, the HWID and the vendor key; 0x02 and the lot key.
     */
    public static byte[][] buildNewlineBeaconSlotData(String hwid, String vendorKey, String lotKey) {
        // Each command is a separate 16-byte block; the first carries 1 + 5 + 4 = 10 data bytes,
        // the second 1 + 8 = 9.
        return new byte[][]{
                Tools.getWriteData((byte) 0x29, Tools.hexStringToByte("00" + hwid + vendorKey)),
                Tools.getWriteData((byte) 0x29, Tools.hexStringToByte("02" + lotKey))};
    }

    /**
     * The three windows differ only in the command byte.
     */
    public static byte[] setVibrationTime1(String start, String end, int enable) {
        return buildAlarmTime((byte) 0x3b, start, end, enable);
    }

    public static byte[] setVibrationTime2(String start, String end, int enable) {
        return buildAlarmTime((byte) 0x3d, start, end, enable);
    }

    public static byte[] setVibrationTime3(String start, String end, int enable) {
        return buildAlarmTime((byte) 0x3f, start, end, enable);
    }

    /**
     * The switch, then start and end ("HH:mm") as seconds of the day in 4 bytes each: the layout
     * of the window's query reply.
     */
    private static byte[] buildAlarmTime(byte cmd, String start, String end, int enable) {
        // For example, start "08:30" is 30600 seconds, written 00 00 77 88; the block's data is 1
        // + 4 + 4 = 9 bytes.
        byte[] times = Tools.byteMerger(Tools.intToBytes(toSeconds(start)), Tools.intToBytes(toSeconds(end)));
        return Tools.getWriteData(cmd, Tools.byteMerger(new byte[]{(byte) enable}, times));
    }

    private static int toSeconds(String time) {
        String[] parts = time.split(":");
        // Only hours and minutes count, so any seconds part is ignored; a string without a colon
        // throws.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }
}
