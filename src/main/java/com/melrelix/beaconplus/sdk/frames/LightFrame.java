/*
 * Decodes an illuminance value and battery level from a hex data packet, and transmit settings
 * from the connection array.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

/**
 * 光照传感器帧
 */
public class LightFrame extends MinewFrame {
    /**
     * 光照
     */
    private int luxValue;
    /**
     * 电量
     */
    private int battery;

    public int getBattery() {
        return this.battery;
    }

    public int getLuxValue() {
        return this.luxValue;
    }

    /**
     * Always false, so every LightFrame is kept distinct from any other frame.
     */
    @Override
    public boolean isaSameFrame(MinewFrame frame) {
        return false;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setLuxValue(int luxValue) {
        this.luxValue = luxValue;
    }

    @Override
    public void updateConnectionValue(byte[][] connData) {
        setFrameType(FrameType.FrameLightSensor);
        byte[] radioTxPower = connData[0];
        byte[] advTxPower = connData[1];
        byte[] advInterval = connData[2];
        radiotxPower = radioTxPower[0];
        advtxPower = advTxPower[0];
        this.advInterval = Tools.toInt(advInterval);

    }

    @Override
    public void updateValueWithData(String dataPacket) {
        super.updateValueWithData(dataPacket);
        setFrameType(FrameType.FrameLightSensor);
        // Hex chars 10-14 are an unsigned 16-bit lux value from 0 to 65535.
        int lux = Integer.parseInt(dataPacket.substring(10, 14), 16);
        // 0x8000 is treated as no reading and replaced by Integer.MIN_VALUE, which callers can
        // test for.
        if (lux == 32768) {
            lux = Integer.MIN_VALUE;
        }
        this.luxValue = lux;
        // Battery comes from the byte at hex chars 8-10, as in the other sensor frames.
        this.battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
    }
}
