/*
 * Models an iBeacon identity (uuid, major, minor) with its 1 m power and battery, parsed from a
 * hex data packet or from a slot in the connection array. isFake selects the layout in parseData.
 * The connection path sets it before parsing slot content that starts at the uuid, while the
 * packet layout has 8 hex chars before the uuid. Identity checks, validation and the display map
 * use only uuid, major and minor.
 */
package com.melrelix.beaconplus.sdk.frames;

import android.text.TextUtils;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * iBeacon
 */
@SuppressWarnings("unused")
public class IBeaconFrame extends MinewFrame {

    /**
     * uuid
     */
    private String uuid;
    /**
     * major.
     */
    private int major;
    /**
     * minor.
     */
    private int minor;
    /**
     * battery.
     */
    private int battery;
    /**
     * rssi at 1m
     */
    private int txPower;
    /**
     * 用来标记这个iBeacon是否是模拟出来的
     */
    private boolean isFake;

    public IBeaconFrame() {
    }


    private void parseData(String mData) {
        // The layout follows whatever isFake currently holds, whether set by setIsFake or by an
        // earlier updateConnectionValue; updateValueWithData does not reset it.
        if (isFake) {
            // Needs 40 hex chars (uuid 32, major 4, minor 4). Shorter or empty input returns early
            // and leaves earlier values in place.
            if (TextUtils.isEmpty(mData) || mData.length() < 32 + 4 + 4) {
                return;
            }
            this.uuid = FrameUtils.formatUUID(mData.substring(0, 32));
            this.major = Integer.parseInt(mData.substring(32, 36), 16);
            this.minor = Integer.parseInt(mData.substring(36, 40), 16);
            byte[] txPowerByte = Tools.hexStringToByte(mData);
            // In this layout txPower comes from the second-to-last decoded byte, not the last as
            // in the packet layout.
            this.txPower = txPowerByte[txPowerByte.length - 2];
        } else {
            // Needs 50 hex chars: 8 leading, uuid 32, major 4, minor 4 and a final power byte.
            // Shorter input leaves the fields unchanged.
            if (TextUtils.isEmpty(mData) || mData.length() < 8 + 32 + 4 + 4 + 2) {
                return;
            }
            this.uuid = FrameUtils.formatUUID(mData.substring(8, 40));
            this.major = Integer.parseInt(mData.substring(40, 44), 16);
            this.minor = Integer.parseInt(mData.substring(44, 48), 16);
            byte[] txPowerByte = Tools.hexStringToByte(mData);
            // The last decoded byte is read as signed, so a trailing C5 gives -59.
            this.txPower = txPowerByte[txPowerByte.length - 1];
        }

    }

    @Override
    public boolean checkWriteData() {
        boolean result = FrameUtils.checkMajorMinor(this.major, this.minor);
        if (uuid != null && !uuid.equals("")) {
            return result & FrameUtils.checkUuid(uuid.replaceAll("-", ""));
        }
        return false;
    }


    public int getBattery() {
        return this.battery;
    }

    public boolean getIsFake() {
        return this.isFake;
    }

    public int getMajor() {
        return this.major;
    }

    @Override
    public HashMap<String, String> getMap() {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("UUID", this.uuid);
        map.put("Major", this.major + "");
        map.put("Minor", this.minor + "");

        return map;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getTxPower() {
        return this.txPower;
    }

    public String getUuid() {
        return this.uuid;
    }


    @Override
    public boolean isaSameFrame(MinewFrame frame) {
        // Identity is frame type plus uuid, major and minor; battery and txPower are ignored. A
        // frame too short to carry a uuid matches only another such frame.
        return (frame.getFrameType() == getFrameType())
                && (TextUtils.equals(this.uuid, ((IBeaconFrame) frame).getUuid()))
                && (this.major == ((IBeaconFrame) frame).getMajor())
                && (this.minor == ((IBeaconFrame) frame).getMinor());
    }


    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setIsFake(boolean isFake) {
        this.isFake = isFake;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public void updateBattery(int battery) {
        this.battery = battery;
    }


    @Override
    public void updateConnectionValue(byte[][] connData) {
        setFrameType(FrameType.FrameiBeacon);
        // Must be set before parseData so the slot content, which starts at the uuid, is parsed
        // with the offset-0 layout.
        isFake = true;
        byte[] radioTxPower = connData[0];
        byte[] advInterval = connData[2];
        byte[] advSlotData = connData[3];
        radiotxPower = radioTxPower[0];
        // Slot byte 22 lands at hex char 40 of the content passed below, the byte right after
        // minor.
        advtxPower = advSlotData[22];
        this.advInterval = Tools.toInt(advInterval);
        parseData(Tools.bytesToHexString(Arrays.copyOfRange(advSlotData, 2, advSlotData.length)));
        LogUtils.e("liuliu", "advtxPower " + advtxPower);
    }

    @Override
    public void updateValueWithData(String dataPacket) {

        // The timestamp only feeds the log line and has no effect on parsing.
        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmm ss SSS");
        LogUtils.e("eee", simpleDateFormat.format(new Date(time)));

        super.updateValueWithData(dataPacket);
        setFrameType(FrameType.FrameiBeacon);
        parseData(dataPacket);
    }
}
