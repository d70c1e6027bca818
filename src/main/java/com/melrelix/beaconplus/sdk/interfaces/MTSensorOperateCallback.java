/*
 * Generic over the model type, so each sensor read hands back its own MTSensorModel subclass.
 */
package com.melrelix.beaconplus.sdk.interfaces;

import com.melrelix.beaconplus.sdk.model.MTSensorModel;

/**
 * Receives sensor results one at a time; a history read ends with null.
 */
public interface MTSensorOperateCallback<T extends MTSensorModel> {
    void onResult(T result);
}
