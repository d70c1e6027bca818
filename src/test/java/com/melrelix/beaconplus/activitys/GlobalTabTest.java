/*
 * Robolectric tests cover the global tab of the detail screen: the cards filled from what the
 * beacon reported, and the switch and buttons that write to the beacon behind confirmation
 * dialogs. connect opens the screen with the beacon's current password and returns the tab's page.
 * detail gets the screen back from that page, and leave ends the screen from the toolbar and hands
 * its result to the scan screen, so a later connect can open the screen again. Dialogs are
 * answered through answer or TestBeacons.answer, and each check reads either the page's views or
 * the beacon's fields.
 */
package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;
import com.melrelix.beaconplus.sdk.ConnectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import beacon.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class GlobalTabTest {
    private StandInBeacon beacon;
    private Activity scan;

    @Before
    public void setUp() throws Exception {
        Application app = TestBeacons.setUp();
        beacon = TestBeacons.beacon(app, "C0:00:00:00:03:01", TestBeacons.IBEACON, TestBeacons.UID, "A101", "", "", "");
        // Tests that change the password read this field back.
        beacon.password = "12345678";
        scan = TestBeacons.launch(app);
    }

    /**
     * The global tab of a detail screen connected with the beacon's password.
     */
    private View connect() {
        // Reads beacon.password at call time, so after a password change a new connect sends the
        // new password.
        return global(TestBeacons.connect(scan, beacon.mac, beacon.password));
    }

    private static View global(DetailActivity detail) {
        // The first pager child is the Global page.
        return ((ViewPager) detail.findViewById(R.id.viewpager)).getChildAt(0);
    }

    private static DetailActivity detail(View page) {
        // The page's views were inflated with the detail screen as their context.
        return (DetailActivity) page.getContext();
    }

    /**
     * Taps a button of the dialog shown last.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // 100 ms lets the write the button starts reach the beacon and its answer come back.
        TestBeacons.run(100);
    }

    /**
     * Leaves the detail screen from its toolbar, and hands its result to the scan screen.
     */
    private void leave(View page) {
        shadowOf(detail(page)).clickMenuItem(android.R.id.home);
        TestBeacons.run(100);
        // Hands the result over as Android does when the screen closes, before a later connect
        // opens the screen again.
        shadowOf(scan).receiveResult(detail(page).getIntent(), shadowOf(detail(page)).getResultCode(), null);
    }

    /**
     * The screens the detail screen has started, by class name.
     */
    private static String started(View page) {
        StringBuilder sb = new StringBuilder();
        // Drains the queue of started activities, so a second call lists only screens started
        // since the first; an intent with no component is listed by its action.
        for (Intent intent; (intent = shadowOf(detail(page)).getNextStartedActivity()) != null; ) {
            sb.append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName()).append(' ');
        }
        return sb.toString();
    }

    private static void tapText(View view, String text) {
        // Clicks the parent of every TextView with exactly this text, because the row around the
        // label takes the click; the search goes on after a match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            ((View) view.getParent()).performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void theCardsShowWhatTheBeaconReported() {
        beacon.model = "SB-7";
        beacon.firmware = "2.6.1";
        // The card lines below must show these reported values, the frames by name and the powers
        // as a comma-separated list.
        beacon.frameMask = 0x507;
        beacon.txPowers = new byte[]{-8, 0, 4};
        View page = connect();
        String texts = TestBeacons.texts(page);
        assertTrue(texts, texts.contains("Model SB-7 "));
        assertTrue(texts, texts.contains("Firmware Version 2.6.1 "));
        // Six slots, matching the beacon created in setUp.
        assertTrue(texts, texts.contains("Slot count 6 "));
        assertTrue(texts, texts.contains("Supported frames UID, URL, TLM, iBeacon, HT, DeviceInfo "));
        assertTrue(texts, texts.contains("Supported TX powers (dBm) -8, 0, 4 "));
    }

    @Test
    public void connectableOffIsWrittenAfterItsConfirmationAndReadBack() {
        View page = connect();
        Switch connectable = page.findViewById(R.id.connectable);
        assertTrue(connectable.isChecked());
        // The first tap only asks; the beacon stays connectable until the user confirms.
        connectable.performClick();
        assertTrue(beacon.isConnectable());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(beacon.isConnectable());
        leave(page);
        // Reconnecting reads the value back, so the switch now starts off.
        page = connect();
        connectable = page.findViewById(R.id.connectable);
        assertFalse(connectable.isChecked());
        // Turning connectable back on is written without a confirmation.
        connectable.performClick();
        TestBeacons.run(100);
        assertTrue(beacon.isConnectable());
    }

    @Test
    public void aRefusedConnectableWriteLeavesTheSwitchAsItWas() {
        View page = connect();
        // The beacon refuses the write, so the tab must put the switch back as it was.
        beacon.refuseConnectable = true;
        Switch connectable = page.findViewById(R.id.connectable);
        connectable.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(connectable.isChecked());
        // no write the other way, and no second confirmation
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextConnectAsksFor() {
        View page = connect();
        page.findViewById(R.id.modifypassword).performClick();
        // The dash breaks the letters-or-digits rule, so the password is refused with a toast.
        TestBeacons.answer("abcd-123");
        assertEquals("The password must be 8 letters or digits", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.modifypassword).performClick();
        TestBeacons.answer("abcd1234");
        TestBeacons.run(100);
        assertEquals("abcd1234", beacon.password);
        leave(page);
        DetailActivity detail = TestBeacons.open(scan, beacon.mac);
        // The password dialog for the next connection is filled in with the changed password.
        assertEquals("abcd1234", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_data)).getText().toString());
        TestBeacons.answer("abcd1234");
        TestBeacons.run(1000);
        assertEquals("Global", ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
    }

    @Test
    public void removingThePasswordAfterItsConfirmation() {
        View page = connect();
        TextView password = page.findViewById(R.id.haspassword);
        assertEquals("Remove password", password.getText().toString());
        page.findViewById(R.id.ll_haspassword).performClick();
        // After the confirmation the beacon has no password, the label offers to add one, and the
        // modify button is hidden.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(beacon.password);
        assertEquals("Add password", password.getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.modifypassword).getVisibility());
    }

    @Test
    public void leavingWhileThePasswordIsRemoved() {
        View page = connect();
        DetailActivity detail = detail(page);
        page.findViewById(R.id.ll_haspassword).performClick();
        // Runs the queued tasks so the confirmation dialog is shown before its button is tapped.
        TestBeacons.run(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the confirmation alone, which sends the removal
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the user leaves before the answer, and Android ends the screen
        shadowOf(detail).clickMenuItem(android.R.id.home);
        // Ends the screen by hand while the removal still has no answer.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(detail);
        instrumentation.callActivityOnStop(detail);
        instrumentation.callActivityOnDestroy(detail);
        // Six seconds let any answer or timeout of the removal arrive after the screen is gone,
        // and the test expects no toast from it.
        TestBeacons.run(6000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void powerOffAfterItsConfirmation() {
        View page = connect();
        page.findViewById(R.id.poweroff).performClick();
        // Declining leaves the power-off flag unset.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ConnectService.powerOffRequested);
        page.findViewById(R.id.poweroff).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // 600 ms let the command reach the beacon and the screen end with result 11.
        TestBeacons.run(600);
        assertTrue(beacon.poweredOff);
        assertEquals(11, shadowOf(detail(page)).getResultCode());
    }

    @Test
    public void factoryResetReachesTheBeacon() {
        View page = connect();
        page.findViewById(R.id.resetfactory).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        TestBeacons.run(500);
        // A reset clears the password and the first slot's data, and the screen finishes.
        assertNull(beacon.password);
        assertEquals(0, beacon.slots[0].data.length);
        assertTrue(detail(page).isFinishing());
    }

    @Test
    public void theSensorEntryOpensTheSensorScreen() {
        View page = connect();
        // The row labelled Sensor data opens SensorActivity.
        tapText(page, "Sensor data");
        assertTrue(started(page).contains(SensorActivity.class.getName()));
    }

    @Test
    public void theSensorEntryWithoutSensorFramesSaysSo() {
        // With this frame mask and slot 2 set by slot(2, 1000), the tab finds no sensor frame and
        // shows a dialog instead of starting SensorActivity.
        beacon.frameMask = 0x507;
        beacon.slot(2, 1000);
        View page = connect();
        tapText(page, "Sensor data");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestBeacons.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No sensor frame"));
        assertFalse(started(page).contains(SensorActivity.class.getName()));
    }
}
