package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import java.util.Comparator;

/**
 * Orders temperature points by ascending date, earliest first, before padding.
 */
class TempDateSorterA implements Comparator<SensorTempModel> {
    TempDateSorterA(TempChartUpdater updater) {
    }

    @Override
    public int compare(SensorTempModel lhs, SensorTempModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
