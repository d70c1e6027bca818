package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorHTModel;

import java.util.Comparator;

/**
 * Orders humidity-temperature points by ascending date, earliest first, before padding.
 */
class HtDateSorterA implements Comparator<SensorHTModel> {
    HtDateSorterA(HtChartUpdater updater) {
    }

    @Override
    public int compare(SensorHTModel lhs, SensorHTModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
