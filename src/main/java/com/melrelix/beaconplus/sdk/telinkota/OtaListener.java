/*
 * Callbacks for start, integer progress, finish, and failure carried as an MTException.
 */
package com.melrelix.beaconplus.sdk.telinkota;

import com.melrelix.beaconplus.sdk.exception.MTException;

public interface OtaListener {
    void onStart();
    void onProgress(int progress);
    void onFinish();
    void onError(MTException error);
}
