/*
 * Plots the temperature and humidity history gathered by HtHistoryCallback on the first chart, on
 * the UI thread after the read ends. It sorts the points and pads them with copies of the first
 * and last readings, dated at the start and end of the 24-hour window. It then re-sorts,
 * configures and fills the chart, or shows a no-history toast when the window is empty.
 */
package app.sensor;

import android.widget.Toast;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.model.SensorHTModel;

import app.sensor.chart.SensorChartHelper;

import java.util.Collections;

class HtChartUpdater implements Runnable {
    final HtHistoryCallback callback;

    HtChartUpdater(HtHistoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.htPoints.size() > 0) {
            Collections.sort(callback.fragment.htPoints, new HtDateSorter());
            // Pad the series with points at both ends of the last 24 hours
            SensorHTModel sensorHTModel1 = new SensorHTModel();
            sensorHTModel1.setTemperature(callback.fragment.htPoints.get(0).getTemperature());
            // Both values of a pad come from the same reading, so each end keeps a matching
            // temperature and humidity pair.
            sensorHTModel1.setHumidity(callback.fragment.htPoints.get(0).getHumidity());
            sensorHTModel1.setDate((int) (callback.startTime / 1000) - 24 * 60 * 60);

            SensorHTModel sensorHTModel2 = new SensorHTModel();
            sensorHTModel2.setTemperature(callback.fragment.htPoints.get(callback.fragment.htPoints.size() - 1).getTemperature());
            sensorHTModel2.setHumidity(callback.fragment.htPoints.get(callback.fragment.htPoints.size() - 1).getHumidity());
            sensorHTModel2.setDate((int) (callback.startTime / 1000));
            callback.fragment.htPoints.add(sensorHTModel1);
            callback.fragment.htPoints.add(sensorHTModel2);
            // Re-sorting places the pads by HtDateSorter. They remain in htPoints until the next
            // read clears it.
            Collections.sort(callback.fragment.htPoints, new HtDateSorter());

            SensorChartHelper.configureTempHumidityChart(callback.fragment.getActivity(), callback.fragment.chart1, (int) (callback.startTime / 1000) - 24 * 60 * 60, (int) (callback.startTime / 1000), callback.fragment.htPoints);
            SensorChartHelper.loadTempHumidityData(callback.fragment.getActivity(), callback.fragment.chart1, callback.fragment.htPoints);
        } else {
            Toast.makeText(callback.fragment.context,
                    String.format(callback.fragment.getString(R.string.no_history), callback.fragment.getString(R.string.htsensor)), Toast.LENGTH_SHORT).show();
        }
        // For this sensor type the progress dialog is closed here, on the UI thread, and not in
        // the callback, so it closes after either the chart or the toast.
        callback.fragment.progressDialog.dismiss();
    }

}
