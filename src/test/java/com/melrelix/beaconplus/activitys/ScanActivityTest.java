/*
 * Robolectric tests cover the scan screen the launcher opens: it lists the beacons it hears,
 * filters them by keyword and signal strength, stops and restarts scanning from its button, and
 * stops updating once it is destroyed. Each test creates its beacons with TestBeacons before
 * launch, then advances simulated time so that scan results reach the list.
 */
package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import beacon.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void theLauncherListsTheBeaconsAround() throws Exception {
        Application app = TestBeacons.setUp();
        TestBeacons.beacon(app, "C0:00:00:00:01:01", TestBeacons.IBEACON, "A106").name = "Kitchen";
        TestBeacons.beacon(app, "C0:00:00:00:01:02", TestBeacons.UID, "A106").name = "Hallway";
        Activity activity = TestBeacons.launch(app);
        assertTrue(activity instanceof ScanActivity);
        // Three seconds let scan results arrive and the list refresh.
        TestBeacons.run(3000);
        RecyclerView list = activity.findViewById(R.id.scan_recycle);
        assertEquals(2, list.getChildCount());
        // Both rows are joined because the test does not fix which beacon comes first.
        String rows = TestBeacons.texts(list.getChildAt(0)) + TestBeacons.texts(list.getChildAt(1));
        assertTrue(rows, rows.contains("Kitchen") && rows.contains("C0:00:00:00:01:01"));
        assertTrue(rows, rows.contains("Hallway") && rows.contains("C0:00:00:00:01:02"));
        assertEquals("Devices(2)", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theFilterShowsTheStrongBeaconsWhoseNameOrMacHasTheKeyword() throws Exception {
        Application app = TestBeacons.setUp();
        TestBeacons.beacon(app, "11:00:00:00:00:01", TestBeacons.UID, "A106").name = "Cabin";
        TestBeacons.beacon(app, "CA:00:00:00:00:02", TestBeacons.UID, "A106").name = "Hallway";
        StandInBeacon far = TestBeacons.beacon(app, "11:00:00:00:00:03", TestBeacons.UID, "A106");
        far.name = "Cabin";
        // It has the same name as the first beacon but is too weak for the filter below.
        far.rssi = -80;
        TestBeacons.beacon(app, "11:00:00:00:00:04", TestBeacons.UID, "A106").name = "Hallway";
        Activity activity = TestBeacons.launch(app);
        TestBeacons.run(3000);
        // Opens the filter panel, where the keyword and the minimum signal are set.
        activity.findViewById(R.id.ll_filter).performClick();
        ((EditText) activity.findViewById(R.id.filterText)).setText("ca");
        ((SeekBar) activity.findViewById(R.id.seek_rssi)).setProgress(30);
        // Tapping the background closes the panel and applies the filter.
        activity.findViewById(R.id.transbg).performClick();
        TestBeacons.run(3000);
        RecyclerView list = activity.findViewById(R.id.scan_recycle);
        // "ca" matches the name Cabin and the MAC beginning CA whatever the case; the other Cabin
        // at -80 is below -60, and the fourth beacon matches neither, so two rows remain.
        assertEquals(2, list.getChildCount());
        String rows = TestBeacons.texts(list.getChildAt(0)) + TestBeacons.texts(list.getChildAt(1));
        assertTrue(rows, rows.contains("11:00:00:00:00:01") && rows.contains("CA:00:00:00:00:02"));
        assertEquals("Devices(2)", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("ca,-60dBm", ((TextView) activity.findViewById(R.id.curFilterCondition)).getText().toString());
    }

    @Test
    public void theScanButtonStopsAndRestartsTheScan() throws Exception {
        Application app = TestBeacons.setUp();
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:01:01", TestBeacons.UID, "A106");
        Activity activity = TestBeacons.launch(app);
        // Kept to check that the scan button does not ask for permissions again.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        TestBeacons.run(3000);
        RecyclerView list = activity.findViewById(R.id.scan_recycle);
        // Stops the scan, so the signal change below is not heard.
        activity.findViewById(R.id.scan_button).performClick();
        beacon.rssi = -70;
        TestBeacons.run(3000);
        // While the scan is stopped, the row still shows the old -60dBm.
        assertTrue(TestBeacons.texts(list.getChildAt(0)), TestBeacons.texts(list.getChildAt(0)).contains("-60dBm"));
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
        // Restarting the scan updates the same single row with the new signal instead of adding a
        // row.
        activity.findViewById(R.id.scan_button).performClick();
        TestBeacons.run(3000);
        assertEquals(1, list.getChildCount());
        assertTrue(TestBeacons.texts(list.getChildAt(0)), TestBeacons.texts(list.getChildAt(0)).contains("-70dBm"));
    }

    @Test
    public void aClosedScanScreenNoLongerRefreshesItsList() throws Exception {
        Application app = TestBeacons.setUp();
        TestBeacons.beacon(app, "C0:00:00:00:01:01", TestBeacons.UID, "A106");
        Activity activity = TestBeacons.launch(app);
        TestBeacons.run(3000);
        RecyclerView list = activity.findViewById(R.id.scan_recycle);
        assertEquals(1, list.getAdapter().getItemCount());
        // Destroying the screen must end its list updates.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        TestBeacons.beacon(app, "C0:00:00:00:01:02", TestBeacons.UID, "A106");
        TestBeacons.run(3000);
        // The beacon added after destroy never reaches the adapter.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
