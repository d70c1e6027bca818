/*
 * Receives magnetometer history records one at a time: each is kept in allMagData for export, and
 * those under 24 hours older than the read's start also go to magPoints. A null result ends the
 * read, posts MagChartUpdater to the UI thread and dismisses the progress dialog.
 */
package app.sensor;

import android.util.Log;

import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.SensorMAGModel;

class MagHistoryCallback implements MTSensorOperateCallback<SensorMAGModel> {
    final SensorFragment fragment;
    final long startTime;

    MagHistoryCallback(SensorFragment fragment, long startTime) {
        this.fragment = fragment;
        this.startTime = startTime;
    }

    @Override
    public void onResult(SensorMAGModel lis) {
        if (lis != null) {
            int date = lis.getDate();
            SensorFragment.allMagData.add(lis);
            int currentTimeS = (int) (startTime / 1000);
            // The test is strict: a record exactly 86400 s old is dropped, and future-dated ones
            // are kept.
            if (currentTimeS - date < 24 * 60 * 60) {
                fragment.magPoints.add(lis);
            }
        } else {
            Log.e("SensorFragment", "showLIS " + fragment.magPoints.size() + " allLIS " + SensorFragment.allMagData.size());
            fragment.getActivity().runOnUiThread(new MagChartUpdater(this));
            fragment.progressDialog.dismiss();
        }
    }

}
