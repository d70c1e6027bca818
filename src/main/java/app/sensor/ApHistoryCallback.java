/*
 * Receives pressure history one record per call from the sensor handler. Every record goes into
 * the static allApData list, which the CSV export uses, and only readings less than 24 hours older
 * than the read's start also go into the fragment's apPoints for the chart. A null result ends the
 * read: it posts ApChartUpdater to the UI thread and dismisses the progress dialog.
 */
package app.sensor;

import android.util.Log;

import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.SensorAPModel;

class ApHistoryCallback implements MTSensorOperateCallback<SensorAPModel> {
    final SensorFragment fragment;
    final long startTime;

    ApHistoryCallback(SensorFragment fragment, long startTime) {
        this.fragment = fragment;
        this.startTime = startTime;
    }

    @Override
    public void onResult(SensorAPModel model) {
        if (model != null) {
            int date = model.getDate();
            SensorFragment.allApData.add(model);
            int currentTimeS = (int) (startTime / 1000);
            // The test is strict, so a reading exactly 86400 s old is left out, while readings
            // dated after the start pass.
            if (currentTimeS - date < 24 * 60 * 60) {
                fragment.apPoints.add(model);
            }
        } else {
            Log.e("SensorFragment", "showDPS " + fragment.apPoints.size() + " allDPS " + SensorFragment.allApData.size());
            fragment.getActivity().runOnUiThread(new ApChartUpdater(this));
            fragment.progressDialog.dismiss();
        }
    }

}
