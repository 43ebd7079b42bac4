/*
 * Tests setup as driven by DataManager.startSetup and by the tracker screen. TestDevice gives free
 * space, a location fix or the recorders that note each callback as text. Each test makes the
 * DataManager singleton, and cleanUp clears it afterwards so the next test starts again.
 */
package com.rentatix.rentatix.application;

import static com.rentatix.rentatix.application.TestDevice.TAG;
import static com.rentatix.rentatix.application.TestDevice.VERSION;
import static com.rentatix.rentatix.application.TestDevice.settle;
import static com.rentatix.rentatix.application.TestDevice.storedIds;
import static com.rentatix.rentatix.application.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.rentatix.rentatix.R;
import com.rentatix.rentatix.RentatixCustomIntentFactory;
import com.rentatix.rentatix.TrackerActivity;
import com.rentatix.rentatix.interfaces.StatusListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two recorders so that a test can start setup twice and tell which callback got which event.
     */
    private final TestDevice.Recorder first = new TestDevice.Recorder();
    private final TestDevice.Recorder second = new TestDevice.Recorder();

    @After
    public void cleanUp() {
        // Without this, the next test's getInstance could return the manager left over from this
        // test.
        DataManager.getInstance().cleanUp();
    }

    /**
     * With free space and a location fix, setup has no reason for warnings 101 or 102.
     */
    private DataManager readyDevice() {
        TestDevice.giveFreeSpace(app);
        TestDevice.moveTo(app, 51.5074, -0.1278);
        return DataManager.getInstance(app, TAG, VERSION);
    }

    @Test
    public void trackerScreenRunsSetupToTheEnd() throws Exception {
        readyDevice();
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class,
                RentatixCustomIntentFactory.getRentatixLaunchIntent(app, TAG, VERSION)).setup().get();
        final View indicator = tracker.findViewById(R.id.rentatix_progress_indicator);

        // The indicator becomes GONE when setup reports that it has loaded.
        waitFor(() -> indicator.getVisibility() == View.GONE);

        assertEquals(View.GONE, indicator.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The data store holds exactly the help and welcome channel rows once setup is done.
        assertEquals(Arrays.asList("help", "welcome"), storedIds(DataManager.getInstance()));
    }

    @Test
    public void trackerTellsFailuresByReasonAndWarningsCanBeDismissed() throws Exception {
        readyDevice();
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class,
                RentatixCustomIntentFactory.getRentatixLaunchIntent(app, TAG, VERSION)).setup().get();

        // Warning 102 shows the location-off message, and its positive button only dismisses the
        // dialog, so the tracker stays open.
        tracker.onLoadWarning(102);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rentatix_location_services_off_error),
                shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(tracker.isFinishing());

        // Failure 7 gets the generic message, while failure 3 has a message of its own. The looper
        // must run after the click before the tracker is seen finishing.
        tracker.onLoadFail(7);
        assertEquals(app.getString(R.string.rentatix_errorOops),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tracker.onLoadFail(3);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rentatix_noPreviewSizeError), shadowOf(failure).getMessage().toString());
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.isFinishing());
    }

    @Test
    public void lowSpaceAndLocationOffAreWarningsThatSetupGoesOnFrom() throws Exception {
        // No free space is registered, so StatFs reports none
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // No free space and location off give warnings 101 and 102, both told before "loaded", and
        // setup still reaches the end.
        DataManager.getInstance(app, TAG, VERSION).startSetup(first);

        waitFor(() -> first.events.contains("loaded"));

        assertEquals(Arrays.asList("warning 101", "warning 102", "loaded"), first.events);
    }

    @Test
    public void integrityMismatchFailsOnceAndCleansUp() throws Exception {
        TestDevice.giveFreeSpace(app);
        final Resources real = app.getResources();
        // Only rentatix_res is replaced, so its md5 no longer matches its line in
        // rentatix_checksums while every other resource still reads as shipped.
        final Resources tampered = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return id == R.raw.rentatix_res ? new ByteArrayInputStream("tampered\n".getBytes())
                        : super.openRawResource(id);
            }
        };
        Context device = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning itself as the application context keeps the tampered resources in use
                // wherever the application context is asked for.
                return this;
            }

            @Override
            public Resources getResources() {
                return tampered;
            }
        };
        DataManager dataManager = DataManager.getInstance(device, TAG, VERSION);
        final List<String> kernelStatus = Collections.synchronizedList(new ArrayList<String>());
        dataManager.getKernel().addStatusListener(new StatusListener() {
            @Override
            public void onReady() {
                kernelStatus.add("ready");
            }

            @Override
            public void onError(int errorType) {
                kernelStatus.add("error");
            }

            @Override
            public void onIdle() {
                kernelStatus.add("idle");
            }
        });
        dataManager.startSetup(first);

        // Kernel idle marks the end of the run, and settle lets any late callback arrive before
        // counting.
        waitFor(() -> kernelStatus.contains("idle"));
        settle();

        assertTrue(first.events.toString(), first.events.contains("fail 6"));
        // Exactly one final event, whether a failure or "loaded", so the mismatch is told only
        // once.
        assertEquals(1, first.events.stream().filter(e -> e.startsWith("fail") || e.equals("loaded")).count());
        assertTrue(kernelStatus.contains("idle"));
    }

    @Test
    public void secondStartWhilePendingSupersedesTheFirstCallback() throws Exception {
        DataManager dataManager = readyDevice();
        dataManager.startSetup(first);
        // Starting again before the first run ends replaces the first callback, which is told
        // reason 0 and nothing else.
        dataManager.startSetup(second);

        waitFor(() -> second.events.contains("loaded"));

        assertEquals(Arrays.asList("fail 0"), first.events);
        assertEquals(Arrays.asList("loaded"), second.events);
    }

    @Test
    public void startAfterReadyLoadsAgainWithoutRerunningTheTasks() throws Exception {
        DataManager dataManager = readyDevice();
        dataManager.startSetup(first);
        waitFor(() -> first.events.contains("loaded"));
        // The channel rows are deleted after setup, so a rerun of the setup tasks would show up as
        // rows stored again.
        dataManager.getDataStore().getWritableDatabase().delete("channels", null, null);

        dataManager.startSetup(second);
        // A single looper pass is enough for "loaded", because setup is already done; the empty
        // store after settling shows the tasks did not run again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded"), second.events);
        settle();
        assertEquals(Collections.emptyList(), storedIds(dataManager));
    }
}
