/*
 * Holds a six-axis reading as two groups of three doubles plus a date in seconds; a record fills
 * one group and leaves the other at its default.
 */
package com.melrelix.beaconplus.sdk.model;

/**
 * One six-axis record: acceleration (A) or angular rate (D). The other three axes stay 0.
 */
public class SensorSixAxisModel extends MTSensorModel {
    /**
     * Seconds, which formatDate multiplies by 1000 as a long.
     */
    private int date;
    private double a_XAxis;
    private double a_YAxis;
    private double a_ZAxis;
    private double d_XAxis;
    private double d_YAxis;
    private double d_ZAxis;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public double getA_XAxis() {
        return a_XAxis;
    }

    public void setA_XAxis(double a_XAxis) {
        this.a_XAxis = a_XAxis;
    }

    public double getA_YAxis() {
        return a_YAxis;
    }

    public void setA_YAxis(double a_YAxis) {
        this.a_YAxis = a_YAxis;
    }

    public double getA_ZAxis() {
        return a_ZAxis;
    }

    public void setA_ZAxis(double a_ZAxis) {
        this.a_ZAxis = a_ZAxis;
    }

    public double getD_XAxis() {
        return d_XAxis;
    }

    public void setD_XAxis(double d_XAxis) {
        this.d_XAxis = d_XAxis;
    }

    public double getD_YAxis() {
        return d_YAxis;
    }

    public void setD_YAxis(double d_YAxis) {
        this.d_YAxis = d_YAxis;
    }

    public double getD_ZAxis() {
        return d_ZAxis;
    }

    public void setD_ZAxis(double d_ZAxis) {
        this.d_ZAxis = d_ZAxis;
    }

    /**
     * The CSV row after "Num, ": aX, aY, aZ, dX, dY, dZ, time.
     */
    @Override
    public String toString() {
        // Always seven columns whichever group is set, so every CSV row has the same width: an
        // acceleration record of 0.1, 0.2, 9.8 prints 0.1, 0.2, 9.8, 0.0, 0.0, 0.0, then the time.
        return a_XAxis + ", " + a_YAxis + ", " + a_ZAxis + ", " + d_XAxis + ", " + d_YAxis + ", " + d_ZAxis + ", "
                + formatDate(date) + "\n";
    }
}
