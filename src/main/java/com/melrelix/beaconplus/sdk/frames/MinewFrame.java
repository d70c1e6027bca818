/*
 * Holds one frame's type, slot index and transmit settings, which subclasses fill in one of two
 * ways: updateValueWithData from a scanned advertisement, or updateConnectionValue from values
 * read over a connection. The base updateValueWithData does nothing and the base
 * updateConnectionValue sets only the shared tx and interval fields, so a subclass that parses its
 * own data calls super first and then sets its frame type, as DeviceInfoFrame does.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.HashMap;

/**
 * A frame that a beacon advertises, or that a slot holds over a connection. A slot of a type that
 * carries no data of its own (a sensor or TLM frame written from the app) is a plain MinewFrame.
 */
public class MinewFrame {
    private FrameType frameType;
    /**
     * Index of the slot the frame occupies on the beacon; stays 0 unless set.
     */
    private int curSlot;
    /**
     * 1 when the slot advertises at the faster rate, VERSION2_5_X only.
     */
    private int broadcastRate;
    /**
     * Protected so subclasses such as LineBeaconModel set them directly in their own
     * updateConnectionValue.
     */
    protected int radiotxPower;
    protected int advtxPower;
    protected int advInterval;

    public FrameType getFrameType() {
        return frameType;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    public int getCurSlot() {
        return curSlot;
    }

    public void setCurSlot(int curSlot) {
        this.curSlot = curSlot;
    }

    public int getBroadcastRate() {
        return broadcastRate;
    }

    public void setBroadcastRate(int broadcastRate) {
        this.broadcastRate = broadcastRate;
    }

    public int getRadiotxPower() {
        return radiotxPower;
    }

    public void setRadiotxPower(int radiotxPower) {
        this.radiotxPower = radiotxPower;
    }

    public int getAdvtxPower() {
        return advtxPower;
    }

    public void setAdvtxPower(int advtxPower) {
        this.advtxPower = advtxPower;
    }

    public int getAdvInterval() {
        return advInterval;
    }

    public void setAdvInterval(int advInterval) {
        this.advInterval = advInterval;
    }

    /**
     * The slot data fields shown for editing, by name. Frames without any give an empty map.
     */
    public HashMap<String, String> getMap() {
        return new HashMap<>();
    }

    /**
     * Compares frame types only, so two frames of the same type with different data count as the
     * same; a null argument throws.
     */
    public boolean isaSameFrame(MinewFrame frame) {
        return frame.getFrameType() == frameType;
    }

    /**
     * A base frame has no data to validate, so a write of it always passes; subclasses with
     * editable data override this to check it.
     */
    public boolean checkWriteData() {
        return true;
    }

    /**
     * Reads a slot over a connection: values holds the radio tx power, the advertised tx power,
     * the interval and the slot data, in that order.
     */
    public void updateConnectionValue(byte[][] values) {
        // Each tx power is the first byte taken signed, so 0xFC gives -4; values[3], the slot
        // data, is not read here.
        radiotxPower = values[0][0];
        advtxPower = values[1][0];
        advInterval = Tools.toInt(values[2]);
    }

    /**
     * Reads an advertisement's service or manufacturer data, as upper-case hex.
     */
    public void updateValueWithData(String data) {
    }
}
