/*
 * Drives a full app start on the Robolectric runner: TestBeacons resets the SDK and binds the
 * service, two StandInBeacon objects start advertising, the launcher activity starts, and the main
 * looper advances so scan results reach the list. save then draws the window into a bitmap and
 * writes it as a PNG.
 */
package com.melrelix.beaconplus;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric with two stand-in beacons advertising, prints the rows of the
 * device list and saves the screen as target/screen-scan.png. Run it with the README's start
 * command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setUp must come first: it clears the SDK singletons and binds ConnectService before the
        // beacons and activity use them.
        Application app = TestBeacons.setUp();
        TestBeacons.beacon(app, "C0:FF:EE:00:00:01", TestBeacons.IBEACON, "A101", "A106", "", "", "").name = "Kitchen";
        TestBeacons.beacon(app, "C0:FF:EE:00:00:02", TestBeacons.UID, "20", "A106", "", "", "").name = "Hallway";
        Activity activity = TestBeacons.launch(app);
        // Advances the main looper by three seconds of virtual time so advertisements are
        // delivered and the list fills.
        TestBeacons.run(3000);
        RecyclerView list = activity.findViewById(R.id.scan_recycle);
        System.out.println(((TextView) activity.findViewById(R.id.name)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(TestBeacons.texts(list.getChildAt(i)));
        }
        save(activity, "scan");
    }

    static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }
}
