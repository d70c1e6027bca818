/*
 * Decodes a force-sensor reading and battery level from a hex data packet, and transmit settings
 * from the connection array. Both paths tag the frame FrameForceSensor.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

/**
 * 力传感器帧
 */
public class ForceFrame extends MinewFrame {
    /**
     * 力
     */
    private int force;
    /**
     * 电量
     */
    private int battery;

    public int getBattery() {
        return this.battery;
    }

    public int getForce() {
        return this.force;
    }


    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setForce(int force) {
        this.force = force;
    }

    @Override
    public void updateConnectionValue(byte[][] connData) {
        // Base handling runs first, so the assignments below take precedence over anything it set
        // for these fields.
        super.updateConnectionValue(connData);
        setFrameType(FrameType.FrameForceSensor);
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
        setFrameType(FrameType.FrameForceSensor);
        this.battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        // Hex chars 10-14 are an unsigned 16-bit value from 0 to 65535; 01F4 gives 500.
        this.force = Integer.parseInt(dataPacket.substring(10, 14), 16);

    }
}
