package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorMAGModel;

import java.util.Comparator;

/**
 * Orders magnetometer points by ascending date, earliest first, before padding.
 */
class MagDateSorterA implements Comparator<SensorMAGModel> {
    MagDateSorterA(MagChartUpdater updater) {
    }

    @Override
    public int compare(SensorMAGModel lhs, SensorMAGModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
