/*
 * Holds one status value, set from a byte that widens sign-extended to int, so 0xFF is stored as
 * -1.
 */
package com.melrelix.beaconplus.sdk.model;

/**
 * Whether the vibration sensor is on, as the beacon reported it.
 */
public class VibrationStatusModel extends MTSensorModel {
    private int vibrationStatus;

    public int getVibrationStatus() {
        return vibrationStatus;
    }

    public void setVibrationStatus(byte vibrationStatus) {
        this.vibrationStatus = vibrationStatus;
    }
}
