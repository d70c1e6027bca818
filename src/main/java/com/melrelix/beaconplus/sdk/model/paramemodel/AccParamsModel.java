/*
 * Carries the choices offered for accelerometer settings. These are a single pair of a string and
 * an integer for odr, and arrays of allowed wake-up threshold and duration values, each with its
 * own unit string. Setters store what they are given and getters return it unchanged.
 */
package com.melrelix.beaconplus.sdk.model.paramemodel;

import android.util.Pair;

import java.util.Arrays;

public class AccParamsModel {
    private Pair<String, Integer> odrValues;
    /**
     * Arrays are kept by reference, so changing an array after passing it to a setter, or after
     * reading it through a getter, changes what this model holds.
     */
    private int[] wakeupThresholdValues;
    private String wakeupThresholdValuesUnit;
    private int[] wakeupDurationValues;
    private String wakeupDurationValuesUnit;

    public Pair<String, Integer> getOdrValues() {
        return odrValues;
    }

    public int[] getWakeupDurationValues() {
        return wakeupDurationValues;
    }

    public String getWakeupDurationValuesUnit() {
        return wakeupDurationValuesUnit;
    }

    public int[] getWakeupThresholdValues() {
        return wakeupThresholdValues;
    }

    public String getWakeupThresholdValuesUnit() {
        return wakeupThresholdValuesUnit;
    }

    public void setOdrValues(Pair<String, Integer> odrValues) {
        this.odrValues = odrValues;
    }

    public void setWakeupDurationValues(int[] wakeupDurationValues) {
        this.wakeupDurationValues = wakeupDurationValues;
    }

    public void setWakeupDurationValuesUnit(String wakeupDurationValuesUnit) {
        this.wakeupDurationValuesUnit = wakeupDurationValuesUnit;
    }

    public void setWakeupThresholdValues(int[] wakeupThresholdValues) {
        this.wakeupThresholdValues = wakeupThresholdValues;
    }

    public void setWakeupThresholdValuesUnit(String wakeupThresholdValuesUnit) {
        this.wakeupThresholdValuesUnit = wakeupThresholdValuesUnit;
    }

    @Override
    public String toString() {
        // Arrays.toString prints array contents, for example [1, 2, 4], and prints null for an
        // unset array; the Pair is printed through its own toString.
        return "AccParamsModel{" +
                "odrValues=" + odrValues +
                ", wakeupThresholdValues=" + Arrays.toString(wakeupThresholdValues) +
                ", wakeupThresholdValuesUnit='" + wakeupThresholdValuesUnit + '\'' +
                ", wakeupDurationValues=" + Arrays.toString(wakeupDurationValues) +
                ", wakeupDurationValuesUnit='" + wakeupDurationValuesUnit + '\'' +
                '}';
    }
}
