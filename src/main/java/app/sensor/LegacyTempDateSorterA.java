package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import java.util.Comparator;

/**
 * Orders temperature points by ascending date, earliest first, before the pads are made.
 */
class LegacyTempDateSorterA implements Comparator<SensorTempModel> {
    LegacyTempDateSorterA(LegacyTempChartUpdater updater) {
    }

    @Override
    public int compare(SensorTempModel lhs, SensorTempModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
