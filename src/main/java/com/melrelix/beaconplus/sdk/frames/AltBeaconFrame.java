/*
 * Models an AltBeacon identity (uuid, major, minor) with its 1 m power and battery, filled from a
 * hex data packet or from slot bytes in the connection array. Both paths funnel into parseData,
 * which expects the uuid at the start: updateValueWithData drops the packet's first 8 hex chars,
 * and updateConnectionValue drops the slot's first 2 bytes. getMap, checkWriteData and
 * isaSameFrame work from the uuid, major and minor only.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * altBeacon
 *
 */
@SuppressWarnings("unused")
public class AltBeaconFrame extends MinewFrame {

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

    public AltBeaconFrame() {
    }


    /**
     * Layout in hex chars: uuid 0-32, then major 32-36 and minor 36-40 (both unsigned 16-bit),
     * power byte 40-42 and optional battery 42-44. The power byte is read as signed, so C5 gives
     * -59. With no battery byte, battery defaults to 100.
     */
    private void parseData(String manufacturerData) {
        LogUtils.e("setValue", "manufacturerData=" + manufacturerData);
        this.uuid = FrameUtils.formatUUID(manufacturerData.substring(0, 32));
        LogUtils.e("AltBeaconFrame", "uuid=" + uuid);
        this.major = Integer.parseInt(manufacturerData.substring(32, 36), 16);
        this.minor = Integer.parseInt(manufacturerData.substring(36, 40), 16);
        byte[] txPowerByte = Tools.hexStringToByte(manufacturerData.substring(40, 42));
        this.txPower = txPowerByte[txPowerByte.length - 1];
        this.battery = manufacturerData.length() > 42 ? Integer.parseInt(manufacturerData.substring(42, 44), 16) : 100;
    }

    @Override
    public boolean checkWriteData() {
        // Both checks run, since & does not short-circuit; a null or empty uuid fails whatever
        // major and minor hold.
        boolean result = FrameUtils.checkMajorMinor(this.major, this.minor);
        if (uuid != null && !uuid.equals("")) {
            return result & FrameUtils.checkUuid(uuid.replaceAll("-", ""));
        }
        return false;
    }


    public int getBattery() {
        return this.battery;
    }

    public int getMajor() {
        return this.major;
    }

    @Override
    public HashMap<String, String> getMap() {
        // LinkedHashMap keeps the UUID, Major, Minor insertion order; battery and txPower are left
        // out.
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
        // Frame type is tested first, so the casts and field comparisons run only when it matches.
        // Battery and txPower are not part of identity.
        return (frame.getFrameType() == getFrameType())
                && (this.uuid.equals(((AltBeaconFrame) frame).getUuid()))
                && (this.major == ((AltBeaconFrame) frame).getMajor())
                && (this.minor == ((AltBeaconFrame) frame).getMinor());
    }


    public void setBattery(int battery) {
        this.battery = battery;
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
        LogUtils.e("liuliu", "advtxPower " + advtxPower);
        setFrameType(FrameType.FrameAltBeacon);
        byte[] radioTxPower = connData[0];
        byte[] advTxPower = connData[1];
        byte[] advInterval = connData[2];
        byte[] advSlotData = connData[3];

        LogUtils.e("liuliu", "radioTxpowerbtyes " + Arrays.toString(radioTxPower));
        LogUtils.e("liuliu", "advTxpowerbytes " + Arrays.toString(advTxPower));
        LogUtils.e("liuliu", "advIntervalbytes " + Arrays.toString(advInterval));
        LogUtils.e("liuliu", "advSlotDatabytes " + Arrays.toString(advSlotData));

        radiotxPower = radioTxPower[0];

        // Slot byte 22 lands at hex char 40 of the content built below ((22 - 2) * 2), the same
        // byte parseData reads as txPower.
        advtxPower = advSlotData[22];
        LogUtils.e("liuliu", "altbeacon advtxPower " + advtxPower);

        this.advInterval = Tools.toInt(advInterval);
        LogUtils.e("liuliu", "advSlotDatabytes hex " + Tools.bytesToHexString(advSlotData));


        // Skipping the first two slot bytes aligns the content so the uuid starts at hex char 0.
        String content = Tools.bytesToHexString(Arrays.copyOfRange(advSlotData, 2, advSlotData.length));


        parseData(content);
        LogUtils.e("liuliu", "advtxPower " + advtxPower);
    }

    @Override
    public void updateValueWithData(String dataPacket) {

        super.updateValueWithData(dataPacket);
        setFrameType(FrameType.FrameAltBeacon);
        parseData(dataPacket.substring(8, dataPacket.length()));
    }
}
