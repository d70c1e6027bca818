/*
 * Wraps an SDK failure as a checked exception whose long code is fixed at construction.
 */
package com.melrelix.beaconplus.sdk.exception;

/**
 * An SDK failure with its code: 62008 timeout, 62009 failed, 63000 to 63003 firmware update.
 */
public class MTException extends Exception {
    private final long code;

    public MTException(long code, String message) {
        super(message);
        this.code = code;
    }
}
