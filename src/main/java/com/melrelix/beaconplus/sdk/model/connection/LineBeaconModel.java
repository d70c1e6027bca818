/*
 * Holds a LINE beacon slot's hwid, vendor key and lot key beside the transmit settings inherited
 * from MinewFrame. The keys come only from the constructor or the setters, while
 * updateConnectionValue fills the tx powers and interval from values read over the connection and
 * sets the frame type.
 */
package com.melrelix.beaconplus.sdk.model.connection;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * LineBeacon 连接状态帧
 */
public class LineBeaconModel extends MTSlotModel {

    /**
     * Null until the constructor or setHwid sets it; getMap returns it as it is.
     */
    private String hwid;
    private String vendorKey;
    private String lotKey;

    public LineBeaconModel() {
    }

    /**
     * Stores the three strings as given, nulls included.
     */
    public LineBeaconModel(String hwid, String vendorKey, String lotKey) {
        this.hwid = hwid;
        this.vendorKey = vendorKey;
        this.lotKey = lotKey;
    }

    public String getHwid() {
        return this.hwid;
    }

    public String getLotKey() {
        return this.lotKey;
    }

    /**
     * LinkedHashMap keeps the order Hwid, Vendor_Key, Lot_Key. A value is null until its setter
     * has been called.
     */
    @Override
    public HashMap<String, String> getMap() {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("Hwid", this.hwid);
        map.put("Vendor_Key", this.vendorKey);
        map.put("Lot_Key", this.lotKey);
        return map;
    }

    public String getVendorKey() {
        return this.vendorKey;
    }


    public void setHwid(String hwid) {
        this.hwid = hwid;
    }

    public void setLotKey(String lotKey) {
        this.lotKey = lotKey;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    /**
     * Reads connData[0] to connData[3]; fewer than four entries, empty tx arrays or a slot shorter
     * than two bytes throw. hwid, vendorKey and lotKey are not set here.
     */
    @Override
    public void updateConnectionValue(byte[][] connData) {
        setFrameType(FrameType.FrameLineBeacon);
        // Same order the base class reads, but this override does not call super, so it sets each
        // field itself.
        byte[] radioTxPower = connData[0];
        byte[] advTxPower = connData[1];
        byte[] advInterval = connData[2];
        byte[] advSlotData = connData[3];
        // First byte taken signed, as in the base class, so 0xFC becomes -4.
        radiotxPower = radioTxPower[0];
        advtxPower = advTxPower[0];
        this.advInterval = Tools.toInt(advInterval);
        String content = Tools.bytesToHexString(Arrays.copyOfRange(advSlotData, 2, advSlotData.length));
    }
}
