/*
 * Configures a beacon's advertising slots through DetailActivity's pager under Robolectric. Each
 * test seeds a StandInBeacon, connect walks the scan list to a DetailActivity, openSlot pages to a
 * slot's fragment, and fields are edited through the spinners, text rows, seek bars and popups a
 * user touches before save presses the save button and runs a second. A later connect leaves and
 * reconnects, so the values then shown come from the beacon rather than the earlier screen. The
 * scan, started and detail fields carry one connection into the next and are first set by connect.
 */
package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.beacon.ui.adapter.FramePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;
import com.melrelix.beaconplus.sdk.Utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import beacon.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class SlotConfigTest {
    private Application app;
    private Activity scan;
    /**
     * The intent that started the current detail screen, needed to hand its result back to the
     * scan screen.
     */
    private Intent started;
    private DetailActivity detail;
    private ViewPager pager;

    @Before
    public void setUp() {
        app = TestBeacons.setUp();
    }

    /**
     * A beacon with six slots, the number the connectable command that ends each slot write
     * carries.
     */
    private StandInBeacon beacon(String mac, String... slots) {
        String[] six = {"", "", "", "", "", ""};
        // Slots past the given ones keep the padding; more than six makes the copy throw.
        System.arraycopy(slots, 0, six, 0, slots.length);
        return TestBeacons.beacon(app, mac, six);
    }

    /**
     * Connects through the scan list as a user does; a second call first leaves the open
     * connection with the toolbar's back arrow.
     */
    private void connect() throws Exception {
        if (scan == null) {
            scan = TestBeacons.launch(app);
        } else {
            // The back arrow ends the detail screen; its result is then delivered to the scan
            // activity against the intent that started it, as on a real return.
            shadowOf(detail).clickMenuItem(android.R.id.home);
            TestBeacons.run(1000);
            shadowOf(scan).receiveResult(started, shadowOf(detail).getResultCode(), null);
        }
        // The scan runs three seconds before its first row is tapped.
        TestBeacons.run(3000);
        ((RecyclerView) scan.findViewById(R.id.scan_recycle)).getChildAt(0).performClick();
        started = shadowOf(scan).getNextStartedActivity();
        detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
        // Two seconds let the connection read the beacon's slots before the pager is used.
        TestBeacons.run(2000);
        pager = detail.findViewById(R.id.viewpager);
    }

    private View openSlot(int slot) {
        // Page 0 comes before the slots, so slot n is page n + 1; slot 2 is page 3, the tab
        // labelled Slot3.
        pager.setCurrentItem(slot + 1);
        TestBeacons.run(100);
        return ((FramePagerAdapter) pager.getAdapter()).getFragment(slot + 1).getView();
    }

    private void save() {
        detail.findViewById(R.id.save_changes).performClick();
        TestBeacons.run(1000);
    }

    /**
     * The text field of the advertised data row named key.
     */
    private EditText field(View slot, String key) {
        ViewGroup rows = slot.findViewById(R.id.ll_multstexts);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched on their shown name; a missing key fails the test instead of
            // returning null.
            if (key.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row.findViewById(R.id.value);
            }
        }
        throw new AssertionError(key + " not shown");
    }

    private void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by their string form.
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                TestBeacons.run(100);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Moves the bar's thumb to progress with a finger's tap.
     */
    private void drag(SeekBar bar, int progress) {
        // The x of the tap is the left padding plus the track's share for progress; with a
        // 500-pixel track, no padding and a max of 100, progress 25 lands 125 pixels in.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) progress / bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // A down and an up at the same spot, 50 ms apart, make a tap, which moves progress to
        // where the finger landed.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        TestBeacons.run(100);
    }

    @Test
    public void anIBeaconAndAUrlSlotAreSavedAndReadBack() throws Exception {
        beacon("C0:00:00:00:02:01", TestBeacons.IBEACON, TestBeacons.UID);
        connect();
        View slot = openSlot(0);
        field(slot, "UUID").setText("11111111-2222-3333-4444-555555555555");
        field(slot, "Major").setText("300");
        field(slot, "Minor").setText("4");
        save();
        slot = openSlot(2);
        select((Spinner) slot.findViewById(R.id.spinner), "URL");
        select((Spinner) slot.findViewById(R.id.url_scheme), "https://");
        field(slot, "Url").setText("example.com");
        save();
        // After saving, slot index 2's tab is relabelled with its new type.
        assertEquals("Slot3\n URL", ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(3).getText().toString());

        // Reconnecting reads the slots back from the beacon.
        connect();
        slot = openSlot(0);
        assertEquals("11111111-2222-3333-4444-555555555555", field(slot, "UUID").getText().toString());
        assertEquals("300", field(slot, "Major").getText().toString());
        assertEquals("4", field(slot, "Minor").getText().toString());
        slot = openSlot(2);
        assertEquals("https://", ((Spinner) slot.findViewById(R.id.url_scheme)).getSelectedItem());
        assertEquals("example.com", field(slot, "Url").getText().toString());
    }

    @Test
    public void aBadUuidWritesNothing() throws Exception {
        StandInBeacon beacon = beacon("C0:00:00:00:02:02", TestBeacons.IBEACON, TestBeacons.UID);
        connect();
        // The last character is not hex, so the save is refused before anything is written and
        // slot 0 keeps its iBeacon data.
        field(openSlot(0), "UUID").setText("11111111-2222-3333-4444-55555555555Z");
        save();
        assertEquals(app.getString(R.string.dataformatincorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(TestBeacons.IBEACON, Tools.bytesToHexString(beacon.slots[0].data));
    }

    @Test
    public void lineKeysTheBeaconRefusesFailTheSave() throws Exception {
        StandInBeacon beacon = beacon("C0:00:00:00:02:04", TestBeacons.IBEACON, TestBeacons.UID);
        beacon.refuseLineKeys = true;
        connect();
        View slot = openSlot(0);
        select((Spinner) slot.findViewById(R.id.spinner), "LineBeacon");
        field(slot, "Hwid").setText("0102030405");
        field(slot, "Vendor_Key").setText("0A0B0C0D");
        field(slot, "Lot_Key").setText("1122334455667788");
        save();
        // A refused key write fails the whole save and slot 0 keeps its iBeacon data.
        assertEquals(app.getString(R.string.writefail), ShadowToast.getTextOfLatestToast());
        assertEquals(TestBeacons.IBEACON, Tools.bytesToHexString(beacon.slots[0].data));

        // The fields still hold the edits, so the second save sends them again.
        beacon.refuseLineKeys = false;
        save();
        assertEquals(app.getString(R.string.writesus), ShadowToast.getTextOfLatestToast());
        assertEquals("0102030405", beacon.lineHwid);
        assertEquals("1122334455667788", beacon.lineLotKey);
        assertFalse(TestBeacons.IBEACON.equals(Tools.bytesToHexString(beacon.slots[0].data)));
    }

    @Test
    public void aTriggerIsSavedWithItsSlotAndReadBack() throws Exception {
        StandInBeacon beacon = beacon("C0:00:00:00:02:03", TestBeacons.IBEACON, TestBeacons.UID, "A109");
        beacon.triggerMask = 1 | 1 << 16;
        // The masks are set before connect, which reads them from the beacon.
        beacon.frameMask |= 0x4000;
        connect();
        View slot = openSlot(2);
        slot.findViewById(R.id.enable_trigger).performClick();
        slot.findViewById(R.id.trigger_type).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvoc_below_data).performClick();
        // Progress 6000 reads back below as the tip's <= 6000 ppb.
        drag((SeekBar) slot.findViewById(R.id.trigger_condition), 6000);
        slot.findViewById(R.id.sw_alwaysAdvertising).performClick();
        // The dialog left by the switch is dismissed so later touches reach the slot page.
        ShadowDialog.getLatestDialog().dismiss();
        drag((SeekBar) slot.findViewById(R.id.sb_triggeradv), 9);
        save();
        // The saved trigger bytes; after reconnecting they read back as TVOC below, <= 6000 ppb,
        // the switch off and 1000ms.
        assertEquals("1000001770E8030001", Tools.bytesToHexString(beacon.triggers[2]));

        connect();
        slot = openSlot(2);
        assertEquals("TVOC below", ((TextView) slot.findViewById(R.id.trigger_type)).getText().toString());
        String tip = ((TextView) slot.findViewById(R.id.trigger_tip)).getText().toString();
        assertTrue(tip, tip.contains("<= 6000 ppb"));
        assertFalse(((Switch) slot.findViewById(R.id.sw_alwaysAdvertising)).isChecked());
        assertEquals("1000ms", ((TextView) slot.findViewById(R.id.trigger_advvalue)).getText().toString());
        // nothing edited: the page is left without the unsaved-changes warning
        openSlot(1);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertFalse(warning != null && warning.isShowing());
    }

    @Test
    public void aSlotOfATypeTheBeaconDoesNotListShowsNotSetAndIsLeftWithoutAWarning() throws Exception {
        StandInBeacon beacon = beacon("C0:00:00:00:02:04", TestBeacons.IBEACON, TestBeacons.UID);
        // Clearing bit 0 of the frame mask leaves slot 1's type out of what the beacon lists.
        beacon.frameMask &= ~1;
        connect();
        assertEquals(app.getString(R.string.notset), ((Spinner) openSlot(1).findViewById(R.id.spinner)).getSelectedItem());
        openSlot(0);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertFalse(warning != null && warning.isShowing());
    }

    @Test
    public void aTemperatureTriggerTurnedOffAndOnKeepsItsThreshold() throws Exception {
        StandInBeacon beacon = beacon("C0:00:00:00:02:05", TestBeacons.IBEACON, TestBeacons.UID, "A109");
        beacon.triggerMask = 1 << 1;
        beacon.frameMask |= 0x4000;
        // A trigger already stored on the beacon for slot index 2.
        beacon.triggers[2] = Tools.hexStringToByte("0100000014E8030001");
        connect();
        View slot = openSlot(2);
        // Off and then on again: the threshold must survive, shown as >= 20 °C and kept in the
        // first five bytes written.
        slot.findViewById(R.id.enable_trigger).performClick();
        slot.findViewById(R.id.enable_trigger).performClick();
        String tip = ((TextView) slot.findViewById(R.id.trigger_tip)).getText().toString();
        assertTrue(tip, tip.contains(">= 20 °C"));
        save();
        assertEquals("0100000014", Tools.bytesToHexString(beacon.triggers[2]).substring(0, 10));
    }
}
