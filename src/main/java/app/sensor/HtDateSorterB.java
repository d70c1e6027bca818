package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorHTModel;

import java.util.Comparator;

/**
 * Same ascending date order, applied after the two pads are appended.
 */
class HtDateSorterB implements Comparator<SensorHTModel> {
    HtDateSorterB(HtChartUpdater updater) {
    }

    @Override
    public int compare(SensorHTModel lhs, SensorHTModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
