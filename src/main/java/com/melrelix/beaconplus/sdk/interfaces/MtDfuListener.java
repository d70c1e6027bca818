/*
 * Stage, progress and failure arrive through separate callbacks, so an implementation tracks them
 * independently.
 */
package com.melrelix.beaconplus.sdk.interfaces;

import com.melrelix.beaconplus.sdk.enums.OTAState;
import com.melrelix.beaconplus.sdk.exception.MTException;

/**
 * Progress of a DFU firmware update.
 */
public interface MtDfuListener {
    void onError(MTException error);

    void onOTAStateChanged(OTAState state);

    void onProgressChanged(int progress);
}
