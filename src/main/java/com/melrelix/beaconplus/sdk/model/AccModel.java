/*
 * Plain holder for three accelerometer settings, stored as ints with a getter and setter each;
 * nothing here checks or converts a value, so any valid ranges must be kept by the code that fills
 * or reads it.
 */
package com.melrelix.beaconplus.sdk.model;

public class AccModel extends MTSensorModel {
    private int odr;
    private int wakeupThreshold;
    private int wakeupDuration;

    public int getOdr() {
        return odr;
    }

    public int getWakeupDuration() {
        return wakeupDuration;
    }

    public int getWakeupThreshold() {
        return wakeupThreshold;
    }

    public void setOdr(int odr) {
        this.odr = odr;
    }

    public void setWakeupDuration(int wakeupDuration) {
        this.wakeupDuration = wakeupDuration;
    }

    public void setWakeupThreshold(int wakeupThreshold) {
        this.wakeupThreshold = wakeupThreshold;
    }
}
