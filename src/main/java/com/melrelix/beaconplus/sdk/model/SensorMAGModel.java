/*
 * Holds one three-axis magnetometer reading and its date in seconds; each field is a plain value
 * set on its own.
 */
package com.melrelix.beaconplus.sdk.model;

/**
 * One magnetometer record.
 */
public class SensorMAGModel extends MTSensorModel {
    private int date;
    private double xAxis;
    private double yAxis;
    private double zAxis;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public double getXAxis() {
        return xAxis;
    }

    public void setXAxis(double xAxis) {
        this.xAxis = xAxis;
    }

    public double getYAxis() {
        return yAxis;
    }

    public void setYAxis(double yAxis) {
        this.yAxis = yAxis;
    }

    public double getZAxis() {
        return zAxis;
    }

    public void setZAxis(double zAxis) {
        this.zAxis = zAxis;
    }

    /**
     * The CSV row after "Num, ": x, y, z, time.
     */
    @Override
    public String toString() {
        // Axes print in x, y, z order as doubles: a reading of 1, -2, 0.5 at date 0 gives 1.0,
        // -2.0, 0.5, then the epoch in local time and a newline.
        return xAxis + ", " + yAxis + ", " + zAxis + ", " + formatDate(date) + "\n";
    }
}
