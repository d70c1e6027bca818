/*
 * Collects six-axis history records: each non-null record is kept in allSixAxisData for export,
 * and those under 24 hours older than the read's start also go into sixAxisPoints. A null result
 * ends the read: it posts SixAxisChartUpdater to the UI thread and dismisses the progress dialog.
 */
package app.sensor;

import android.util.Log;

import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;

class SixAxisHistoryCallback implements MTSensorOperateCallback<SensorSixAxisModel> {
    final SensorFragment fragment;
    final long startTime;

    SixAxisHistoryCallback(SensorFragment fragment, long startTime) {
        this.fragment = fragment;
        this.startTime = startTime;
    }

    @Override
    public void onResult(SensorSixAxisModel sixAxis) {
        if (sixAxis != null) {
            int date = sixAxis.getDate();
            SensorFragment.allSixAxisData.add(sixAxis);
            int currentTimeS = (int) (startTime / 1000);
            // The strict test drops a record exactly 86400 s old and keeps future-dated ones.
            if (currentTimeS - date < 24 * 60 * 60) {
                fragment.sixAxisPoints.add(sixAxis);
            }
        } else {
            Log.e("SensorFragment", "showLSM " + fragment.sixAxisPoints.size() + " allLSM " + SensorFragment.allSixAxisData.size());
            fragment.getActivity().runOnUiThread(new SixAxisChartUpdater(this));
            fragment.progressDialog.dismiss();
        }
    }

}
