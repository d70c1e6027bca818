/*
 * Decodes a TVOC sensor frame, a battery byte plus a one-byte reading, from a hex advertising
 * string, and reads its connection settings from byte arrays. Both update paths call the
 * superclass first, then set FrameTVOCSensor.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class TvocFrame extends MinewFrame {

    private int battery;
    private int value;

    @Override
    public void updateConnectionValue(byte[][] values) {
        super.updateConnectionValue(values);
        this.setFrameType(FrameType.FrameTVOCSensor);
        byte[] radioTxPower = values[0];
        byte[] advTxPower = values[1];
        byte[] advInterval = values[2];

        this.radiotxPower = radioTxPower[0];
        this.advtxPower = advTxPower[0];
        this.advInterval = Tools.toInt(advInterval);
    }

    @Override
    public boolean isaSameFrame(MinewFrame frame) {
        return super.isaSameFrame(frame);
    }

    @Override
    public void updateValueWithData(String dataPacket) {
        super.updateValueWithData(dataPacket);
        this.setFrameType(FrameType.FrameTVOCSensor);
        // Under 12 hex characters the packet is skipped, and earlier values stay.
        if (dataPacket.length() < 12) {
            return;
        }
        battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        // A single byte of hex text, so the range is 0 to 255; for example, "2A" gives 42.
        value = Integer.parseInt(dataPacket.substring(10, 12), 16);
        // Logged through LogUtils at error level for every parsed packet.
        LogUtils.e("Frame_tag","value=="+value);
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
