/*
 * Runs the app end to end on the Android host and prints what each stage shows. It reads the
 * server URL from the manifest and serves files from stubs/data on that port. It sets up the
 * device, then goes from the splash screen to the tracker screen using the intent the splash
 * started. Then it waits for the channel rows to reach the data store and drives two overlay
 * requests through the augmentation host. The finally block cleans up the data manager and stops
 * the server even when a step throws.
 */
package com.rentatix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.rentatix.rentatix.R;
import com.rentatix.rentatix.TrackerActivity;
import com.rentatix.rentatix.application.DataManager;
import com.rentatix.rentatix.augmentationevents.AugmentationDataRequired;
import com.rentatix.stubs.ArEngine;
import com.rentatix.stubs.ChannelServer;
import com.rentatix.template.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start command: runs the app in Robolectric (the Android host) against the server
 * stand-in, and prints what each screen shows. It asserts nothing and is not part of the tests.
 * With -DlocationOff=true the device's location services are off.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Index of the next shown dialog not yet printed, so each printDialogs call prints only
     * dialogs that are new since the last call.
     */
    private int dialogsSeen = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's meta-data entry under DataManager.SERVER_URL gives both the server's port
        // here and the base of the overlay URLs below.
        String serverURL = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(DataManager.SERVER_URL);
        ChannelServer server = new ChannelServer(new File("stubs/data"), new URL(serverURL).getPort());
        try {
            // The device: 1 GiB free, and a location fix by the Thames unless location is off
            ShadowStatFs.registerStats(app.getExternalFilesDir(null), 262144, 262144, 262144);
            LocationManager locationManager = app.getSystemService(LocationManager.class);
            // Boolean.getBoolean reads the JVM system property, so the flag is passed with -D
            // rather than as a program argument.
            if (Boolean.getBoolean("locationOff")) {
                shadowOf(locationManager).setLocationEnabled(false);
            } else {
                Location here = new Location(LocationManager.GPS_PROVIDER);
                here.setLatitude(51.5074);
                here.setLongitude(-0.1278);
                shadowOf(locationManager).simulateLocation(here);
            }

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ProgressBar spinner = splash.findViewById(R.id.loadingIcon);
            print("Splash: full screen " + ((splash.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) + ", spinner shown "
                    + (spinner.getVisibility() == View.VISIBLE) + ", spinning " + spinner.isIndeterminate());
            // Advancing the main looper's clock by 4 s lets the splash's delayed work run, after
            // which it should have started the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent intent = shadowOf(splash).getNextStartedActivity();
            print("Splash after 4 s: finishing " + splash.isFinishing() + ", started "
                    + intent.getComponent().getClassName() + " with user agent tag \""
                    + intent.getStringExtra(TrackerActivity.EXTRA_USER_AGENT_TAG) + "\" and app version \""
                    + intent.getStringExtra(TrackerActivity.EXTRA_APP_VERSION) + "\"");
            printDialogs();

            // The tracker is built from the splash's own intent, so the user agent tag and app
            // version printed above reach it unchanged.
            ActivityController<TrackerActivity> controller = Robolectric.buildActivity(TrackerActivity.class, intent);
            // Only create runs here, so the indicator's state is read before start and resume
            // begin setup.
            TrackerActivity tracker = controller.create().get();
            final ProgressBar indicator = tracker.findViewById(R.id.rentatix_progress_indicator);
            print("Tracker: progress indicator shown " + (indicator.getVisibility() == View.VISIBLE));
            controller.start().resume().visible();
            // Setup ends either by hiding the indicator or, on failure, by finishing the tracker;
            // waiting on both avoids spending the full 5 s on a failure.
            waitFor(() -> indicator.getVisibility() != View.VISIBLE || tracker.isFinishing());
            printDialogs();
            print("Tracker after setup: progress indicator shown " + (indicator.getVisibility() == View.VISIBLE));

            DataManager dataManager = DataManager.getInstance();
            // The row count is taken once setup is done, so the wait below ends only when rows
            // beyond that count arrive.
            final int preloaded = storedRows(dataManager).size();
            // The channel data the server sends joins the preloaded rows
            waitFor(() -> storedRows(dataManager).size() > preloaded);
            print("Data store:");
            for (String row : storedRows(dataManager)) {
                print("  " + row);
            }

            ArEngine engine = new ArEngine(dataManager.getAugmentationHost());
            // The thames request's getXml stays null until the overlay's XML has been handed back,
            // which is what the wait checks.
            final AugmentationDataRequired thames = engine.requestOverlay("thames", serverURL + "overlays/thames",
                    "aug://thames", false, false);
            waitFor(() -> thames.getXml() != null);
            // The missing overlay is expected to fail, and the failure is seen through the toast
            // the tracker shows.
            engine.requestOverlay("missing", serverURL + "overlays/missing", "aug://missing", true, false);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            print("Tracker shows the toast: " + ShadowToast.getTextOfLatestToast());
            printDialogs();
        } finally {
            // The no-argument getInstance can return null if a step failed before the data manager
            // was created, and cleanUp is then skipped.
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp();
            }
            server.stop();
        }
    }

    /**
     * Reads every channel row, ordered by id, as "id | data"; try-with-resources closes the cursor
     * even if reading throws.
     */
    private static List<String> storedRows(DataManager dataManager) {
        List<String> stored = new ArrayList<String>();
        try (Cursor rows = dataManager.getDataStore().getReadableDatabase()
                .rawQuery("SELECT id, data FROM channels ORDER BY id", null)) {
            while (rows.moveToNext()) {
                stored.add(rows.getString(0) + " | " + rows.getString(1));
            }
        }
        return stored;
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }

    private void printDialogs() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            print("Dialog: " + shadowOf((AlertDialog) dialogs.get(dialogsSeen)).getMessage());
        }
    }

    /**
     * Runs the main looper until the condition holds, for 5 s at most.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a looper idle plus a 50 ms sleep, about 5 s. The sleep lets
        // background threads post their results. On timeout it returns without error and the
        // caller goes on.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
