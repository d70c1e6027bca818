/*
 * Robolectric tests drive the detail screen for one beacon: the password dialog, the tabs built
 * after it, and every way the screen ends. Each test opens the screen from the scan screen
 * launched in setUp, answers dialogs and advances time through TestBeacons, then checks the views,
 * the result code the screen set, and the Bluetooth state read through Robolectric shadows. Tests
 * that end the screen hand its result back with close, and the scan screen is then expected to
 * scan again, so close must come after the screen has finished.
 */
package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import beacon.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private StandInBeacon beacon;
    private Activity scan;

    @Before
    public void setUp() throws Exception {
        Application app = TestBeacons.setUp();
        // One beacon with six slots in this order: iBeacon, UID, A101 and three empty ones, which
        // the first test expects as the tabs after Global.
        beacon = TestBeacons.beacon(app, "C0:00:00:00:02:01", TestBeacons.IBEACON, TestBeacons.UID, "A101", "", "", "");
        // The password the dialog must receive; the tests type it or a wrong one.
        beacon.password = "12345678";
        scan = TestBeacons.launch(app);
    }

    /**
     * Whether the app holds a link to the beacon.
     */
    private boolean linked() {
        // Any GATT object Robolectric recorded for the beacon's device counts; one that was opened
        // and then closed reports not connected.
        for (BluetoothGatt gatt : shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(beacon.mac)).getBluetoothGatts()) {
            if (shadowOf(gatt).isConnected()) {
                return true;
            }
        }
        return false;
    }

    private boolean scanning() {
        // True while an LE scan is running; it shows that opening the detail screen stopped the
        // scan and closing it started the scan again.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty();
    }

    /**
     * Hands the detail screen's result to the scan screen, as Android does when it closes.
     */
    private void close(DetailActivity detail) {
        // The result is handed over only after the screen has finished itself, so a screen that is
        // still open fails here.
        assertTrue(detail.isFinishing());
        // receiveResult finds the request by the detail screen's own intent, so the scan screen
        // gets the result code the detail screen set.
        shadowOf(scan).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
    }

    private static String screen(Activity activity) {
        // All text under the content view, used both for the contains checks and as the failure
        // message.
        return TestBeacons.texts(activity.findViewById(android.R.id.content));
    }

    @Test
    public void theRightPasswordOpensTheGlobalTabAndATabPerSlot() {
        DetailActivity detail = TestBeacons.open(scan, beacon.mac);
        // Before any answer, the screen shows connection progress behind the password dialog.
        assertTrue(screen(detail), screen(detail).contains("41%\nValidating password"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestBeacons.answer("12345678");
        assertFalse(dialog.isShowing());
        // One simulated second lets the password check and the slot reads finish before the tabs
        // are read.
        TestBeacons.run(1000);
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        // Global plus one tab per slot of the six-slot beacon gives 7; an empty slot shows as
        // "--".
        assertEquals(7, tabs.getTabCount());
        assertEquals("Global", tabs.getTabAt(0).getText().toString());
        assertEquals("Slot1\n iBeacon", tabs.getTabAt(1).getText().toString());
        assertEquals("Slot2\n UID", tabs.getTabAt(2).getText().toString());
        assertEquals("Slot3\n HT", tabs.getTabAt(3).getText().toString());
        assertEquals("Slot4\n --", tabs.getTabAt(4).getText().toString());
        assertTrue(linked());
    }

    @Test
    public void aShortPasswordCanBeEnteredAgainAndAWrongOneEndsTheScreen() {
        DetailActivity detail = TestBeacons.open(scan, beacon.mac);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty answer and a seven-character one are each refused with their own toast, and the
        // dialog stays open for another try.
        TestBeacons.answer("");
        assertEquals("The password must not be empty", ShadowToast.getTextOfLatestToast());
        TestBeacons.answer("1234567");
        assertEquals("Enter the 8-character password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        TestBeacons.answer("87654321");
        assertFalse(dialog.isShowing());
        // Only the beacon refuses a wrong password, so time must pass before the screen reports
        // the disconnect.
        TestBeacons.run(1500);
        assertTrue(screen(detail), screen(detail).contains("Disconnected"));
        assertEquals(0, ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabCount());
        // Every way of ending the screen in these tests sets result code 11, which close then
        // hands to the scan screen.
        assertEquals(11, shadowOf(detail).getResultCode());
        assertFalse(linked());
        close(detail);
        assertTrue(scanning());
    }

    @Test
    public void cancellingThePasswordDisconnectsAndRestartsTheScan() {
        DetailActivity detail = TestBeacons.open(scan, beacon.mac);
        // Opening the detail screen stopped the scan, so cancelling can be seen to start it again.
        assertFalse(scanning());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestBeacons.run(100);
        assertFalse(linked());
        assertEquals(11, shadowOf(detail).getResultCode());
        close(detail);
        assertTrue(scanning());
    }

    @Test
    public void aBeaconThatDropsTheLinkEndsTheScreen() {
        DetailActivity detail = TestBeacons.connect(scan, beacon.mac, "12345678");
        // The link drops from the beacon's side while the screen is open with its tabs.
        beacon.dropConnection();
        TestBeacons.run(600);
        assertTrue(screen(detail), screen(detail).contains("Disconnected"));
        assertEquals(11, shadowOf(detail).getResultCode());
        close(detail);
        assertTrue(scanning());
    }

    @Test
    public void theToolbarBackDisconnects() {
        DetailActivity detail = TestBeacons.connect(scan, beacon.mac, "12345678");
        shadowOf(detail).clickMenuItem(android.R.id.home);
        TestBeacons.run(100);
        assertFalse(linked());
        assertEquals(11, shadowOf(detail).getResultCode());
        close(detail);
        assertTrue(scanning());
    }

    @Test
    public void leavingASlotTabWithUnsavedEditsAsksFirst() {
        DetailActivity detail = TestBeacons.connect(scan, beacon.mac, "12345678");
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Page 1 is the iBeacon slot, whose UUID field holds the value searched for below.
        pager.setCurrentItem(1);
        TestBeacons.run(100);
        // Changing only the last digit of the UUID is enough to count as an unsaved edit.
        field(pager.getChildAt(1), "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0").setText("E2C56DB5-DFFB-48D2-B060-D0F5A71096E1");
        // Switching back to Global raises the warning instead of leaving the tab.
        pager.setCurrentItem(0);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestBeacons.run(100);
        // The warning's negative button keeps the pager on the slot tab that holds the edit.
        assertEquals(1, pager.getCurrentItem());
    }

    private static EditText field(View view, String text) {
        // Depth-first search for the first EditText whose current text equals the given text; it
        // returns null when no view under the root matches.
        if (view instanceof EditText && ((EditText) view).getText().toString().equals(text)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
