/*
 * Decodes a water-leak status and battery level from a hex data packet, and transmit settings from
 * the connection array. Frame identity checks are left to MinewFrame.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

/**
 * 漏水传感器
 */
public class LeakageFrame extends MinewFrame {
    /**
     * 水检测结果
     */
    private int status;
    /**
     * 电量
     */
    private int battery;

    public int getBattery() {
        return this.battery;
    }

    public int getStatus() {
        return this.status;
    }


    @Override
    public boolean isaSameFrame(MinewFrame frame) {
        return super.isaSameFrame(frame);
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void updateConnectionValue(byte[][] connData) {
        // Base handling runs first, so the assignments below take precedence over anything it set
        // for these fields.
        super.updateConnectionValue(connData);
        setFrameType(FrameType.FrameLeakage);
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
        setFrameType(FrameType.FrameLeakage);
        // Battery is the byte at hex chars 8-10.
        this.battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        // Hex chars 10-12 are one unsigned status byte from 0 to 255.
        this.status = Integer.parseInt(dataPacket.substring(10, 12), 16);

    }
}
