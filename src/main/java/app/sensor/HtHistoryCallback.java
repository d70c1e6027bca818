/*
 * Collects temperature-and-humidity history: each non-null record is added to allHtData for
 * export, and those less than 24 hours older than startTime are also added to htPoints. The
 * closing null posts HtChartUpdater to the UI thread, and that updater dismisses the dialog.
 */
package app.sensor;

import android.util.Log;

import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.SensorHTModel;

class HtHistoryCallback implements MTSensorOperateCallback<SensorHTModel> {
    final SensorFragment fragment;
    final long startTime;

    HtHistoryCallback(SensorFragment fragment, long startTime) {
        this.fragment = fragment;
        this.startTime = startTime;
    }

    @Override
    public void onResult(SensorHTModel ht) {
        if (ht != null) {
            int date = ht.getDate();
            SensorFragment.allHtData.add(ht);
            int currentTimeS = (int) (startTime / 1000);
            // A reading exactly 86400 s older than the start fails this strict test; readings
            // dated after the start pass.
            if (currentTimeS - date < 24 * 60 * 60) {
                fragment.htPoints.add(ht);
            }
        } else {
            Log.e("SensorFragment", "showHT " + fragment.htPoints.size() + " allHT " + SensorFragment.allHtData.size());
            fragment.getActivity().runOnUiThread(new HtChartUpdater(this));
        }
    }

}
