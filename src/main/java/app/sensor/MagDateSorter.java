/*
 * Date comparator for magnetometer readings.
 */
package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorMAGModel;

import java.util.Comparator;

/**
 * Orders magnetometer points by ascending date, earliest first, before padding.
 * The same order is applied again after the two pads are appended.
 */
class MagDateSorter implements Comparator<SensorMAGModel> {
    @Override
    public int compare(SensorMAGModel lhs, SensorMAGModel rhs) {
        // Negative when lhs is earlier: dates 100 and 160 give -60, so 100 sorts first.
        return lhs.getDate() - rhs.getDate();
    }
}
