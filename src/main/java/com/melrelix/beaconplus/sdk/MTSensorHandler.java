/*
 * Turns each sensor request into one 16-byte command block through Tools.getWriteData and hands it
 * to the write callback given at construction. Every request first stores its callback and raises
 * the operate flag, so whatever handles the replies can find whom to notify. A new request
 * replaces the stored callback, so only the latest one is reachable.
 */
package com.melrelix.beaconplus.sdk;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.interfaces.MTWriteOperateCallback;

/**
 * Sends the sensor commands of a connection. Each command keeps its callback, which the replies
 * in MTConnectionHandler reach; a history read ends with a null result.
 */
public class MTSensorHandler {
    private MTWriteOperateCallback writeOperateCallback;
    private MTSensorOperateCallback onSensorOperateCallback;
    /**
     * True from a command until its last reply.
     */
    private boolean operate;

    public MTSensorHandler(MTWriteOperateCallback writeOperateCallback) {
        this.writeOperateCallback = writeOperateCallback;
    }

    public MTSensorOperateCallback getOnSensorOperateCallback() {
        return onSensorOperateCallback;
    }

    /**
     * Nothing in this class clears the flag; it stays true until this is called with false.
     */
    public void setOperate(boolean operate) {
        this.operate = operate;
    }

    public void readPIRData(byte[] data, MTSensorOperateCallback callback) {
        send((byte) 0x22, data, callback);
    }

    public void savePIRData(byte[] data, MTSensorOperateCallback callback) {
        send((byte) 0x21, data, callback);
    }

    /**
     * Temperature and humidity records, or temperature records of beacons before VERSION2_NEW,
     * up to the given time in seconds.
     */
    public void readSensorHistory(byte[] time, MTSensorOperateCallback callback) {
        send((byte) 0x0c, time, callback);
    }

    public void readTempSensorHistory(byte[] time, MTSensorOperateCallback callback) {
        send((byte) 0x33, time, callback);
    }

    /**
     * Six-axis records: acceleration and angular rate.
     */
    public void readLSMHistory(byte[] time, MTSensorOperateCallback callback) {
        send((byte) 0x2a, time, callback);
    }

    /**
     * Magnetometer records.
     */
    public void readLISHistory(byte[] time, MTSensorOperateCallback callback) {
        send((byte) 0x2d, time, callback);
    }

    /**
     * Air pressure records.
     */
    public void readDPSHistory(byte[] time, MTSensorOperateCallback callback) {
        send((byte) 0x30, time, callback);
    }

    /**
     * The callback and flag are set before the write so they are in place when a reply comes back.
     * Data longer than 13 bytes does not fit after the three header bytes and makes getWriteData
     * throw.
     */
    private void send(byte cmd, byte[] data, MTSensorOperateCallback callback) {
        onSensorOperateCallback = callback;
        operate = true;
        writeOperateCallback.onWrite(Tools.getWriteData(cmd, data));
    }
}
