/*
 * Thin wrappers over android.util.Log at error and info levels; the one-argument forms always use
 * the fixed tag below.
 */
package com.melrelix.beaconplus.sdk.Utils;

import android.util.Log;

/**
 * Log helpers; messages without a tag go under the SDK's own tag.
 */
public class LogUtils {
    private static final String TAG = "BeaconSdk";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
