/*
 * Reports only whether an OTA write succeeded, with no error detail.
 */
package com.melrelix.beaconplus.sdk.interfaces;

public interface WriteOTAListener {
    void onWriteOTA(boolean result);
}
