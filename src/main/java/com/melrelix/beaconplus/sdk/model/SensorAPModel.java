/*
 * Holds one pressure reading with its date in seconds and renders it as a CSV row.
 */
package com.melrelix.beaconplus.sdk.model;

/**
 * One air pressure record.
 */
public class SensorAPModel extends MTSensorModel {
    private int date;
    private double pressure;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    /**
     * The CSV row after "Num, ": pressure, time.
     */
    @Override
    public String toString() {
        // Ends with a newline, so rows join directly; the pressure prints in Java's double form,
        // e.g. 1013.25 or 1013.0.
        return pressure + ", " + formatDate(date) + "\n";
    }
}
