/*
 * Adds humidity to the temperature record, reusing the inherited date and temperature fields.
 */
package com.melrelix.beaconplus.sdk.model;

/**
 * One temperature and humidity record.
 */
public class SensorHTModel extends SensorTempModel {
    private float humidity;

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    /**
     * The CSV row after "Num, ": temperature, humidity, time.
     */
    @Override
    public String toString() {
        // Temperature comes before humidity, e.g. 23.5, 41.0, then the time.
        return getTemperature() + ", " + humidity + ", " + formatDate(getDate()) + "\n";
    }
}
