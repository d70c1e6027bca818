/*
 * Draws the temperature history gathered by TempHistoryCallback, the VERSION2_NEW read path, on
 * the first chart once the read ends. It sorts the points, appends copies of the first and last
 * temperatures dated at the window's start and end, and re-sorts so they fall in place. It then
 * sets the 24-hour range and loads the data, or toasts that there is no history.
 */
package app.sensor;

import android.widget.Toast;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import app.sensor.chart.SensorChartHelper;

import java.util.Collections;

class TempChartUpdater implements Runnable {
    final TempHistoryCallback callback;

    TempChartUpdater(TempHistoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.tempPoints.size() > 0) {
            Collections.sort(callback.fragment.tempPoints, new TempDateSorter());
            // Pad the series with points at both ends of the last 24 hours
            SensorTempModel tempModel1 = new SensorTempModel();
            tempModel1.setTemperature(callback.fragment.tempPoints.get(0).getTemperature());
            // Window start is the read's start in seconds minus 86400. For startTime 600,000,000
            // ms that is 513,600 s.
            tempModel1.setDate((int) (callback.startTime / 1000) - 24 * 60 * 60);

            SensorTempModel tempModel2 = new SensorTempModel();
            tempModel2.setTemperature(callback.fragment.tempPoints.get(callback.fragment.tempPoints.size() - 1).getTemperature());
            tempModel2.setDate((int) (callback.startTime / 1000));
            callback.fragment.tempPoints.add(tempModel1);
            callback.fragment.tempPoints.add(tempModel2);
            // The pads remain in tempPoints until the next read clears the list.
            Collections.sort(callback.fragment.tempPoints, new TempDateSorter());
            SensorChartHelper.configureTempChart(callback.fragment.getActivity(), callback.fragment.chart1, (int) (callback.startTime / 1000) - 24 * 60 * 60, (int) (callback.startTime / 1000), callback.fragment.tempPoints);
            SensorChartHelper.loadTempData(callback.fragment.getActivity(), callback.fragment.chart1, callback.fragment.tempPoints);
        } else {
            Toast.makeText(callback.fragment.context, String.format(callback.fragment.getString(R.string.no_history),
                    callback.fragment.getString(R.string.t_sensor)), Toast.LENGTH_SHORT).show();
        }
    }

}
