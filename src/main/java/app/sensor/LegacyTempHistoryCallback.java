/*
 * Gathers temperature history for devices whose version is not VERSION2_NEW, where the fragment
 * reads through readSensorHistory. Every record goes into allTempData, and only those under 24
 * hours older than the read's start go into tempPoints. A null result ends the read: it posts
 * LegacyTempChartUpdater to the UI thread and closes the dialog.
 */
package app.sensor;

import android.util.Log;

import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.SensorTempModel;

class LegacyTempHistoryCallback implements MTSensorOperateCallback<SensorTempModel> {
    final SensorFragment fragment;
    final long startTime;

    LegacyTempHistoryCallback(SensorFragment fragment, long startTime) {
        this.fragment = fragment;
        this.startTime = startTime;
    }

    @Override
    public void onResult(SensorTempModel temp) {
        if (temp != null) {
            int date = temp.getDate();
            SensorFragment.allTempData.add(temp);
            int currentTimeS = (int) (startTime / 1000);
            // A reading dated exactly 86400 s before the start is excluded because the comparison
            // is strict.
            if (currentTimeS - date < 24 * 60 * 60) {
                fragment.tempPoints.add(temp);
            }
        } else {
            Log.e("SensorFragment", "showTemp " + fragment.tempPoints.size() + " allTemp " + SensorFragment.allTempData.size());
            fragment.getActivity().runOnUiThread(new LegacyTempChartUpdater(this));
            fragment.progressDialog.dismiss();
        }
    }

}
