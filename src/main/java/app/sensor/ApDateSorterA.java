package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorAPModel;

import java.util.Comparator;

/**
 * Orders pressure points by ascending date, earliest first, before padding.
 */
class ApDateSorterA implements Comparator<SensorAPModel> {
    ApDateSorterA(ApChartUpdater updater) {
    }

    @Override
    public int compare(SensorAPModel lhs, SensorAPModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
