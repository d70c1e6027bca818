package com.melrelix.beaconplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.melrelix.beaconplus.sdk.ConnectService;
import com.melrelix.beaconplus.sdk.MTCentralManager;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.base.BaseBleManager;
import com.melrelix.beaconplus.sdk.scanner.PendingIntentScanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import beacon.StandInBeacon;

/**
 * Sets up what the system gives the app: Bluetooth on, the bound ConnectService, and fresh SDK
 * singletons for each test; and stand-in beacons to talk to.
 */
public class TestBeacons {
    public static final String IBEACON = "A165" + "E2C56DB5DFFB48D2B060D0F5A71096E0" + "0001" + "0002" + "C5";
    public static final String UID = "00" + "0102030405060708090A" + "0B0C0D0E0F10";

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (Class<?> singleton : new Class<?>[]{MTCentralManager.class, BaseBleManager.class, PendingIntentScanner.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ConnectService.otaFinished = true;
        ConnectService.powerOffRequested = false;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectService.class),
                Robolectric.setupService(ConnectService.class).onBind(null));
        return app;
    }

    public static StandInBeacon beacon(Application app, String mac, String... slots) {
        StandInBeacon beacon = new StandInBeacon(mac, slots.length);
        for (int i = 0; i < slots.length; i++) {
            beacon.slot(i, 1000, Tools.hexStringToByte(slots[i]));
        }
        beacon.switchOn(app);
        return beacon;
    }

    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
