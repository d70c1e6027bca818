/*
 * Stores an alarm window as preformatted strings and a raw switch byte, turning hour and minute
 * ints into zero-padded text when set.
 */
package com.melrelix.beaconplus.sdk.model;

import java.util.Locale;

/**
 * One alarm time window (interval 1, 2 or 3) with its switch. Times read as "HH:mm".
 */
public class SensorTimeModel extends MTSensorModel {
    private String startTime;
    private String endTime;
    private byte timeSwitch;
    private int timeInterval;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(int hour, int minute) {
        // Locale.US keeps ASCII digits, so 9 and 5 give "09:05"; values are not range-checked, so
        // 25 and 70 give "25:70".
        startTime = String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(int hour, int minute) {
        endTime = String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public boolean getTimeSwitch() {
        // Only the byte 1 reads as on; 0, 2 or any other value reads as off.
        return timeSwitch == 1;
    }

    public void setTimeSwitch(byte timeSwitch) {
        this.timeSwitch = timeSwitch;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
}
