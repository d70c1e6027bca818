package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;

import java.util.Comparator;

/**
 * Same ascending date order, applied after the two pads are appended.
 */
class SixAxisDateSorterB implements Comparator<SensorSixAxisModel> {
    SixAxisDateSorterB(SixAxisChartUpdater updater) {
    }

    @Override
    public int compare(SensorSixAxisModel lhs, SensorSixAxisModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
