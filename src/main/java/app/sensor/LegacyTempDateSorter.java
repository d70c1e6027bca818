/*
 * Date comparator for temperature readings on the legacy chart path.
 */
package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import java.util.Comparator;

/**
 * Orders temperature points by ascending date, earliest first, before the pads are made.
 * The same order is applied again after the two pads are appended.
 */
class LegacyTempDateSorter implements Comparator<SensorTempModel> {
    @Override
    public int compare(SensorTempModel lhs, SensorTempModel rhs) {
        // Negative when lhs is earlier: dates 100 and 160 give -60, so 100 sorts first.
        return lhs.getDate() - rhs.getDate();
    }
}
