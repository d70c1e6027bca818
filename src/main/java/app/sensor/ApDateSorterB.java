package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorAPModel;

import java.util.Comparator;

/**
 * Same ascending date order, applied after the two pads are appended.
 */
class ApDateSorterB implements Comparator<SensorAPModel> {
    ApDateSorterB(ApChartUpdater updater) {
    }

    @Override
    public int compare(SensorAPModel lhs, SensorAPModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
