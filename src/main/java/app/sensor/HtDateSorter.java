/*
 * Date comparator for humidity-temperature readings.
 */
package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorHTModel;

import java.util.Comparator;

/**
 * Orders humidity-temperature points by ascending date, earliest first, before padding.
 * The same order is applied again after the two pads are appended.
 */
class HtDateSorter implements Comparator<SensorHTModel> {
    @Override
    public int compare(SensorHTModel lhs, SensorHTModel rhs) {
        // Negative when lhs is earlier: dates 100 and 160 give -60, so 100 sorts first.
        return lhs.getDate() - rhs.getDate();
    }
}
