/*
 * Decodes a three-axis sensor frame with a battery value from a hex advertising string, and reads
 * the frame's connection settings from byte arrays. updateValueWithData runs the superclass parse,
 * sets FrameMAG and calls parseData, which stores each axis as a signed 8.8 fixed-point number. A
 * packet too short for all fields is ignored, so earlier readings stay in place.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class MAGFrame extends MinewFrame {

    private int battery;
    private double xAxis;
    private double yAxis;
    private double zAxis;


    @Override
    public void updateConnectionValue(byte[][] values) {
        this.setFrameType(FrameType.FrameMAG);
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
        this.setFrameType(FrameType.FrameMAG);
        parseData(dataPacket);
    }

    private void parseData(String dataPacket) {
        byte[] vv = Tools.hexStringToByte(dataPacket);
        // Both lengths are checked because battery comes from the hex text while the axes come
        // from byte indices 5 to 10.
        if (dataPacket.length() < 10 || vv.length < 11) {
            return;
        }
        battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        // The integer part is the signed byte and the fraction is the unsigned next byte over 256.
        // So 0x02,0x40 gives 2.25, and 0xFE,0x80 gives -2 + 0.5 = -1.5.
        xAxis = vv[5] + (vv[6] & 0xff) / 256.0f;
        yAxis = vv[7] + (vv[8] & 0xff) / 256.0f;
        zAxis = vv[9] + (vv[10] & 0xff) / 256.0f;
        // an integer part of -128 marks an invalid reading
        if ((int) xAxis == -0x80 || (int) yAxis == -0x80 || (int) zAxis == -0x80) {
            // Double.MIN_VALUE, the smallest positive double, serves as the marker, and one bad
            // axis marks all three.
            xAxis = Double.MIN_VALUE;
            yAxis = Double.MIN_VALUE;
            zAxis = Double.MIN_VALUE;
        }
    }

    public int getBattery() {
        return battery;
    }

    public double getXAxis() {
        return xAxis;
    }

    public double getYAxis() {
        return yAxis;
    }

    public double getZAxis() {
        return zAxis;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setXAxis(float xAxis) {
        this.xAxis = xAxis;
    }

    public void setYAxis(float yAxis) {
        this.yAxis = yAxis;
    }

    public void setZAxis(float zAxis) {
        this.zAxis = zAxis;
    }
}
