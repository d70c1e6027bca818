/*
 * Date comparator for pressure readings.
 */
package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorAPModel;

import java.util.Comparator;

/**
 * Orders pressure points by ascending date, earliest first, before padding.
 * The same order is applied again after the two pads are appended.
 */
class ApDateSorter implements Comparator<SensorAPModel> {
    @Override
    public int compare(SensorAPModel lhs, SensorAPModel rhs) {
        // Negative when lhs is earlier: dates 100 and 160 give -60, so 100 sorts first.
        return lhs.getDate() - rhs.getDate();
    }
}
