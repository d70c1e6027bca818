/*
 * Gives each connection step a fixed integer through getValue; the two failure states are
 * negative, so they never fall in the 1 to 12 progress range.
 */
package com.melrelix.beaconplus.sdk.enums;

/**
 * Steps of a connection in the order ConnectService reports them. The value of a step is its
 * place in that order, so COMPLETED is 12 and value * 100 / 12 is the percentage done.
 */
public enum ConnectionStatus {
    CONNECTING(1),
    CONNECTED(2),
    READINGINFO(3),
    DEVICEVALIDATING(4),
    PASSWORDVALIDATING(5),
    SYNCHRONIZINGTIME(6),
    READINGCONNECTABLE(7),
    READINGFEATURE(8),
    READINGFRAMES(9),
    READINGTRIGGERS(10),
    READINGSENSORS(11),
    COMPLETED(12),
    /**
     * In int arithmetic -1 * 100 / 12 gives -8, so check for the two failure values before showing
     * progress.
     */
    CONNECTFAILED(-1),
    DISCONNECTED(-2);

    private int v;

    ConnectionStatus(int v) {
        this.v = v;
    }

    public int getValue() {
        return v;
    }
}
