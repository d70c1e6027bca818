package com.melrelix.beaconplus.sdk.interfaces;

/**
 * Receives sensor results one at a time; a history read ends with null.
 */
public interface MTSensorOperateCallback<T> {
    void onResult(T result);
}
