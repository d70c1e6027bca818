/*
 * Decodes a vibration frame, holding battery, a time value and an on/off status, from a hex
 * advertising string, and reads its connection settings from byte arrays. updateValueWithData runs
 * the superclass parse, sets FrameVibration and then calls parseData.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.math.BigInteger;

public class VibrationFrame extends MinewFrame {

    private int battery;

    private long timeStamp;

    private boolean vibrationStatus;

    private void parseData(String dataPacket) {
        // Fewer than 20 hex characters leaves all three fields unchanged.
        if (dataPacket.length() < 20) {
            return;
        }
        battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        // BigInteger.intValue keeps the low 32 bits as a signed int, so "0000003C" gives 60, but
        // values from "80000000" up turn negative.
        long time = new BigInteger(dataPacket.substring(10, 18),16).intValue();
        // Scaled by 1000, so 60 becomes 60000.
        timeStamp = time * 1000l;
        // Any nonzero status byte counts as true.
        vibrationStatus = Integer.parseInt(dataPacket.substring(18, 20), 16) == 0 ? false : true;
    }

    public int getBattery() {
        return battery;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isVibrationStatus() {
        return vibrationStatus;
    }

    public void setVibrationStatus(boolean vibrationStatus) {
        this.vibrationStatus = vibrationStatus;
    }

    @Override
    public void updateConnectionValue(byte[][] values) {
        this.setFrameType(FrameType.FrameVibration);
        byte[] radioTxPower = values[0];
        byte[] advTxPower = values[1];
        byte[] advInterval = values[2];

        this.radiotxPower = radioTxPower[0];
        this.advtxPower = advTxPower[0];
        this.advInterval = Tools.toInt(advInterval);
    }

    @Override
    public void updateValueWithData(String dataPacket) {
        super.updateValueWithData(dataPacket);
        this.setFrameType(FrameType.FrameVibration);
        parseData(dataPacket);
    }
}
