/*
 * Implementations do the encryption; callers pass unencrypted bytes.
 */
package com.melrelix.beaconplus.sdk.interfaces;

/**
 * Takes a plain command and sends it encrypted.
 */
public interface MTWriteOperateCallback {
    void onWrite(byte[] data);
}
