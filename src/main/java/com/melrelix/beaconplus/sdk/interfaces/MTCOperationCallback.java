/*
 * Check success before reading error, and null-check error even when success is false.
 */
package com.melrelix.beaconplus.sdk.interfaces;

import com.melrelix.beaconplus.sdk.exception.MTException;

/**
 * Result of a command: success, or failure with its exception (which may be null).
 */
public interface MTCOperationCallback {
    void onOperation(boolean success, MTException error);
}
