/*
 * Implementations receive each step in turn and failures separately through onError; the second
 * argument is null except at PASSWORDVALIDATING, so check it before use.
 */
package com.melrelix.beaconplus.sdk.interfaces;

import com.melrelix.beaconplus.sdk.enums.ConnectionStatus;
import com.melrelix.beaconplus.sdk.exception.MTException;

/**
 * Follows a connection step by step. At PASSWORDVALIDATING the listener answers through
 * getPasswordListener; at other steps it is null.
 */
public interface ConnectionStatueListener {
    void onUpdateConnectionStatus(ConnectionStatus status, GetPasswordListener getPasswordListener);

    void onError(MTException exception);
}
