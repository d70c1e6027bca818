package app.sensor;

import com.melrelix.beaconplus.sdk.model.SensorMAGModel;

import java.util.Comparator;

/**
 * Orders magnetometer points by ascending date, earliest first, before padding.
 * Same ascending date order, applied after the two pads are appended.
 */
class MagDateSorter implements Comparator<SensorMAGModel> {
    @Override
    public int compare(SensorMAGModel lhs, SensorMAGModel rhs) {
        return lhs.getDate() - rhs.getDate();
    }
}
