package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import beacon.StandInBeacon;

/**
 * The sensor screen, opened as a user does: scan, tap the beacon, and the global tab's sensor
 * entry once connected.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    private Application app;
    private final int now = (int) (System.currentTimeMillis() / 1000);

    @Before
    public void setUp() {
        app = TestBeacons.setUp();
    }

    private SensorActivity open(StandInBeacon beacon) throws Exception {
        Activity scan = TestBeacons.launch(app);
        TestBeacons.run(3000);
        ((RecyclerView) scan.findViewById(R.id.scan_recycle)).getChildAt(0).performClick();
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        TestBeacons.run(3000);
        ((View) find(detail.getWindow().getDecorView(), app.getString(R.string.sensordata)).getParent()).performClick();
        SensorActivity sensor = Robolectric.buildActivity(SensorActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TestBeacons.run(500);
        return sensor;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A history record as the beacon's reply carries it: the date, then the given bytes.
     */
    private static byte[] record(int head, int date, int... bytes) {
        ByteBuffer buffer = ByteBuffer.allocate((head < 0 ? 4 : 5) + bytes.length);
        if (head >= 0) {
            buffer.put((byte) head);
        }
        buffer.putInt(date);
        for (int b : bytes) {
            buffer.put((byte) b);
        }
        return buffer.array();
    }

    /**
     * The value the data set shows at a record's date, or null.
     */
    private static Float valueAt(LineChart chart, int set, int date) {
        LineDataSet dataSet = chart.getData().getDataSetByIndex(set);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry entry = dataSet.getEntryForIndex(i);
            if ((int) entry.getData() == date) {
                return entry.getY();
            }
        }
        return null;
    }

    @Test
    public void htRecordsFillTheChartAndEachGoesToTheCsv() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:01", "A101");
        beacon.frameMask = 0x400;
        beacon.addRecord(0x0c, record(-1, now - 7200, 21, 0x80, 40, 0));
        beacon.addRecord(0x0c, record(-1, now - 3600, 22, 0x40, 45, 0x80));
        beacon.addRecord(0x0c, record(-1, now - 90000, 19, 0, 50, 0));
        SensorActivity sensor = open(beacon);

        sensor.findViewById(R.id.tv_syn).performClick();
        TestBeacons.run(500);
        LineChart chart = sensor.findViewById(R.id.chart_data1);
        assertEquals(21.5f, valueAt(chart, 0, now - 7200), 0.001f);
        assertEquals(22.25f, valueAt(chart, 0, now - 3600), 0.001f);
        assertEquals(45.5f, valueAt(chart, 1, now - 3600), 0.001f);
        // the day-old record is outside the chart's window
        assertEquals(null, valueAt(chart, 0, now - 90000));

        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        shadowOf(sensor.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), csv);
        sensor.findViewById(R.id.tv_export_data).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            TestBeacons.run(10);
        }
        assertEquals(app.getString(R.string.export_complete, app.getString(R.string.htsensor)), ShadowToast.getTextOfLatestToast());
        assertEquals("Download/BeaconPlus/SensorData_ht/" + beacon.mac, shadowOf(sensor.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String[] rows = csv.toString().split("\n");
        assertEquals(4, rows.length);
        assertTrue(rows[1], rows[1].startsWith("1,21.5, 40.0, "));
        assertTrue(rows[3], rows[3].startsWith("3,19.0, 50.0, "));
    }

    @Test
    public void sixAxisRecordsGoToTheAccelerationAndTheAngularRateCharts() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:02", "A168");
        beacon.frameMask = 0x10000;
        for (int date : new int[]{now - 7200, now - 3600}) {
            beacon.addRecord(0x2a, record(0xAC, date, 0, 0x80, 0xFF, 0, 1, 0));
            beacon.addRecord(0x2a, record(0xDE, date, 90, 0, 0, 0, date == now - 3600 ? 45 : 30, 0));
        }
        SensorActivity sensor = open(beacon);

        sensor.findViewById(R.id.tv_syn).performClick();
        TestBeacons.run(500);
        LineChart acceleration = sensor.findViewById(R.id.chart_data1);
        LineChart angularRate = sensor.findViewById(R.id.chart_data2);
        assertEquals(3, acceleration.getData().getDataSetCount());
        assertEquals(0.5f, valueAt(acceleration, 0, now - 3600), 0.001f);
        assertEquals(-1f, valueAt(acceleration, 1, now - 3600), 0.001f);
        assertEquals(1f, valueAt(acceleration, 2, now - 3600), 0.001f);
        assertEquals(90 / 57.3f, valueAt(angularRate, 0, now - 3600), 0.001f);
        assertEquals(45 / 57.3f, valueAt(angularRate, 2, now - 3600), 0.001f);
        assertEquals(30 / 57.3f, valueAt(angularRate, 2, now - 7200), 0.001f);
    }
}
