/*
 * Holds a name, major, minor and battery voltage; major and minor are kept as decimal strings that
 * start empty. updateValueWithData fills the voltage and identifiers from a hex packet when it is
 * long enough. isaSameFrame matches frames on whichever identifiers both sides carry. The name
 * changes only through setName.
 */
package com.melrelix.beaconplus.sdk.frames;

import android.text.TextUtils;

import com.melrelix.beaconplus.sdk.enums.FrameType;

/**
 * 信息帧
 */
public class InfoFrame extends MinewFrame {
    private String name = "";
    private String major = "";
    private String minor = "";
    private int batteryVoltage;


    public InfoFrame() {

    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getName() {
        return name;
    }


    @Override
    public boolean isaSameFrame(MinewFrame frame) {
        // Both identifiers are compared when both frames have both; otherwise major alone, then
        // minor alone, when both sides have it. With no shared identifier the result is false.
        if (frame.getFrameType() == getFrameType()) {
            InfoFrame infoFrame = (InfoFrame) frame;
            if (!TextUtils.isEmpty(this.major) && !TextUtils.isEmpty(infoFrame.getMajor()) && !TextUtils.isEmpty(this.minor) && !TextUtils.isEmpty(infoFrame.getMinor())) {
                return this.major.equals(infoFrame.getMajor()) && this.minor.equals(infoFrame.getMinor());
            } else if (!TextUtils.isEmpty(this.major) && !TextUtils.isEmpty(infoFrame.getMajor())) {
                return this.major.equals(infoFrame.getMajor());
            } else if (!TextUtils.isEmpty(this.minor) && !TextUtils.isEmpty(infoFrame.getMinor())) {
                return this.minor.equals(infoFrame.getMinor());
            }
        }
        return false;
    }

    public void setBatteryVoltage(int batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void updateValueWithData(String dataPacket) {
        super.updateValueWithData(dataPacket);
        setFrameType(FrameType.FrameInfo);
        if (dataPacket.length() >= 8) {
            // Hex chars 4-8 are an unsigned 16-bit voltage; 0BB8 gives 3000.
            batteryVoltage = Integer.parseInt(dataPacket.substring(4, 8), 16);
        }

        if (dataPacket.length() >= 28) {
            // Identifiers are read only from packets of 28 or more hex chars; 0001 becomes the
            // string 1.
            major = Integer.parseInt(dataPacket.substring(8, 12), 16) + "";
            minor = Integer.parseInt(dataPacket.substring(12, 16), 16) + "";
        }

    }

}
