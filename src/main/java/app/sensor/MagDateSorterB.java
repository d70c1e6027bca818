package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorMAGModel;

import java.util.Comparator;

/**
 * Same ascending date order, applied after the two pads are appended.
 */
class MagDateSorterB implements Comparator<SensorMAGModel> {
    MagDateSorterB(MagChartUpdater updater) {
    }

    @Override
    public int compare(SensorMAGModel lhs, SensorMAGModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
