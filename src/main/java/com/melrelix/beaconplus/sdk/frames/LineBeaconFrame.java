/*
 * Decodes a LineBeacon frame either from a hex advertising string or from byte arrays read over a
 * connection. updateValueWithData runs the superclass parse, sets FrameLineBeacon and then calls
 * parseData. That path fills hwid, txPower, authentication, timeStamp and batteryLevel.
 * updateConnectionValue fills the three connection settings and hwid. Fields persist between
 * updates, so a shorter packet leaves its later fields at their earlier values.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Arrays;

public class LineBeaconFrame extends MinewFrame {
    private String authentication;
    private int timeStamp;
    private String batteryLevel;
    private String hwid;

    private int txPower;

    /**
     * Each field has its own length guard. A 28-character packet, for example, sets hwid and
     * authentication but leaves timeStamp and batteryLevel from the previous call.
     */
    private void parseData(String data) {
        byte[] dataByte = Tools.hexStringToByte(data);
        if (data.length() >= 16) {
            hwid = data.substring(6, 16);
        }
        if (dataByte.length > 8) {
            // Stored as a signed byte, so 0xC5 becomes -59.
            txPower = dataByte[8];
        }
        if (data.length() >= 26){
            authentication = data.substring(18, 26);
        }
        if (data.length() >= 30){
            // Four hex characters are parsed in base 16, giving 0 to 65535; for example, "01F4"
            // gives 500.
            timeStamp = Integer.valueOf(data.substring(26, 30),16);
        }
        if (data.length() >= 32){
            // Kept as the raw two-character hex text rather than converted to a number.
            batteryLevel = data.substring(30, 32);
        }
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getHwid() {
        return hwid;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public int getTxPower() {
        return txPower;
    }


    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setHwid(String hwid) {
        this.hwid = hwid;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    @Override
    public void updateConnectionValue(byte[][] values) {
        this.setFrameType(FrameType.FrameLineBeacon);
        byte[] radioTxPower = values[0];
        byte[] advTxPower = values[1];
        byte[] advInterval = values[2];
        // values must hold at least four arrays, and the first three must be non-empty, or the
        // indexing throws.
        byte[] hwidValue = values[3];

        this.radiotxPower = radioTxPower[0];
        this.advtxPower = advTxPower[0];
        this.advInterval = Tools.toInt(advInterval);

        // The first two bytes of values[3] are skipped, and the rest becomes the hwid as hex text.
        hwid = Tools.bytesToHexString(Arrays.copyOfRange(hwidValue, 2, hwidValue.length));
    }

    @Override
    public void updateValueWithData(String data) {
        super.updateValueWithData(data);
        setFrameType(FrameType.FrameLineBeacon);
        parseData(data);
    }
}
