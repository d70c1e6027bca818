/*
 * Supplies the DFU library's service, returning null from its one override so no notification
 * target activity is set.
 */
package com.melrelix.beaconplus.sdk.services;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The service that Nordic's DFU library runs a firmware update in. MTOTAManager starts it with
 * notifications off, so no activity is opened from one.
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
