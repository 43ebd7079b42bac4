/*
 * Helpers shared by the channel sync tests. They start the ChannelServer stub on the port of the
 * server URL in the manifest meta-data, and fake free storage and location fixes through
 * Robolectric shadows. They pump the main looper while real background threads run, and read
 * channel ids straight from the database. TAG and VERSION are the values passed to
 * DataManager.getInstance.
 */
package com.rentatix.rentatix.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.rentatix.stubs.ChannelServer;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the device, the server stand-in, the setup callback's record and waiting for
 * the background threads.
 */
final class TestDevice {
    /**
     * The same tag and version SplashActivityTest expects in the tracker's launch extras.
     */
    static final String TAG = "HTLivePage";
    static final String VERSION = "1.0";

    private TestDevice() {
    }

    /**
     * Reads the meta-data entry keyed by DataManager.SERVER_URL from this app's own manifest.
     */
    static String serverURL(Application app) throws PackageManager.NameNotFoundException {
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(DataManager.SERVER_URL);
    }

    static ChannelServer startServer(Application app) throws Exception {
        // The URL must name an explicit port, because URL.getPort gives -1 otherwise; stubs/data
        // is resolved against the working directory.
        return new ChannelServer(new File("stubs/data"), new URL(serverURL(app)).getPort());
    }

    /**
     * 1 GiB free in the app's files directory.
     */
    static void giveFreeSpace(Application app) {
        // 262144 blocks of Robolectric's 4096-byte block make 1 GiB, and total, free and available
        // are equal, so the whole volume counts as free.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 262144, 262144, 262144);
    }

    static void moveTo(Application app, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current elapsed time, so a fix given after idleFor carries a later time
        // than the one before.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /**
     * Runs the main looper until the condition holds, for 5 s at most.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of at least 50 ms each, about 5 s; it returns without failing when
        // time runs out.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /**
     * Lets the background threads go on for a while, running what they post.
     */
    static void settle() throws InterruptedException {
        // idle runs only what is due now and does not move the looper clock, so delayed tasks such
        // as a timed retry still need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep gives background threads time to work; the second idle then runs what
        // they posted meanwhile.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> storedIds(DataManager dataManager) {
        List<String> ids = new ArrayList<String>();
        // The cursor is closed by try-with-resources; rows come sorted by id, so callers compare
        // alphabetic lists.
        try (Cursor rows = dataManager.getDataStore().getReadableDatabase()
                .rawQuery("SELECT id FROM channels ORDER BY id", null)) {
            while (rows.moveToNext()) {
                ids.add(rows.getString(0));
            }
        }
        return ids;
    }

    /**
     * Records what setup tells it.
     */
    static final class Recorder implements RentatixSetupCallback {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onLoadFail(int reason) {
            events.add("fail " + reason);
        }

        @Override
        public void onLoadWarning(int warning) {
            events.add("warning " + warning);
        }
    }
}
