/*
 * Single-method callback, so a lambda can implement it.
 */
package com.melrelix.beaconplus.sdk.interfaces;

/**
 * Hands the password that the user typed back to the connection.
 */
public interface GetPasswordListener {
    void getPassword(String password);
}
