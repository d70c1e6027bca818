/*
 * Parses a device's feature value into a slot count, advertising and tx-power capability flags,
 * the frame types the device can broadcast, and a sorted array of supported tx-power bytes. The
 * setters, setVersion in particular, have to run before updateValue, because the version decides
 * whether the value uses an 8-byte or a 6-byte header layout. getData then turns the parsed state
 * into display strings. The getters expose the same fields directly, and getSupportedSlots returns
 * the field itself.
 */
package com.melrelix.beaconplus.sdk;

import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.Connectable;
import com.melrelix.beaconplus.sdk.enums.FeatureSupported;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.TriggerType;
import com.melrelix.beaconplus.sdk.enums.Version;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MTConnectionFeature {
    /**
     * Filled from the second byte of the value; Java bytes are signed, so a raw byte above 0x7F is
     * stored as a negative count.
     */
    private int slotCount;
    private boolean passwordRequired;
    private FeatureSupported featureSupported;
    /**
     * Stays CONNECTABLE_NONE until setConnectable is called; updateValue never changes it.
     */
    private Connectable connectable = Connectable.CONNECTABLE_NONE;
    /**
     * Filled in the fixed order of the checks in updateValue, not in bit order, and getData
     * reports the types in that same order.
     */
    private List<FrameType> supportedSlots = new ArrayList<FrameType>();
    private byte[] supportedTxpowers;
    private Version version;

    public List<TriggerType> supportTriggers = new ArrayList<TriggerType>();


    protected boolean isPasswordRequired() {
        return passwordRequired;
    }

    protected void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    protected void setConnectable(Connectable connectable) {
        this.connectable = connectable;
    }

    protected void setVersion(Version version) {
        this.version = version;
    }

    /**
     * Needs the header length plus at least one byte: 9 bytes for VERSION2_NEW, and 7 for any
     * other version or a null one. Null or shorter input returns early and leaves every field
     * unchanged.
     */
    protected void updateValue(byte[] value) {
        int headerLength = version == Version.VERSION2_NEW ? 8 : 6;
        if (value == null || value.length < headerLength + 1) {
            return;
        }
        LogUtils.e("MTConnectionFeature", "updateValue hex=" + Tools.bytesToHexString(value));
        // ByteBuffer reads big-endian by default, so the multi-byte slot mask below is taken most
        // significant byte first.
        ByteBuffer buffer = ByteBuffer.wrap(value);
        // Byte 0 is skipped; byte 1 is the slot count.
        buffer.get();
        slotCount = buffer.get();

        // Byte 2 is skipped; byte 3 holds the control bits, bit 0 for advertising and bit 1 for tx
        // power, tested the same way in both layouts.
        buffer.get();
        byte controlHeader = buffer.get();
        boolean isNew;
        if (version == Version.VERSION2_NEW) {
            isNew = true;
        } else {
            isNew = false;
        }

        boolean adv, txpower;
        if (isNew) {
            adv = (controlHeader & 1) == 1;
            txpower = (controlHeader & 2) == 2;
        } else {
            adv = (controlHeader & 1) == 1;
            txpower = (controlHeader & 2) == 2;
        }
        // Example: a control byte of 0x03 gives ADV_TX_POWER_SUPPORTED, 0x02 gives
        // TX_POWER_SUPPORTED, and 0x00 gives NONE.
        if (adv && txpower) {
            featureSupported = FeatureSupported.ADV_TX_POWER_SUPPORTED;
        } else if (adv) {
            featureSupported = FeatureSupported.ADV_SUPPORTED;
        } else if (txpower) {
            featureSupported = FeatureSupported.TX_POWER_SUPPORTED;
        } else {
            featureSupported = FeatureSupported.NONE;
        }

        boolean uid = false, url = false, tlm = false, ibeacon = false, acc = false, ht = false, light = false, force = false, pir = false, temp = false,
                tvoc = false, linebeacon = false, mag = false, sixAxis = false, ap = false, vibr = false, photor = false, tamper = false,
                altbeacon = false,
                leakage = false;
        if (isNew) {
            // New layout: a 4-byte mask in bytes 4 to 7, which adds the sixAxis (0x10000), mag
            // (0x20000), ap (0x40000) and leakage (0x80000) bits to the 16 bits of the old layout.
            int slot = buffer.getInt();
            uid = (slot & 1) == 1;
            url = (slot & 0x2) == 0x2;
            tlm = (slot & 0x4) == 0x4;

            ibeacon = (slot & 0x100) == 0x100;
            acc = (slot & 0x200) == 0x200;
            ht = (slot & 0x400) == 0x400;
            force = (slot & 0x1000) == 0x1000;
            linebeacon = (slot & 0x8) == 0x8;
            sixAxis = (slot & 0x10000) == 0x10000;
            mag = (slot & 0x20000) == 0x20000;


            vibr = (slot & 0x10) == 0x10;
            photor = (slot & 0x20) == 0x20;
            tamper = (slot & 0x40) == 0x40;
            altbeacon = (slot & 0x80) == 0x80;


            temp = (slot & 0x8000) == 0x8000;
            light = (slot & 0x800) == 0x800;
            tvoc = (slot & 0x4000) == 0x4000;
            pir = (slot & 0x2000) == 0x2000;
            leakage = (slot & 0x80000) == 0x80000;
            ap = (slot & 0x40000) == 0x40000;

        } else {

            // Old layout: a 2-byte mask in bytes 4 to 5. getShort sign-extends, but every test
            // here masks a bit within the low 16, so bit 15 (temp) still reads correctly; for
            // example, 0x8001 sets uid and temp only.
            int slot = buffer.getShort();
            uid = (slot & 1) == 1;
            url = (slot & 0x2) == 0x2;
            tlm = (slot & 0x4) == 0x4;

            ibeacon = (slot & 0x100) == 0x100;
            acc = (slot & 0x200) == 0x200;
            ht = (slot & 0x400) == 0x400;
            force = (slot & 0x1000) == 0x1000;
            linebeacon = (slot & 0x8) == 0x8;


            vibr = (slot & 0x10) == 0x10;
            photor = (slot & 0x20) == 0x20;
            tamper = (slot & 0x40) == 0x40;
            altbeacon = (slot & 0x80) == 0x80;


            temp = (slot & 0x8000) == 0x8000;
            light = (slot & 0x800) == 0x800;
            tvoc = (slot & 0x4000) == 0x4000;
            pir = (slot & 0x2000) == 0x2000;
        }
        // Each set flag appends one FrameType; a clear flag adds nothing.
        if (uid) {
            supportedSlots.add(FrameType.FrameUID);
        }
        if (url) {
            supportedSlots.add(FrameType.FrameURL);
        }
        if (tlm) {
            supportedSlots.add(FrameType.FrameTLM);
        }
        if (ibeacon) {
            supportedSlots.add(FrameType.FrameiBeacon);
        }
        if (acc) {
            supportedSlots.add(FrameType.FrameAccSensor);
        }
        if (ht) {
            supportedSlots.add(FrameType.FrameHTSensor);
        }
        if (light) {
            supportedSlots.add(FrameType.FrameLightSensor);
        }
        if (force) {
            supportedSlots.add(FrameType.FrameForceSensor);
        }
        if (pir) {
            supportedSlots.add(FrameType.FramePIRSensor);
        }
        if (temp) {
            supportedSlots.add(FrameType.FrameTempSensor);
        }
        if (tvoc) {
            supportedSlots.add(FrameType.FrameTVOCSensor);
        }
        if (linebeacon) {
            supportedSlots.add(FrameType.FrameLineBeacon);
        }
        if (mag) {
            supportedSlots.add(FrameType.FrameMAG);
        }
        if (sixAxis) {
            supportedSlots.add(FrameType.FrameSixAxis);
        }
        if (ap) {
            supportedSlots.add(FrameType.FrameAP);
        }
        if (vibr) {
            supportedSlots.add(FrameType.FrameVibration);
        }
        if (photor) {
            supportedSlots.add(FrameType.FramePhotoresistance);
        }
        if (tamper) {
            supportedSlots.add(FrameType.FrameTamperProof);
        }
        if (altbeacon) {
            supportedSlots.add(FrameType.FrameAltBeacon);
        }
        if (leakage) {
            supportedSlots.add(FrameType.FrameLeakage);
        }

        // Device info is not taken from a mask bit; it is added for any version whose value
        // exceeds 1, and a null version skips it.
        if (version!=null &&version.getValue()>1)
            supportedSlots.add(FrameType.FrameDeviceInfo);
        // Tx powers are the bytes from the end of the mask up to, but not including, the last byte
        // of the value; an old-layout value of 10 bytes gives bytes 6 to 8. Sorting compares
        // signed bytes, so 0xEC (-20) sorts before 0x00.
        supportedTxpowers = Arrays.copyOfRange(value, buffer.position(), value.length - 1);
        Arrays.sort(supportedTxpowers);
    }

    public Connectable getConnectable() {
        return connectable;
    }

    /**
     * Needs updateValue to have set featureSupported first, because a switch on a null enum throws
     * NullPointerException. The keys are fixed display labels, and every value is a string.
     */
    public HashMap<String, String> getData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Max Slot Supported", slotCount + "");
        switch (featureSupported) {
            case NONE:
                map.put("Supoorted Feature", "none");
                break;
            case ADV_SUPPORTED:
                map.put("Supoorted Feature", "ADV_SUPPORTED");
                break;
            case TX_POWER_SUPPORTED:
                map.put("Supoorted Feature", "TX_POWER_SUPPORTED");
                break;
            case ADV_TX_POWER_SUPPORTED:
                map.put("Supoorted Feature", "ADV_TX_POWER_SUPPORTED");
                break;
            default:
                break;
        }
        List<String> list = new LinkedList<>();
        for (FrameType type : supportedSlots) {
            switch (type) {
                case FrameUID:
                    list.add("UID");
                    break;
                case FrameURL:
                    list.add("URL");
                    break;
                case FrameTLM:
                    list.add("TLM");
                    break;
                case FrameiBeacon:
                    list.add("iBeacon");
                    break;
                case FrameAccSensor:
                    list.add("ACC");
                    break;
                case FrameHTSensor:
                    list.add("HT");
                    break;
                case FrameLightSensor:
                    list.add("LIGHT");
                    break;
                case FrameForceSensor:
                    list.add("FORCE");
                    break;
                case FramePIRSensor:
                    list.add("PIR");
                    break;
                case FrameTempSensor:
                    list.add("Temp");
                    break;
                case FrameTVOCSensor:
                    list.add("TVOC");
                    break;
                case FrameLineBeacon:
                    list.add("LineBeacon");
                    break;
                case FrameMAG:
                    list.add("Mag");
                    break;
                case FrameSixAxis:
                    list.add("SixAxis");
                    break;
                case FrameAP:
                    list.add("AP");
                    break;
                case FrameVibration:
                    list.add("Vibra");
                    break;
                case FramePhotoresistance:
                    list.add("PS Sensor");
                    break;
                case FrameTamperProof:
                    list.add("TamperProof");
                    break;
                case FrameAltBeacon:
                    list.add("AltBeacon");
                    break;
                case FrameDeviceInfo:
                    list.add("DeviceInfo");
                    break;
                 case FrameLeakage:
                    list.add("Leakage");
                    break;
                default:
                    break;
            }
        }
        // List.toString gives "[UID, URL]", and the substring drops the brackets to leave "UID,
        // URL"; an empty list gives an empty string.
        String data = list.toString();
        map.put("Supported Slot Type", data.substring(1, data.length() - 1));
        // Arrays.toString prints signed values, so "[-20, -4, 0]" is stored as "-20, -4, 0".
        data = Arrays.toString(supportedTxpowers);
        map.put("Supported Tx Power", data.substring(1, data.length() - 1));
        return map;
    }

    public FeatureSupported getFeatureSupported() {
        return featureSupported;
    }

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * The internal list is returned itself, so a caller's changes to it change this object's
     * state.
     */
    public List<FrameType> getSupportedSlots() {
        return supportedSlots;
    }

    public byte[] getSupportedTxpowers() {
        return supportedTxpowers;
    }

    public Version getVersion() {
        return version;
    }
}
