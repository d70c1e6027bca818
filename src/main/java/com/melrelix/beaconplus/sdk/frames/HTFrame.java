/*
 * Decodes temperature, humidity and battery from a hex data packet, and transmit settings from the
 * connection array. Temperature and humidity are fixed-point: a signed integer byte plus an
 * unsigned fraction byte over 256.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

/**
 * ht传感器
 */
public class HTFrame extends MinewFrame {
    /**
     * 温度
     */
    private double temperature;
    /**
     * 湿度
     */
    private double humidity;
    /**
     * 电量
     */
    private int battery;

    public int getBattery() {
        return this.battery;
    }

    public double getHumidity() {
        return this.humidity;
    }

    public double getTemperature() {
        return this.temperature;
    }


    /**
     * Always false, so no HTFrame is ever treated as a repeat of another frame.
     */
    @Override
    public boolean isaSameFrame(MinewFrame frame) {
        return false;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    @Override
    public void updateConnectionValue(byte[][] connData) {
        setFrameType(FrameType.FrameHTSensor);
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
        setFrameType(FrameType.FrameHTSensor);
        byte[] data = Tools.hexStringToByte(dataPacket);
        // Bytes 0x19 and 0x40 give 25 + 64/256 = 25.25. A negative integer byte such as 0xFF gives
        // a value below zero.
        float temp = data[5] + (data[6] & 255) / 256.0F;
        float hum = data[7] + (data[8] & 255) / 256.0F;
        this.temperature = temp;
        this.humidity = hum;
        // A -128 in either value marks both as unavailable with Double.MIN_VALUE. After
        // truncation, that needs integer byte 0x80 and fraction 0x00.
        if ((int) temp == -128 || (int) hum == -128) {
            this.temperature = Double.MIN_VALUE;
            this.humidity = Double.MIN_VALUE;
        }

        this.battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
    }
}
