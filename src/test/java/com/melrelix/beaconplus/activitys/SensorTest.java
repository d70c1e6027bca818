/*
 * Drives the sensor screen end to end under Robolectric against a StandInBeacon. Each test seeds a
 * beacon through TestBeacons with history records or settings, then open walks the scan list and
 * DetailActivity to the sensor-data row and a SensorActivity. Time passes only through
 * TestBeacons.run, so every click that talks to the beacon is followed by a run before its result
 * is checked. Chart tests press sync and find entries by the record date each entry carries.
 * Settings tests save, check the beacon's fields, then finish and reopen on the same detail screen
 * so the values are read back from the beacon.
 */
package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;

import app.sensor.PirFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import beacon.StandInBeacon;

/**
 * The sensor screen, opened as a user does: scan, tap the beacon, and the global tab's sensor
 * entry once connected.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    private Application app;
    /**
     * Kept so reopen can start a fresh SensorActivity from the same connected detail screen after
     * a test has finished the first one.
     */
    private Activity detail;
    /**
     * The controller of the latest SensorActivity, held so a test can drive it through pause, stop
     * and destroy itself.
     */
    private ActivityController<SensorActivity> screen;
    /**
     * Seconds since the epoch, taken once per test instance so record dates and the chart lookups
     * that search for them share one base; a record dated relative to it lands inside or outside
     * the chart's window.
     */
    private final int now = (int) (System.currentTimeMillis() / 1000);

    @Before
    public void setUp() {
        app = TestBeacons.setUp();
    }

    /**
     * Connects and stays on the global tab a few seconds, past the acc query's 4 s timeout, whose
     * result goes to whichever sensor callback the connection holds by then.
     */
    private SensorActivity open(StandInBeacon beacon) throws Exception {
        return open(beacon, 5000);
    }

    private SensorActivity open(StandInBeacon beacon, int stay) throws Exception {
        // Three seconds of run lets the scan list fill before its first row is tapped; stay is how
        // long the detail screen runs before the sensor entry is tapped, which decides which
        // screen's callback is held when the acc query times out.
        Activity scan = TestBeacons.launch(app);
        TestBeacons.run(3000);
        ((RecyclerView) scan.findViewById(R.id.scan_recycle)).getChildAt(0).performClick();
        // The intent comes from the scan activity, so the row click must have started one; the
        // detail screen is then created and resumed with it.
        detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        TestBeacons.run(stay);
        return reopen();
    }

    private SensorActivity reopen() {
        ((View) find(detail.getWindow().getDecorView(), app.getString(R.string.sensordata)).getParent()).performClick();
        screen = Robolectric.buildActivity(SensorActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // Half a second lets the screen's first queries be answered before a test reads its views.
        TestBeacons.run(500);
        return screen.get();
    }

    /**
     * The page of the settings fragment of this class.
     */
    private static View page(SensorActivity sensor, Class<?> type) {
        // The first fragment of the type wins; null when none is attached.
        for (Fragment fragment : sensor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static void pickTime(Activity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        // The click must have left a TimePickerDialog as the newest dialog, or this cast fails.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button is what hands the picked time to the dialog's listener; updateTime
        // alone only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static View find(View view, String text) {
        // Depth-first and pre-order, so the first match in layout order is returned; null when no
        // TextView matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A history record as the beacon's reply carries it: the six-axis kind byte (none when head is
     * negative), the date, then the given bytes.
     */
    private static byte[] record(int head, int date, int... bytes) {
        // Four bytes of date, one more for the kind byte when head is not negative, plus one per
        // extra byte; record(-1, d, 21, 0x80, 40, 0) is 8 bytes and a six-axis record with six
        // bytes is 11.
        ByteBuffer buffer = ByteBuffer.allocate((head < 0 ? 4 : 5) + bytes.length);
        if (head >= 0) {
            buffer.put((byte) head);
        }
        // ByteBuffer is big-endian by default, so the date's high byte comes first.
        buffer.putInt(date);
        for (int b : bytes) {
            // Each int keeps only its low byte, so 0xFF goes in as the byte -1.
            buffer.put((byte) b);
        }
        return buffer.array();
    }

    /**
     * The data set's entry at a record's date, or null.
     */
    private static Entry entryAt(LineChart chart, int set, int date) {
        // Assumes the chart already has data and a set at this index.
        LineDataSet dataSet = chart.getData().getDataSetByIndex(set);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            Entry entry = dataSet.getEntryForIndex(i);
            // Entries carry their record's date as data, so the lookup matches on date rather than
            // on x.
            if ((int) entry.getData() == date) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The value the data set shows at a record's date, or null.
     */
    private static Float valueAt(LineChart chart, int set, int date) {
        Entry entry = entryAt(chart, set, date);
        return entry == null ? null : entry.getY();
    }

    @Test
    public void htRecordsFillTheChartAndEachGoesToTheCsv() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:01", "A101");
        beacon.frameMask = 0x400;
        // Records are added out of date order; each holds two values, a whole byte then a fraction
        // in 256ths, as the asserts show: 21 and 0x80 read 21.5, 22 and 0x40 read 22.25, 45 and
        // 0x80 read 45.5.
        beacon.addRecord(0x0c, record(-1, now - 7200, 21, 0x80, 40, 0));
        beacon.addRecord(0x0c, record(-1, now - 3600, 22, 0x40, 45, 0x80));
        beacon.addRecord(0x0c, record(-1, now - 90000, 19, 0, 50, 0));
        SensorActivity sensor = open(beacon);

        // Sync pulls the stored records; half a second lets the replies arrive and the chart be
        // built.
        sensor.findViewById(R.id.tv_syn).performClick();
        TestBeacons.run(500);
        LineChart chart = sensor.findViewById(R.id.chart_data1);
        // Set 0 takes each record's first value and set 1 its second.
        assertEquals(21.5f, valueAt(chart, 0, now - 7200), 0.001f);
        assertEquals(22.25f, valueAt(chart, 0, now - 3600), 0.001f);
        assertEquals(45.5f, valueAt(chart, 1, now - 3600), 0.001f);
        // the day-old record is outside the chart's window
        assertNull(valueAt(chart, 0, now - 90000));

        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        // The shadow resolver hands this stream to the first inserted Downloads row, the uri
        // ending in /1, so the export's CSV is caught in memory.
        shadowOf(sensor.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), csv);
        sensor.findViewById(R.id.tv_export_data).performClick();
        // The export finishes off the main thread, so real sleeps alternate with looper runs until
        // a toast appears, giving up after a hundred rounds.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            TestBeacons.run(10);
        }
        assertEquals(app.getString(R.string.export_complete, app.getString(R.string.htsensor)), ShadowToast.getTextOfLatestToast());
        assertEquals("Download/BeaconPlus/SensorData_ht/" + beacon.mac, shadowOf(sensor.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // One leading row and one row per record: all three are exported, the day-old one too, in
        // the order they were added, each starting with its 1-based number.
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
            // Each date gets a record of kind 0xAC, which fills the acceleration chart, and one of
            // kind 0xDE for the angular-rate chart; the third axis of the 0xDE record differs by
            // date so the two dates can be told apart.
            beacon.addRecord(0x2a, record(0xAC, date, 0, 0x80, 0xFF, 0, 1, 0));
            beacon.addRecord(0x2a, record(0xDE, date, 90, 0, 0, 0, date == now - 3600 ? 45 : 30, 0));
        }
        SensorActivity sensor = open(beacon);

        sensor.findViewById(R.id.tv_syn).performClick();
        TestBeacons.run(500);
        LineChart acceleration = sensor.findViewById(R.id.chart_data1);
        LineChart angularRate = sensor.findViewById(R.id.chart_data2);
        assertEquals(3, acceleration.getData().getDataSetCount());
        // Each axis is a signed whole byte then a fraction byte: 0 and 0x80 read 0.5, 0xFF and 0
        // read -1, 1 and 0 read 1.
        assertEquals(0.5f, valueAt(acceleration, 0, now - 3600), 0.001f);
        assertEquals(-1f, valueAt(acceleration, 1, now - 3600), 0.001f);
        assertEquals(1f, valueAt(acceleration, 2, now - 3600), 0.001f);
        // The angular-rate chart shows the whole byte divided by 57.3: 90 on axis 0, and 45 or 30
        // on axis 2 depending on the date.
        assertEquals(90 / 57.3f, valueAt(angularRate, 0, now - 3600), 0.001f);
        assertEquals(45 / 57.3f, valueAt(angularRate, 2, now - 3600), 0.001f);
        assertEquals(30 / 57.3f, valueAt(angularRate, 2, now - 7200), 0.001f);
    }

    @Test
    public void aSingleSixAxisRecordIsChartedAtItsOwnTime() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:06", "A168");
        beacon.frameMask = 0x10000;
        // A single record, one minute old, to check the chart places it by its own date and not
        // only by padding.
        beacon.addRecord(0x2a, record(0xAC, now - 60, 0, 0x80, 0xFF, 0, 1, 0));
        SensorActivity sensor = open(beacon);

        sensor.findViewById(R.id.tv_syn).performClick();
        TestBeacons.run(500);
        LineChart acceleration = sensor.findViewById(R.id.chart_data1);
        Entry record = entryAt(acceleration, 0, now - 60);
        assertEquals(0.5f, record.getY(), 0.001f);
        // the end pad, at the read time, keeps its distance to the record to the second, and the
        // axis reads the record's x back as its time
        LineDataSet set = acceleration.getData().getDataSetByIndex(0);
        Entry end = set.getEntryForIndex(set.getEntryCount() - 1);
        // X values keep time to the second: the pad's data is its read time, so if it was read 61
        // s after the record, its x lies 61 past the record's.
        assertEquals((int) end.getData() - (now - 60), end.getX() - record.getX(), 0.001f);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date((now - 60) * 1000L)),
                acceleration.getXAxis().getValueFormatter().getAxisLabel(record.getX(), acceleration.getXAxis()));
    }

    @Test
    public void aSecondSixAxisExportLeavesTheFirstWhole() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:07", "A168");
        beacon.frameMask = 0x10000;
        // Three hundred records, one second apart, give each exported file its leading row plus
        // 300 record rows.
        for (int i = 0; i < 300; i++) {
            beacon.addRecord(0x2a, record(0xAC, now - 3600 - i, 0, 0x80, 0xFF, 0, 1, 0));
        }
        SensorActivity sensor = open(beacon);
        sensor.findViewById(R.id.tv_syn).performClick();
        TestBeacons.run(500);

        // the first file's stream holds its first block until the second export has started
        final CountDownLatch writing = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        // Blocks the first export's first write: it signals writing, then waits up to five seconds
        // for started, so the first file is still open when the second export begins.
        ByteArrayOutputStream first = new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                writing.countDown();
                try {
                    started.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                super.write(b, off, len);
            }
        };
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        shadowOf(sensor.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), first);
        shadowOf(sensor.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/2"), second);
        View export = sensor.findViewById(R.id.tv_export_data);
        int toasts = ShadowToast.shownToastCount();
        export.performClick();
        // Waits until the first export is inside its write; without it the second click could come
        // after the first export had already finished.
        assertTrue(writing.await(5, TimeUnit.SECONDS));
        export.performClick();
        // Releasing the first stream only now makes the two exports overlap.
        started.countDown();
        // Each export shows one toast, so the loop waits for two new ones, for up to two hundred
        // rounds.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() < toasts + 2; i++) {
            Thread.sleep(10);
            TestBeacons.run(10);
        }
        // Both files hold 301 lines, so neither export cut the other's file short.
        assertEquals(301, first.toString().split("\n").length);
        assertEquals(301, second.toString().split("\n").length);
    }

    @Test
    public void pirSettingsAreSavedAndReadBack() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:03", "A108");
        beacon.frameMask = 0x2000;
        // A delay of 65 shows as 1 minute and 5 seconds; an alarm entry is an enable flag then
        // start and end as seconds of the day, so entry 1 shows 07:00 with its switch on.
        beacon.pirTime = 65;
        beacon.alarmTimes[1] = new int[]{1, 7 * 3600, 9 * 3600 + 15 * 60};
        SensorActivity sensor = open(beacon);
        assertEquals("1m", text(sensor, R.id.minute_text));
        assertEquals("5s", text(sensor, R.id.second_text));
        assertFalse(checked(sensor, R.id.sw_enable));
        assertEquals("07:00", text(sensor, R.id.tv_start_time2));
        assertTrue(checked(sensor, R.id.sw_pir2));

        ((SeekBar) sensor.findViewById(R.id.seek_pir_minute)).setProgress(2);
        ((SeekBar) sensor.findViewById(R.id.seek_pir_second)).setProgress(15);
        sensor.findViewById(R.id.sw_enable).performClick();
        pickTime(sensor, R.id.tv_start_time1, 8, 30);
        pickTime(sensor, R.id.tv_end_time1, 17, 45);
        sensor.findViewById(R.id.sw_pir1).performClick();
        sensor.findViewById(R.id.btn_save).performClick();
        TestBeacons.run(500);
        assertEquals(app.getString(R.string.writesus), ShadowToast.getTextOfLatestToast());
        // 2 minutes and 15 seconds are written as 135 seconds.
        assertEquals(135, beacon.pirTime);
        assertTrue(beacon.pirRepeat);
        // 8:30 and 17:45 are stored as 30600 and 63900 seconds of the day, behind the enable flag
        // 1.
        assertArrayEquals(new int[]{1, 8 * 3600 + 30 * 60, 17 * 3600 + 45 * 60}, beacon.alarmTimes[0]);

        // Reopening from the same detail screen makes the new screen read every value from the
        // beacon again.
        sensor.finish();
        SensorActivity again = reopen();
        assertEquals("2m", text(again, R.id.minute_text));
        assertEquals("15s", text(again, R.id.second_text));
        assertTrue(checked(again, R.id.sw_enable));
        assertEquals("08:30", text(again, R.id.tv_start_time1));
        assertEquals("17:45", text(again, R.id.tv_end_time1));
        assertTrue(checked(again, R.id.sw_pir1));
    }

    @Test
    public void aVibrationTimeWindowIsSavedAndReadBack() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:04", "A10C");
        beacon.frameMask = 0x10;
        // A vibration status of 1 shows as a checked switch; the third window starts at 00:00.
        beacon.vibrationStatus = 1;
        SensorActivity sensor = open(beacon);
        assertTrue(checked(sensor, R.id.sw_vibra));
        assertEquals("00:00", text(sensor, R.id.tv_start_time3));

        // A window from 22:00 to 06:00 crosses midnight and is stored as picked, 79200 then 21600,
        // with the end below the start.
        pickTime(sensor, R.id.tv_start_time3, 22, 0);
        pickTime(sensor, R.id.tv_end_time3, 6, 0);
        sensor.findViewById(R.id.sw_vibra3).performClick();
        sensor.findViewById(R.id.btn_save).performClick();
        TestBeacons.run(500);
        assertEquals(app.getString(R.string.writesus), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{1, 22 * 3600, 6 * 3600}, beacon.alarmTimes[2]);
        // Saving the window leaves the vibration status as it was.
        assertEquals(1, beacon.vibrationStatus);

        sensor.finish();
        SensorActivity again = reopen();
        assertEquals("22:00", text(again, R.id.tv_start_time3));
        assertEquals("06:00", text(again, R.id.tv_end_time3));
        assertTrue(checked(again, R.id.sw_vibra3));
        // Only the third window was written, so the first still reads 00:00.
        assertEquals("00:00", text(again, R.id.tv_start_time1));
    }

    @Test
    public void leavingTheVibrationTabWithAnEditAsksFirst() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:05", "A10C", "A101");
        // Two sensor types give the screen two tabs; the export button stays invisible on the
        // first, vibration tab.
        beacon.frameMask = 0x410;
        SensorActivity sensor = open(beacon);
        TabLayout tabs = sensor.findViewById(R.id.tab_layout);
        View export = sensor.findViewById(R.id.tv_export_data);
        assertEquals(View.INVISIBLE, export.getVisibility());

        sensor.findViewById(R.id.sw_vibra).performClick();
        // Changing tabs after an unsaved switch change is held back by a confirmation dialog.
        tabs.getTabAt(1).select();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.donotsavetip), TestBeacons.texts(dialog.findViewById(android.R.id.message)).trim());
        // The negative button stays: the tab, the hidden export button and the edited switch all
        // remain.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestBeacons.run(100);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.INVISIBLE, export.getVisibility());
        assertTrue(checked(sensor, R.id.sw_vibra));

        tabs.getTabAt(1).select();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBeacons.run(100);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, export.getVisibility());
        assertFalse(checked(sensor, R.id.sw_vibra));
    }

    /**
     * The acc query's timeout, which this beacon lets run out, comes while the PIR screen is open.
     */
    @Test
    public void thePirScreenOpenedRightAfterConnecting() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:09", "A108");
        beacon.frameMask = 0x2000;
        beacon.alarmTimes[0] = new int[]{1, 8 * 3600, 9 * 3600};
        // Only 1.5 s on the detail screen opens the sensor screen before the timeout; the further
        // five seconds let it fire there.
        SensorActivity sensor = open(beacon, 1500);
        TestBeacons.run(5000);
        // The PIR screen still shows the beacon's first alarm window, 08:00 with its switch on.
        assertEquals("08:00", text(sensor, R.id.tv_start_time1));
        assertTrue(checked(sensor, R.id.sw_pir1));
    }

    @Test
    public void leavingThePirScreenWithASavePending() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:06", "A108");
        beacon.frameMask = 0x2000;
        SensorActivity sensor = open(beacon);
        ((SeekBar) sensor.findViewById(R.id.seek_pir_second)).setProgress(15);
        // The save is sent, then the screen is finished and destroyed before any time passes, so
        // the reply comes with no screen left.
        sensor.findViewById(R.id.btn_save).performClick();
        sensor.finish();
        screen.pause().stop().destroy();
        TestBeacons.run(500);
        // The write still reaches the beacon, and no toast is shown for it.
        assertEquals(15, beacon.pirTime);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheVibrationScreenWithASavePending() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:07", "A10C");
        beacon.frameMask = 0x10;
        SensorActivity sensor = open(beacon);
        sensor.findViewById(R.id.sw_vibra).performClick();
        // Same teardown as the PIR case, for the vibration switch's save.
        sensor.findViewById(R.id.btn_save).performClick();
        sensor.finish();
        screen.pause().stop().destroy();
        TestBeacons.run(500);
        assertEquals(1, beacon.vibrationStatus);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The vibration tab, made after the PIR tab, takes the connection's alarm-period replies, so
     * the PIR tab never has its own.
     */
    @Test
    public void pirSettingsAreNotSavedBeforeTheirAlarmPeriodsAreRead() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:03:08", "A108", "A10C");
        beacon.frameMask = 0x2010;
        SensorActivity sensor = open(beacon);
        // Looked up through its fragment so the seek bar and button are the PIR page's own.
        View pir = page(sensor, PirFragment.class);
        ((SeekBar) pir.findViewById(R.id.seek_pir_second)).setProgress(15);
        pir.findViewById(R.id.btn_save).performClick();
        TestBeacons.run(500);
        // The save is refused with the sync-data toast, and the beacon's delay keeps its value of
        // 30.
        assertEquals(app.getString(R.string.syndata), ShadowToast.getTextOfLatestToast());
        assertEquals(30, beacon.pirTime);

        // leaving the tab asks about the edited delay
        ((TabLayout) sensor.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.donotsavetip), TestBeacons.texts(dialog.findViewById(android.R.id.message)).trim());
    }
}
