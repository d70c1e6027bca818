/*
 * Two separate paths: incoming decrypted data, and a true or false write result.
 */
package com.melrelix.beaconplus.sdk.interfaces;

/**
 * Receives the decrypted replies of a connection and the outcome of a command write.
 */
public interface MtConnectionHandlerListener {
    void onReceiveData(byte[] data);

    void onWriteData(boolean isSuccess);
}
