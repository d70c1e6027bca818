/*
 * Stages passed to MtDfuListener.onOTAStateChanged as a firmware update proceeds.
 */
package com.melrelix.beaconplus.sdk.enums;

public enum OTAState {
    OTAStateEnablingDfuMode,
    OTAStateStarting,
    OTAStateUploading,
    OTAStateValidating,
    OTAStateDisconnecting,
    OTAStateCompleted,
    OTAStateAborted,
    OTAStateReConnecting
}
