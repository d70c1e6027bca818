/*
 * Plots the magnetometer history gathered by MagHistoryCallback on the first chart, on the UI
 * thread after the read ends. It sorts the readings and adds two padding points whose X, Y and Z
 * values copy the first and last readings, dated at the start and end of the 24-hour window. It
 * then re-sorts, configures the chart for that span and loads the three axes, or toasts that there
 * is no history.
 */
package app.sensor;

import android.widget.Toast;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.model.SensorMAGModel;

import app.sensor.chart.SensorChartHelper;

import java.util.Collections;

class MagChartUpdater implements Runnable {
    final MagHistoryCallback callback;

    MagChartUpdater(MagHistoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.magPoints.size() > 0) {
            Collections.sort(callback.fragment.magPoints, new MagDateSorter());
            // Pad the series with points at both ends of the last 24 hours
            SensorMAGModel magModel1 = new SensorMAGModel();
            magModel1.setXAxis(callback.fragment.magPoints.get(0).getXAxis());
            magModel1.setYAxis(callback.fragment.magPoints.get(0).getYAxis());
            magModel1.setZAxis(callback.fragment.magPoints.get(0).getZAxis());
            // Start pad date: the read's start in seconds minus 86400. For startTime 300,000,000
            // ms the window is 213,600 to 300,000 s.
            magModel1.setDate((int) (callback.startTime / 1000) - 24 * 60 * 60);

            SensorMAGModel magModel2 = new SensorMAGModel();
            magModel2.setXAxis(callback.fragment.magPoints.get(callback.fragment.magPoints.size() - 1).getXAxis());
            magModel2.setYAxis(callback.fragment.magPoints.get(callback.fragment.magPoints.size() - 1).getYAxis());
            magModel2.setZAxis(callback.fragment.magPoints.get(callback.fragment.magPoints.size() - 1).getZAxis());
            magModel2.setDate((int) (callback.startTime / 1000));
            callback.fragment.magPoints.add(magModel1);
            callback.fragment.magPoints.add(magModel2);
            // The second sort moves the pads into place by MagDateSorter. magPoints keeps them
            // until the next read clears it.
            Collections.sort(callback.fragment.magPoints, new MagDateSorter());

            SensorChartHelper.configureMagChart(callback.fragment.getActivity(), callback.fragment.chart1, (int) (callback.startTime / 1000) - 24 * 60 * 60, (int) (callback.startTime / 1000), callback.fragment.magPoints);
            SensorChartHelper.loadMagData(callback.fragment.getActivity(), callback.fragment.chart1, callback.fragment.magPoints);

        } else {
            // With no reading in the window the chart is left untouched.
            Toast.makeText(callback.fragment.context, String.format(callback.fragment.getString(R.string.no_history), callback.fragment.getString(R.string.magnetometer)), Toast.LENGTH_SHORT).show();
        }
    }

}
