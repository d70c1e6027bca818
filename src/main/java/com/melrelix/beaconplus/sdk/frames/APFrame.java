/*
 * Holds a barometric-pressure reading and battery level decoded from a hex data packet, plus the
 * radio power, advertising power and interval read from the connection settings array.
 * updateValueWithData lets the base class handle the packet first, tags the frame FrameAP, then
 * decodes it. updateConnectionValue fills the transmit fields inherited from MinewFrame.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

/**
 * 气压帧
 */
public class APFrame extends MinewFrame {
    /**
     * 压强
     */
    private double pressure;
    /**
     * 电量
     */
    private int battery;

    public APFrame() {
    }


    /**
     * Hex chars 8-10 are the battery byte. Chars 10-14 and 14-18 are the unsigned 16-bit integer
     * and fraction parts, so 03F5 and 8000 give 1013 + 32768/65536 = 1013.5.
     */
    private void parseData(String dataPacket) {
        this.battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        int p1 = Integer.parseInt(dataPacket.substring(10, 14), 16);
        int p2 = Integer.parseInt(dataPacket.substring(14, 18), 16);
        this.pressure = p1 + (double) p2 / 65536;
    }

    public int getBattery() {
        return this.battery;
    }

    public double getPressure() {
        return this.pressure;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    @Override
    public void updateConnectionValue(byte[][] connData) {
        setFrameType(FrameType.FrameAP);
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
        setFrameType(FrameType.FrameAP);
        parseData(dataPacket);
    }
}
