package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import java.util.Comparator;

/**
 * Same ascending date order, applied after the two pads are appended.
 */
class TempDateSorterB implements Comparator<SensorTempModel> {
    TempDateSorterB(TempChartUpdater updater) {
    }

    @Override
    public int compare(SensorTempModel lhs, SensorTempModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
