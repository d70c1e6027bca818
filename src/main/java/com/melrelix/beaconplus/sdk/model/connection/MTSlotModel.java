package com.melrelix.beaconplus.sdk.model.connection;

import com.melrelix.beaconplus.sdk.frames.MinewFrame;

/**
 * Settings of a slot that the slot handler writes with commands rather than as slot data.
 */
public class MTSlotModel extends MinewFrame {
}
