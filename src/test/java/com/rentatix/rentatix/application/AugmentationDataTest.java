/*
 * Tests the path of an augmentation's overlay request. Each test serves files from stubs/data
 * through ChannelServer at the manifest's server URL. The first test raises events through the
 * event handler that launching the tracker installs. A found overlay's XML is handed back on the
 * event, and a failure shows a toast. The second test puts a collecting handler on the
 * augmentation host and calls AugmentationDataLoader directly, checking that suppressErrors stops
 * the error event.
 */
package com.rentatix.rentatix.application;

import static com.rentatix.rentatix.application.TestDevice.TAG;
import static com.rentatix.rentatix.application.TestDevice.VERSION;
import static com.rentatix.rentatix.application.TestDevice.settle;
import static com.rentatix.rentatix.application.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rentatix.rentatix.R;
import com.rentatix.rentatix.RentatixCustomIntentFactory;
import com.rentatix.rentatix.TrackerActivity;
import com.rentatix.rentatix.augmentationevents.AugmentationDataRequired;
import com.rentatix.rentatix.augmentationevents.AugmentationErrorEvent;
import com.rentatix.rentatix.augmentationevents.AugmentationEvent;
import com.rentatix.rentatix.augmentationevents.AugmentationEventHandler;
import com.rentatix.stubs.ChannelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AugmentationDataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChannelServer server;
    private String serverURL;

    @Before
    public void device() throws Exception {
        TestDevice.giveFreeSpace(app);
        // The server and its URL are set up before any DataManager exists, so the launched app
        // sends its requests to this server.
        server = TestDevice.startServer(app);
        serverURL = TestDevice.serverURL(app);
    }

    @After
    public void cleanUp() {
        DataManager.getInstance().cleanUp();
        // The server is stopped after the data manager is cleaned up.
        server.stop();
    }

    @Test
    public void overlayReachesTheEngineAndAFailureIsToldToTheUser() throws Exception {
        Robolectric.buildActivity(TrackerActivity.class,
                RentatixCustomIntentFactory.getRentatixLaunchIntent(app, TAG, VERSION)).setup();
        // The handler is taken after the tracker is set up, so it is the handler the tracker's
        // setup left on the host.
        AugmentationEventHandler handler = DataManager.getInstance().getAugmentationHost().getEventHandler();
        final AugmentationDataRequired thames = new AugmentationDataRequired("thames", serverURL + "overlays/thames",
                "aug://thames", false, false);

        handler.onAugmentationEvent(thames);
        waitFor(() -> thames.getXml() != null);
        // The XML must equal the served file byte for byte, read as UTF-8.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/overlays/thames.xml")),
                StandardCharsets.UTF_8), thames.getXml());

        // The missing overlay has no file to serve, so the tracker's handler shows the download
        // error as a toast.
        handler.onAugmentationEvent(new AugmentationDataRequired("missing", serverURL + "overlays/missing",
                "aug://missing", true, false));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.rentatix_download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureRaisesTheErrorEventUnlessErrorsAreSuppressed() throws Exception {
        DataManager dataManager = DataManager.getInstance(app, TAG, VERSION);
        final List<AugmentationEvent> raised = Collections.synchronizedList(new ArrayList<AugmentationEvent>());
        // Every event the loader raises is collected in this list, from whatever thread raises it.
        dataManager.getAugmentationHost().setEventHandler(raised::add);
        AugmentationDataLoader loader = new AugmentationDataLoader();

        // The two requests differ only in suppressErrors, so only the second should raise an error
        // event.
        loader.load(new AugmentationDataRequired("suppressed", serverURL + "overlays/missing", "aug://s", false, true));
        loader.load(new AugmentationDataRequired("told", serverURL + "overlays/missing", "aug://t", false, false));
        // Waiting for both requests to reach the server, then settling, gives a late event from
        // the suppressed request time to appear before the count.
        waitFor(() -> server.getRequests().size() == 2 && !raised.isEmpty());
        settle();

        assertEquals(1, raised.size());
        assertTrue(raised.get(0) instanceof AugmentationErrorEvent);
        assertEquals("told", raised.get(0).getAugmentationId());
    }
}
