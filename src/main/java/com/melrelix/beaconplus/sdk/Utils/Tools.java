/*
 * Static helpers shared by the SDK: conversions between bytes, hex and ints, the 16-byte block
 * every command write uses, a reflective reset of the GATT service cache, and the scan-record
 * parser whose map FrameUtils reads. No state is kept.
 */
package com.melrelix.beaconplus.sdk.Utils;

import android.bluetooth.BluetoothGatt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

/**
 * Byte, hex and advertisement helpers. Numbers are big-endian unless a name says otherwise.
 */
public class Tools {

    /**
     * Upper-case hex, two characters a byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns a byte such as -1 into 255, printed FF, instead of a sign-extended
            // value.
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        // An odd length drops the last character, and a non-hex pair makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The unsigned value of up to four big-endian bytes; four bytes fill the whole int.
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // For example, {0x01, 0x02} gives 0x0102 = 258; with more than four bytes, the
            // earliest are shifted out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Keeps only the low 16 bits, so 0x12345 becomes 23 45.
     */
    public static byte[] intToBytes2(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * A command as one 16-byte block: 0x01, the length of command and data, the command, the data,
     * then zeros.
     */
    public static byte[] getWriteData(byte cmd, byte[] data) {
        byte[] block = new byte[16];
        block[0] = 0x01;
        // The length counts the command byte, so 3 data bytes give 4; more than 13 data bytes
        // overrun the block and arraycopy throws.
        block[1] = (byte) (data.length + 1);
        block[2] = cmd;
        System.arraycopy(data, 0, block, 3, data.length);
        return block;
    }

    /**
     * Drops the system's cached services of the device, through the hidden BluetoothGatt.refresh,
     * so that the next connection discovers them again.
     */
    public static void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // Reflection reaches a method hidden from the public API; any failure is logged and
            // ignored.
            gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            LogUtils.e("refreshDeviceCache " + e);
        }
    }

    /**
     * Splits a scan record into its AD structures. The first 16-bit service data is kept whole,
     * its UUID included, as "serviceData"; the manufacturer data, company ID included, as
     * "manufacturerData"; the name as "localName"; and the listed 16-bit service UUIDs, in
     * on-air byte order (0xFFF1 gives "F1FF"), as "serviceUUIDs". All data is upper-case hex.
     */
    public static JSONObject decodeAdvData(byte[] scanRecord) {
        JSONObject adv = new JSONObject();
        JSONArray uuids = new JSONArray();
        try {
            int i = 0;
            // A zero length byte marks the padding after the last structure.
            while (i < scanRecord.length && scanRecord[i] != 0) {
                int length = scanRecord[i] & 0xFF;
                // A structure of length L spans L + 1 bytes: the length byte, the type and L - 1
                // data bytes. One that runs past the record stops the parse.
                if (i + length >= scanRecord.length) {
                    break;
                }
                int type = scanRecord[i + 1] & 0xFF;
                byte[] data = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
                // Only the first service data is kept, whereas a later manufacturer data replaces
                // an earlier one.
                if (type == 0x16 && !adv.has("serviceData")) {
                    adv.put("serviceData", bytesToHexString(data));
                } else if (type == 0xFF) {
                    adv.put("manufacturerData", bytesToHexString(data));
                } else if (type == 0x08 || type == 0x09) {
                    adv.put("localName", new String(data));
                } else if (type == 0x02 || type == 0x03) {
                    // Each UUID takes two bytes; an odd trailing byte is skipped.
                    for (int j = 0; j + 1 < data.length; j += 2) {
                        uuids.put(bytesToHexString(Arrays.copyOfRange(data, j, j + 2)));
                    }
                }
                i += length + 1;
            }
            // Added even when empty, so callers can read the array.
            adv.put("serviceUUIDs", uuids);
        } catch (JSONException e) {
            LogUtils.e("decodeAdvData " + e);
        }
        return adv;
    }
}
