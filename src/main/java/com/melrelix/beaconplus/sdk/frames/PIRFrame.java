/*
 * Decodes a PIR sensor frame, holding a battery value and a 16-bit reading, from a hex advertising
 * string, and reads the frame's connection settings from byte arrays. Both update paths run the
 * superclass version first and then set FramePIRSensor.
 */
package com.melrelix.beaconplus.sdk.frames;

import android.util.Log;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class PIRFrame extends MinewFrame {

    private int battery;
    private int pirData;

    @Override
    public void updateConnectionValue(byte[][] values) {
        super.updateConnectionValue(values);
        this.setFrameType(FrameType.FramePIRSensor);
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
        this.setFrameType(FrameType.FramePIRSensor);
        // Packets under 14 hex characters are skipped after the superclass parse, so battery and
        // pirData keep their earlier values.
        if (dataPacket.length() < 14) {
            return;
        }
        battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
        // Four hex characters give a range of 0 to 65535; for example, "0001" gives 1.
        pirData = Integer.parseInt(dataPacket.substring(10, 14), 16);
        // Logged at error level on every parsed packet.
        Log.e("Frame_tag","value=="+pirData);
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getPirData() {
        return pirData;
    }

    public void setPirData(int pirData) {
        this.pirData = pirData;
    }
}
