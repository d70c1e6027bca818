/*
 * Plots six-axis history on both charts, on the UI thread, once SixAxisHistoryCallback reports the
 * end of a read. It sorts the in-window readings and adds padding points at the start and end of
 * the 24-hour window. The end pad copies all six values of the last reading. The start pad copies
 * the A values of the first reading and the D values as set by dIndex. After re-sorting, the two
 * charts are configured for that span and loaded together, or a no-history toast appears when the
 * window is empty.
 */
package app.sensor;

import android.widget.Toast;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;

import app.sensor.chart.SensorChartHelper;

import java.util.Collections;

class SixAxisChartUpdater implements Runnable {
    final SixAxisHistoryCallback callback;

    SixAxisChartUpdater(SixAxisHistoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The list is non-empty here, so dIndex below is never negative.
        if (callback.fragment.sixAxisPoints.size() > 0) {
            Collections.sort(callback.fragment.sixAxisPoints, new SixAxisDateSorter());
            // Pad the series with points at both ends of the last 24 hours
            // The start pad takes its D values from the second reading, or from the only one when
            // a single reading falls in the window.
            int dIndex = Math.min(1, callback.fragment.sixAxisPoints.size() - 1);
            SensorSixAxisModel sixAxisModel1 = new SensorSixAxisModel();
            sixAxisModel1.setA_XAxis(callback.fragment.sixAxisPoints.get(0).getA_XAxis());
            sixAxisModel1.setA_YAxis(callback.fragment.sixAxisPoints.get(0).getA_YAxis());
            sixAxisModel1.setA_ZAxis(callback.fragment.sixAxisPoints.get(0).getA_ZAxis());
            sixAxisModel1.setD_XAxis(callback.fragment.sixAxisPoints.get(dIndex).getD_XAxis());
            sixAxisModel1.setD_YAxis(callback.fragment.sixAxisPoints.get(dIndex).getD_YAxis());
            sixAxisModel1.setD_ZAxis(callback.fragment.sixAxisPoints.get(dIndex).getD_ZAxis());
            // Start pad: the read's start in seconds minus 86400. For startTime 400,000,000 ms
            // that is 313,600 s.
            sixAxisModel1.setDate((int) (callback.startTime / 1000) - 24 * 60 * 60);

            SensorSixAxisModel sixAxisModel2 = new SensorSixAxisModel();
            sixAxisModel2.setA_XAxis(callback.fragment.sixAxisPoints.get(callback.fragment.sixAxisPoints.size() - 1).getA_XAxis());
            sixAxisModel2.setA_YAxis(callback.fragment.sixAxisPoints.get(callback.fragment.sixAxisPoints.size() - 1).getA_YAxis());
            sixAxisModel2.setA_ZAxis(callback.fragment.sixAxisPoints.get(callback.fragment.sixAxisPoints.size() - 1).getA_ZAxis());
            sixAxisModel2.setD_XAxis(callback.fragment.sixAxisPoints.get(callback.fragment.sixAxisPoints.size() - 1).getD_XAxis());
            sixAxisModel2.setD_YAxis(callback.fragment.sixAxisPoints.get(callback.fragment.sixAxisPoints.size() - 1).getD_YAxis());
            sixAxisModel2.setD_ZAxis(callback.fragment.sixAxisPoints.get(callback.fragment.sixAxisPoints.size() - 1).getD_ZAxis());
            sixAxisModel2.setDate((int) (callback.startTime / 1000));
            callback.fragment.sixAxisPoints.add(sixAxisModel1);
            callback.fragment.sixAxisPoints.add(sixAxisModel2);
            // Sorting again moves the pads into place by SixAxisDateSorter. They stay in
            // sixAxisPoints until the next read clears it.
            Collections.sort(callback.fragment.sixAxisPoints, new SixAxisDateSorter());
            // Both charts receive the same window and point list, so their time axes match.
            SensorChartHelper.configureSixAxisCharts(callback.fragment.getActivity(), callback.fragment.chart1, callback.fragment.chart2,
                    (int) (callback.startTime / 1000) - 24 * 60 * 60, (int) (callback.startTime / 1000), callback.fragment.sixAxisPoints);

            SensorChartHelper.loadSixAxisData(callback.fragment.getActivity(), callback.fragment.chart1, callback.fragment.chart2, callback.fragment.sixAxisPoints);
        } else {
            Toast.makeText(callback.fragment.context, String.format(callback.fragment.getString(R.string.no_history),
                    callback.fragment.getString(R.string.six_axis_sensor)), Toast.LENGTH_SHORT).show();
        }
    }

}
