package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void theLauncherListsTheBeaconsAround() throws Exception {
        Application app = TestBeacons.setUp();
        TestBeacons.beacon(app, "C0:00:00:00:01:01", TestBeacons.IBEACON, "A106").name = "Kitchen";
        TestBeacons.beacon(app, "C0:00:00:00:01:02", TestBeacons.UID, "A106").name = "Hallway";
        Activity activity = TestBeacons.launch(app);
        assertTrue(activity instanceof ScanActivity);
        TestBeacons.run(3000);
        RecyclerView list = activity.findViewById(R.id.scan_recycle);
        assertEquals(2, list.getChildCount());
        String rows = TestBeacons.texts(list.getChildAt(0)) + TestBeacons.texts(list.getChildAt(1));
        assertTrue(rows, rows.contains("Kitchen") && rows.contains("C0:00:00:00:01:01"));
        assertTrue(rows, rows.contains("Hallway") && rows.contains("C0:00:00:00:01:02"));
        assertEquals("Devices(2)", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }
}
