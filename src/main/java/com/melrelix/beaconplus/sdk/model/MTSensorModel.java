/*
 * Holds the success flag and the date formatting that every sensor record subclass uses in its
 * toString.
 */
package com.melrelix.beaconplus.sdk.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every sensor result. isSuccess tells a reply from a timeout.
 */
public class MTSensorModel {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * The time column of the CSV rows: a record's date, in seconds, as local time.
     */
    protected static String formatDate(int date) {
        // date * 1000L widens to long before multiplying, so large second counts don't overflow
        // int; a new formatter per call avoids sharing a SimpleDateFormat, which is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(date * 1000L));
    }
}
