/*
 * Pairs a frame handler with a connection handler, each created along with the peripheral.
 */
package com.melrelix.beaconplus.sdk;

/**
 * A scanned beacon: what it advertises, and the connection to it.
 */
public class MTPeripheral {
    public MTFrameHandler mMTFrameHandler = new MTFrameHandler();
    public MTConnectionHandler mMTConnectionHandler = new MTConnectionHandler();
}
