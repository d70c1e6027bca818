/*
 * Draws the pressure history collected by ApHistoryCallback on the fragment's first chart, and
 * runs on the UI thread once the read has ended. It sorts the in-window points and appends two
 * padding points that repeat the first and last pressures at the window's start and end. It then
 * sorts again, configures the chart for that 24-hour span and loads the data, or shows a
 * no-history toast when no reading fell in the window.
 */
package app.sensor;

import android.widget.Toast;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.model.SensorAPModel;

import app.sensor.chart.SensorChartHelper;

import java.util.Collections;

class ApChartUpdater implements Runnable {
    final ApHistoryCallback callback;

    ApChartUpdater(ApHistoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.apPoints.size() > 0) {
            Collections.sort(callback.fragment.apPoints, new ApDateSorter());
            // Pad the series with points at both ends of the last 24 hours
            SensorAPModel sensorAPModel1 = new SensorAPModel();
            sensorAPModel1.setPressure(callback.fragment.apPoints.get(0).getPressure());
            // The window starts 86400 s before the read began. For startTime 200,000,000 ms that
            // is 200,000 − 86,400 = 113,600 s.
            sensorAPModel1.setDate((int) (callback.startTime / 1000) - 24 * 60 * 60);

            SensorAPModel sensorAPModel2 = new SensorAPModel();
            sensorAPModel2.setPressure(callback.fragment.apPoints.get(callback.fragment.apPoints.size() - 1).getPressure());
            sensorAPModel2.setDate((int) (callback.startTime / 1000));
            callback.fragment.apPoints.add(sensorAPModel1);
            callback.fragment.apPoints.add(sensorAPModel2);
            // The second sort puts the two appended pads in place by ApDateSorter. They stay in
            // apPoints until the next read clears the list.
            Collections.sort(callback.fragment.apPoints, new ApDateSorter());

            SensorChartHelper.configurePressureChart(callback.fragment.getActivity(), callback.fragment.chart1, (int) (callback.startTime / 1000) - 24 * 60 * 60, (int) (callback.startTime / 1000), callback.fragment.apPoints);
            SensorChartHelper.loadPressureData(callback.fragment.getActivity(), callback.fragment.chart1, callback.fragment.apPoints);
        } else {
            // This branch leaves the chart as it was.
            Toast.makeText(callback.fragment.context,
                    String.format(callback.fragment.getString(R.string.no_history), callback.fragment.getString(R.string.atmo_pressure)), Toast.LENGTH_SHORT).show();
        }
    }

}
