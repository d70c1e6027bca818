/*
 * Runs MTCentralManager end to end against simulated beacons created through TestBeacons on
 * Robolectric's Bluetooth shadows. setUp starts the service and copies each scan callback's list
 * into found. scan() starts a scan, calls TestBeacons.run(1500) and picks the peripheral by mac.
 * connect() records every status, answers the password prompt and keeps the last error, after
 * which each test asserts on frames, slots, encrypted commands, sensor history or a failure path.
 */
package com.melrelix.beaconplus.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrelix.beaconplus.TestBeacons;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.ConnectionStatus;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.frames.IBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.LineBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.UidFrame;
import com.melrelix.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.melrelix.beaconplus.sdk.interfaces.GetPasswordListener;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;
import com.melrelix.beaconplus.sdk.interfaces.MTCentralManagerListener;
import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.MTSensorModel;
import com.melrelix.beaconplus.sdk.model.SensorHTModel;
import com.melrelix.beaconplus.sdk.model.SensorTempModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import beacon.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private Application app;
    private MTCentralManager manager;
    /**
     * The list is replaced wholesale on each scan callback, so it holds only the latest list of
     * peripherals.
     */
    private final List<MTPeripheral> found = new ArrayList<>();
    /**
     * Statuses collect in order across the whole test and are never cleared, so later assertions
     * see every step the connection took.
     */
    private final List<ConnectionStatus> statuses = new ArrayList<>();
    /**
     * Holds only the most recent exception passed to onError; it stays null if none arrives.
     */
    private MTException error;

    @Before
    public void setUp() {
        app = TestBeacons.setUp();
        manager = MTCentralManager.getInstance(app);
        manager.startService();
        manager.setMTCentralManagerListener(new MTCentralManagerListener() {
            @Override
            public void onScanedPeripheral(List<MTPeripheral> peripherals) {
                found.clear();
                found.addAll(peripherals);
            }
        });
    }

    private MTPeripheral scan(String mac) {
        manager.startScan();
        TestBeacons.run(1500);
        for (MTPeripheral peripheral : found) {
            if (peripheral.mMTFrameHandler.getMac().equals(mac)) {
                return peripheral;
            }
        }
        // A beacon that did not show up fails the test with its mac in the message, instead of a
        // null reaching later calls.
        throw new AssertionError(mac + " not found");
    }

    private void connect(MTPeripheral peripheral, final String password) {
        manager.connect(peripheral, new ConnectionStatueListener() {
            @Override
            public void onUpdateConnectionStatus(ConnectionStatus status, GetPasswordListener getPasswordListener) {
                statuses.add(status);
                // The password is handed over only at this status, so for a beacon without a
                // password the supplied string is never used.
                if (status == ConnectionStatus.PASSWORDVALIDATING) {
                    getPasswordListener.getPassword(password);
                }
            }

            @Override
            public void onError(MTException exception) {
                error = exception;
            }
        });
        TestBeacons.run(500);
    }

    @Test
    public void scanListsEachBeaconWithWhatItAdvertises() {
        TestBeacons.beacon(app, "C0:00:00:00:00:01", TestBeacons.IBEACON);
        TestBeacons.beacon(app, "C0:00:00:00:00:02", TestBeacons.UID);
        IBeaconFrame iBeacon = (IBeaconFrame) scan("C0:00:00:00:00:01").mMTFrameHandler.getAdvFrames().get(0);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", iBeacon.getUuid());
        assertEquals(2, iBeacon.getMinor());
        UidFrame uid = (UidFrame) scan("C0:00:00:00:00:02").mMTFrameHandler.getAdvFrames().get(0);
        assertEquals("0B0C0D0E0F10", uid.getInstanceId());
        // found holds the latest callback's list, which by this point contains both beacons.
        assertEquals(2, found.size());
        assertTrue(found.get(0).mMTFrameHandler.isConnectable());
    }

    @Test
    public void connectingWithThePasswordReadsEveryStepAndTheSlots() {
        // The third slot is given as "", which is why allFrames.get(2) is expected to read as
        // FrameNone.
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:00:03", TestBeacons.IBEACON, TestBeacons.UID, "");
        beacon.password = "12345678";
        MTPeripheral peripheral = scan(beacon.mac);
        connect(peripheral, "12345678");

        assertEquals(ConnectionStatus.COMPLETED, statuses.get(statuses.size() - 1));
        // Status values 1 to 12 must appear at positions 0 to 11, so every handshake step happened
        // once and in order before COMPLETED.
        for (int i = 1; i <= 12; i++) {
            assertEquals(i, statuses.get(i - 1).getValue());
        }
        MTConnectionHandler handler = peripheral.mMTConnectionHandler;
        assertEquals(FrameType.FrameiBeacon, handler.allFrames.get(0).getFrameType());
        // 1000 is the default interval of a StandInBeacon slot.
        assertEquals(1000, handler.allFrames.get(0).getAdvInterval());
        assertEquals("0102030405060708090A", ((UidFrame) handler.allFrames.get(1)).getNamespaceId());
        assertEquals(FrameType.FrameNone, handler.allFrames.get(2).getFrameType());
        // One trigger is read per slot, giving three entries.
        assertEquals(3, handler.triggers.size());
        assertEquals("SB-1", handler.systeminfos.get("Model"));
        // With a password set, the enum constant's name from its tenth character onward must be
        // "REQUIRE".
        assertEquals("REQUIRE", handler.getPasswordState().name().substring(9));
    }

    @Test
    public void aWrongPasswordEndsInAnError() {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:00:04", TestBeacons.UID);
        beacon.password = "12345678";
        connect(scan(beacon.mac), "87654321");
        // A rejected password is reported only through onError; the status list shows neither
        // completion nor a disconnect.
        assertEquals("Wrong password", error.getMessage());
        assertFalse(statuses.contains(ConnectionStatus.COMPLETED));
        assertFalse(statuses.contains(ConnectionStatus.DISCONNECTED));
    }

    @Test
    public void anEncryptedCommandReachesTheBeaconAndItsCallback() {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:00:05", TestBeacons.UID);
        beacon.password = "12345678";
        MTPeripheral peripheral = scan(beacon.mac);
        connect(peripheral, "12345678");
        // A one-element array lets the anonymous callback write a result that the test body can
        // then read.
        final boolean[] result = new boolean[1];
        peripheral.mMTConnectionHandler.removePassword(new MTCOperationCallback() {
            @Override
            public void onOperation(boolean success, MTException e) {
                result[0] = success;
            }
        });
        TestBeacons.run(100);
        assertTrue(result[0]);
        // The beacon's password being null proves the encrypted command was decrypted and acted
        // on, not merely acknowledged.
        assertNull(beacon.password);
    }

    @Test
    public void aLineBeaconSlotReadsItsHwid() {
        // The slot bytes A1 0B are followed by five hwid bytes, which the frame reads back as the
        // string "0102030405".
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:00:06", "A10B0102030405");
        MTPeripheral peripheral = scan(beacon.mac);
        connect(peripheral, "");
        assertEquals("0102030405", ((LineBeaconFrame) peripheral.mMTConnectionHandler.allFrames.get(0)).getHwid());
    }

    @Test
    public void historyRecordsReadUnderALocaleWithADecimalComma() {
        // The default locale is saved and restored in finally so that GERMANY, with its decimal
        // comma, cannot leak into later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:00:07", "A101");
            beacon.frameMask = 0x400;
            // The first four bytes are the record time (1), which the beacon compares with the
            // requested bound. The pairs 21,0x80 and 40,0x40 decode to 21.5 and 40.25.
            beacon.addRecord(0x0c, new byte[]{0, 0, 0, 1, 21, (byte) 0x80, 40, 0x40});
            beacon.addRecord(0x33, new byte[]{0, 0, 0, 1, 22, 0x40});
            MTPeripheral peripheral = scan(beacon.mac);
            connect(peripheral, "");
            final List<MTSensorModel> results = new ArrayList<>();
            MTSensorOperateCallback<MTSensorModel> callback = new MTSensorOperateCallback<MTSensorModel>() {
                @Override
                public void onResult(MTSensorModel result) {
                    results.add(result);
                }
            };
            // Tools.intToBytes(2) is the time bound, so records stamped 1 are included.
            peripheral.mMTConnectionHandler.getMtSensorHandler().readSensorHistory(Tools.intToBytes(2), callback);
            TestBeacons.run(100);
            peripheral.mMTConnectionHandler.getMtSensorHandler().readTempSensorHistory(Tools.intToBytes(2), callback);
            TestBeacons.run(100);
            assertEquals(21.5f, ((SensorHTModel) results.get(0)).getTemperature(), 0.001f);
            assertEquals(40.25f, ((SensorHTModel) results.get(0)).getHumidity(), 0.001f);
            // The temperature model is at index 2, not 1, because the first history read already
            // added two results.
            assertEquals(22.25f, ((SensorTempModel) results.get(2)).getTemperature(), 0.001f);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aCommandSentAfterTheLinkDroppedFailsItsCallback() {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:00:08", TestBeacons.UID);
        MTPeripheral peripheral = scan(beacon.mac);
        connect(peripheral, "");
        beacon.dropConnection();
        // Running the looper after the drop lets the disconnect be handled before the command is
        // issued.
        TestBeacons.run(100);
        final List<Boolean> results = new ArrayList<>();
        peripheral.mMTConnectionHandler.setBroadcastRate(1, new MTCOperationCallback() {
            @Override
            public void onOperation(boolean success, MTException e) {
                results.add(success);
            }
        });
        TestBeacons.run(100);
        // Exactly one callback, with false, shows the command failed once instead of hanging or
        // being reported twice.
        assertEquals(1, results.size());
        assertFalse(results.get(0));
    }

    @Test
    public void afterStopServiceConnectingDoesNothing() {
        StandInBeacon beacon = TestBeacons.beacon(app, "C0:00:00:00:00:09", TestBeacons.UID);
        MTPeripheral peripheral = scan(beacon.mac);
        manager.stopService();
        connect(peripheral, "");
        // After stopService the listener never fires, and no peripheral is recorded as connected.
        assertTrue(statuses.isEmpty());
        assertNull(manager.getConnectedMTPeripheral(beacon.mac));
    }

    @Test
    public void withoutBluetoothHardwareAScanStartsAndStopsQuietly() {
        // The shadow adapter reports no Bluetooth support; the test passes as long as neither
        // startScan nor stopScan throws.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        manager.startScan();
        manager.stopScan();
    }
}
