package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;

import java.util.Comparator;

/**
 * Orders six-axis points by ascending date, earliest first, before padding.
 */
class SixAxisDateSorterA implements Comparator<SensorSixAxisModel> {
    SixAxisDateSorterA(SixAxisChartUpdater updater) {
    }

    @Override
    public int compare(SensorSixAxisModel lhs, SensorSixAxisModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
