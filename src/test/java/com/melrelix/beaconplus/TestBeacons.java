/*
 * Shared helpers for Robolectric tests of the app. A test calls setUp first, which enables the
 * shadow Bluetooth adapter, nulls each SDK singleton's static instance field and binds a fresh
 * ConnectService; then beacon starts StandInBeacon advertisers, launch opens the first screen, and
 * open, connect or answer move into a beacon's detail screen. Work queues on the paused main
 * looper, so run advances virtual time to let scans, clicks and dialogs happen.
 */
package com.melrelix.beaconplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrelix.beaconplus.activitys.DetailActivity;

import com.melrelix.beaconplus.sdk.ConnectService;
import com.melrelix.beaconplus.sdk.MTCentralManager;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.base.BaseBleManager;
import com.melrelix.beaconplus.sdk.scanner.PendingIntentScanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import beacon.StandInBeacon;

/**
 * Sets up what the system gives the app: Bluetooth on, the bound ConnectService, and fresh SDK
 * singletons for each test; and stand-in beacons to talk to.
 */
public class TestBeacons {
    /**
     * Slot payloads as hex text, which beacon turns into bytes with Tools.hexStringToByte.
     */
    public static final String IBEACON = "A165" + "E2C56DB5DFFB48D2B060D0F5A71096E0" + "0001" + "0002" + "C5";
    public static final String UID = "00" + "0102030405060708090A" + "0B0C0D0E0F10";

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Reflection ties this to a static field named exactly instance in each class; if the
        // field is renamed, setStaticField throws and every test fails.
        for (Class<?> singleton : new Class<?>[]{MTCentralManager.class, BaseBleManager.class, PendingIntentScanner.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // Static flags outlive a test in the same JVM, so they are reset here along with the
        // singletons.
        ConnectService.otaFinished = true;
        ConnectService.powerOffRequested = false;
        // Robolectric.setupService runs the service's creation, and its binder is what any
        // bindService call for ConnectService receives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectService.class),
                Robolectric.setupService(ConnectService.class).onBind(null));
        return app;
    }

    /**
     * Starts the manifest's launcher activity as Android would, with location on and the
     * permissions it asks for granted.
     */
    public static Activity launch(Application app) throws ClassNotFoundException {
        String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Granted before the activity starts, so its permission checks pass; the request it still
        // makes is answered below.
        shadowOf(app).grantPermissions(permissions);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Expects the activity to have asked for permissions during setup; if it did not, request
        // is null and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    public static StandInBeacon beacon(Application app, String mac, String... slots) {
        StandInBeacon beacon = new StandInBeacon(mac, slots.length);
        for (int i = 0; i < slots.length; i++) {
            // Slots are numbered in argument order, from 0.
            beacon.slot(i, 1000, Tools.hexStringToByte(slots[i]));
        }
        beacon.switchOn(app);
        return beacon;
    }

    /**
     * Taps the beacon's row on the scan screen once the scan lists it, and starts the detail
     * screen that the tap asks for, as Android would; returns it when it asks for the password
     * or, without one, once its tabs are up.
     */
    public static DetailActivity open(Activity scan, String mac) {
        // Two seconds of virtual time let the scan list the beacon before the rows are searched.
        run(2000);
        RecyclerView list = scan.findViewById(R.id.scan_recycle);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose texts include the MAC is clicked; with no match nothing is clicked
            // and no started activity is queued.
            if (texts(list.getChildAt(i)).contains(mac)) {
                list.getChildAt(i).performClick();
            }
        }
        // Robolectric records the started intent without creating the activity, so it is built
        // here from that intent.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        run(1000);
        return detail;
    }

    /**
     * Opens the beacon's detail screen from the scan screen and answers its password dialog with
     * this password; returns it once its tabs are up.
     */
    public static DetailActivity connect(Activity scan, String mac, String password) {
        DetailActivity detail = open(scan, mac);
        // Does nothing if no password dialog is showing, so this also works for a beacon without a
        // password.
        answer(password);
        run(1000);
        return detail;
    }

    /**
     * Types the text into the dialog shown last, if it is showing and has a text field, and taps
     * OK.
     */
    public static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The three checks skip a dismissed dialog or one without a text field, making the call a
        // no-op then.
        if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.et_data) != null) {
            ((EditText) dialog.findViewById(R.id.et_data)).setText(text);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // run(0) drains the tasks already due on the main looper, so the click's effects apply
            // before returning.
            run(0);
        }
    }

    public static void run(long millis) {
        // Virtual time only: delayed tasks due within millis run, and nothing waits in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The texts a view shows, its children's included.
     */
    public static String texts(View view) {
        // A TextView ends the recursion and adds a trailing space, so a row showing "Kitchen" and
        // "A1" gives "Kitchen A1 "; buttons are TextViews and count too, and any other leaf view
        // gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

}
