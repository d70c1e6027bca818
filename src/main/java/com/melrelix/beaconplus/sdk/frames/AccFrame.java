/*
 * Decodes a three-axis acceleration reading and battery level from a hex data packet, and transmit
 * settings from the connection array. Each axis is a fixed-point value: a signed integer byte plus
 * an unsigned fraction byte over 256. When any axis reports -128, a sentinel replaces all three
 * readings.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Arrays;

/**
 * 加速度帧
 */
public class AccFrame extends MinewFrame {
    /**
     * x轴
     */
    private double xAxis;
    /**
     * y轴
     */
    private double yAxis;
    /**
     * z轴
     */
    private double zAxis;
    /**
     * 电量
     */
    private int battery;

    public int getBattery() {
        return this.battery;
    }

    public double getXAxis() {
        return this.xAxis;
    }

    public double getYAxis() {
        return this.yAxis;
    }

    public double getZAxis() {
        return this.zAxis;
    }

    /**
     * Always false, so an AccFrame never counts as a repeat of another frame, even one with equal
     * axes.
     */
    @Override
    public boolean isaSameFrame(MinewFrame frame) {
        return false;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setXAxis(double xAxis) {
        this.xAxis = xAxis;
    }

    public void setYAxis(double yAxis) {
        this.yAxis = yAxis;
    }

    public void setZAxis(double zAxis) {
        this.zAxis = zAxis;
    }

    @Override
    public void updateConnectionValue(byte[][] connData) {
        setFrameType(FrameType.FrameAccSensor);
        byte[] radioTxPower = connData[0];
        byte[] advTxPower = connData[1];
        byte[] advInterval = connData[2];
        radiotxPower = radioTxPower[0];
        advtxPower = advTxPower[0];
        this.advInterval = Tools.toInt(advInterval);
        LogUtils.e("AccFrame", "updateConnectionValue " + Arrays.toString(connData) + " " + this.advInterval);

    }

    @Override
    public void updateValueWithData(String dataPacket) {
        super.updateValueWithData(dataPacket);
        setFrameType(FrameType.FrameAccSensor);
        byte[] data = Tools.hexStringToByte(dataPacket);
        this.battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        // The signed integer byte is added to the unsigned fraction byte, so bytes 0xFF and 0x80
        // give -1 + 128/256 = -0.5.
        this.xAxis = data[5] + (data[6] & 255) / 256.0F;
        this.yAxis = data[7] + (data[8] & 255) / 256.0F;
        this.zAxis = data[9] + (data[10] & 255) / 256.0F;
        // The (int) cast truncates toward zero, so only integer byte 0x80 with fraction 0x00
        // yields -128; 0x80 with 0x80 gives -127.5, which casts to -127. If any axis hits -128,
        // all three become Double.MIN_VALUE, the smallest positive double.
        if ((int) xAxis == -128 || (int) yAxis == -128 || (int) zAxis == -128) {
            xAxis = Double.MIN_VALUE;
            yAxis = Double.MIN_VALUE;
            zAxis = Double.MIN_VALUE;
        }

        LogUtils.e("AccFrame", "updateValueWithData " + dataPacket + " " + xAxis + " " + yAxis + " " + zAxis);
    }
}
