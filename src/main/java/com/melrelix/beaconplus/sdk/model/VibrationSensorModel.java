/*
 * Holds one sensitivity value; the setter takes a byte and widens it sign-extended, so 0x80 is
 * stored as -128.
 */
package com.melrelix.beaconplus.sdk.model;

/**
 * The vibration sensitivity the beacon reported.
 */
public class VibrationSensorModel extends MTSensorModel {
    private int vibrationState;

    public int getVibrationState() {
        return vibrationState;
    }

    public void setVibrationState(byte vibrationState) {
        this.vibrationState = vibrationState;
    }
}
