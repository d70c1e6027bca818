/*
 * Robolectric tests cover both paths of the global tab's firmware button. On the Telink OTA path
 * the picked image is written to the beacon and progress goes to the tab's listener; on the Nordic
 * path the beacon is put into DFU mode and DfuService is started for it. Each test creates the
 * beacon first, then openGlobalTab connects through the scan list and stores the detail screen
 * that pick needs, and pick returns the file through the content chooser the button starts.
 * Progress is checked in the progress dialog the tab shows, and completion by the screen
 * finishing.
 */
package com.melrelix.beaconplus.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.TestBeacons;
import com.melrelix.beaconplus.sdk.constants.BleConstants;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.services.DfuService;
import com.melrelix.beaconplus.sdk.telinkota.OtaListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.beacon.ui.adapter.FramePagerAdapter;
import app.sensor.SlotSettingsFragment;
import beacon.StandInBeacon;
import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The global tab's firmware button: the user picks a file and the beacon is updated, over Telink
 * OTA or Nordic DFU. Driven through the tab as a user does it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Gives each test fresh files, which are removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    /**
     * Set by openGlobalTab and used by pick and the checks, so openGlobalTab must run first.
     */
    private DetailActivity detail;

    @Before
    public void setUp() {
        app = TestBeacons.setUp();
    }

    /**
     * Connects to the only beacon around from the scan list and returns its global tab.
     */
    private SlotSettingsFragment openGlobalTab() throws Exception {
        Activity scan = TestBeacons.launch(app);
        // Three simulated seconds let the scan list fill before its first row is tapped.
        TestBeacons.run(3000);
        ((RecyclerView) scan.findViewById(R.id.scan_recycle)).getChildAt(0).performClick();
        // The detail screen is built from the intent the scan screen started, because Robolectric
        // only records that intent.
        detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        // These beacons have no password set, so no dialog is shown and two seconds are enough for
        // the tabs to be built.
        TestBeacons.run(2000);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Fragment 0 of the pager is the global tab.
        return (SlotSettingsFragment) ((FramePagerAdapter) pager.getAdapter()).getFragment(0);
    }

    /**
     * Taps the firmware button and picks the file.
     */
    private void pick(File file) {
        detail.findViewById(R.id.updatefirmware).performClick();
        // The button must start a content chooser for a result; the picked file comes back as the
        // data URI of that result.
        ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aTelinkBeaconTakesThePickedImageWhole() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:0C:01", TestBeacons.IBEACON);
        // This hardware value chooses the Telink path instead of the Nordic one.
        beacon.hardware = BleConstants.TELINK_VERSION;
        SlotSettingsFragment tab = openGlobalTab();
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) {
            // A varying byte pattern, so a dropped, reordered or shifted byte shows in the
            // comparison below.
            image[i] = (byte) (i * 7);
        }
        File file = folder.newFile("firmware.bin");
        Files.write(file.toPath(), image);
        final List<String> seen = new ArrayList<>();
        final OtaListener tabListener = tab.telinkOtaListener;
        // Wraps the tab's listener so each call is recorded while the tab still reacts as it
        // normally would.
        tab.telinkOtaListener = new OtaListener() {
            @Override
            public void onStart() {
                tabListener.onStart();
            }

            @Override
            public void onProgress(int progress) {
                tabListener.onProgress(progress);
                // Read after the tab's listener has run, so the message is the one the tab set for
                // this progress.
                ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
                seen.add(progress + " " + shadowOf(dialog).getMessage());
            }

            @Override
            public void onFinish() {
                // Recorded before delegating, so the order in seen does not depend on what the tab
                // does on finish.
                seen.add("finish");
                tabListener.onFinish();
            }

            @Override
            public void onError(MTException error) {
                seen.add("error");
                tabListener.onError(error);
            }
        };

        pick(file);
        TestBeacons.run(1000);

        String updating = app.getString(R.string.otaing);
        // The 40-byte image gives three reports, at 33, 66 and 100 percent, then finish, with no
        // error in between.
        assertEquals(Arrays.asList("33 " + updating, "66 " + updating, "100 " + updating, "finish"), seen);
        // the packets carry no length: the beacon keeps the last block padded with 0xFF
        byte[] padded = Arrays.copyOf(image, 48);
        Arrays.fill(padded, 40, 48, (byte) 0xFF);
        assertArrayEquals(padded, beacon.otaImage);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void startDfuOnANordicBeaconStartsTheDfuServiceForItAndTheFile() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:0C:02", TestBeacons.IBEACON);
        openGlobalTab();
        File file = folder.newFile("firmware.zip");
        // Drops services started while connecting, so the next one seen is the one the file pick
        // started.
        shadowOf(app).clearStartedServices();

        pick(file);
        // Three seconds let the DFU command reach the beacon and the service start.
        TestBeacons.run(3000);

        assertTrue(beacon.dfuMode);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        // The service is given the device to update and the local path of the picked file.
        assertEquals(beacon.mac, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(file.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // an OTA advertisement still on its way when the scan stopped starts nothing more
        ArrayList<ScanResult> late = new ArrayList<>();
        late.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(beacon.mac),
                ScanRecord.parseFromBytes(beacon.scanRecords().get(0)), beacon.rssi, 0));
        // The same advertisement is delivered again on the scan's found action, and the tab must
        // not start a second service for it.
        app.sendBroadcast(new Intent("com.melrelix.beaconplus.sdk.ACTION_FOUND")
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, late));
        TestBeacons.run(100);
        assertNull(shadowOf(app).getNextStartedService());

        // the service's progress reaches the tab
        dfuProgress(beacon.mac, 40);
        // The tab's progress dialog takes its percentage from the service broadcast.
        assertEquals(40, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        dfuProgress(beacon.mac, DfuBaseService.PROGRESS_COMPLETED);
        // A completed broadcast ends the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anOtaAdvertisementAfterTheTimeoutStartsNothing() throws Exception {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:0C:03", TestBeacons.IBEACON);
        openGlobalTab();
        File file = folder.newFile("firmware.zip");
        shadowOf(app).clearStartedServices();
        // the beacon takes the DFU command but is not heard from again
        beacon.poweredOff = true;

        pick(file);
        // Twenty-six seconds outlast the wait for the beacon to come back, after which the dialog
        // shows the error string.
        TestBeacons.run(26000);
        assertEquals(app.getString(R.string.error), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        ArrayList<ScanResult> late = new ArrayList<>();
        late.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(beacon.mac),
                ScanRecord.parseFromBytes(beacon.scanRecords().get(0)), beacon.rssi, 0));
        app.sendBroadcast(new Intent("com.melrelix.beaconplus.sdk.ACTION_FOUND")
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, late));
        TestBeacons.run(100);
        // Once the wait has failed, a late advertisement starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Reports progress as the DFU service does.
     */
    private void dfuProgress(String mac, int progress) {
        // A local broadcast with the action and extras of DfuBaseService, addressed by MAC.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, progress));
        // Gives the main looper time to deliver the broadcast before the dialog is read.
        TestBeacons.run(100);
    }
}
