/*
 * Date comparator for six-axis readings.
 */
package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;

import java.util.Comparator;

/**
 * Orders six-axis points by ascending date, earliest first, before padding.
 * The same order is applied again after the two pads are appended.
 */
class SixAxisDateSorter implements Comparator<SensorSixAxisModel> {
    @Override
    public int compare(SensorSixAxisModel lhs, SensorSixAxisModel rhs) {
        // Negative when lhs is earlier: dates 100 and 160 give -60, so 100 sorts first.
        return lhs.getDate() - rhs.getDate();
    }
}
