/*
 * Robolectric tests of channel syncing against the ChannelServer stub. Before each test the device
 * gets free space and a fix at 51.5074, -0.1278, and the DataManager is fetched with TestDevice's
 * tag and version. A test then starts setup or ChannelSync, may stop it, moves the device and
 * advances the main looper's clock. It checks the requests the stub logged and the ids read from
 * the channels table. After each test the DataManager is cleaned up and the stub, if one was made,
 * is stopped.
 */
package com.rentatix.rentatix.application;

import static com.rentatix.rentatix.application.TestDevice.TAG;
import static com.rentatix.rentatix.application.TestDevice.VERSION;
import static com.rentatix.rentatix.application.TestDevice.settle;
import static com.rentatix.rentatix.application.TestDevice.storedIds;
import static com.rentatix.rentatix.application.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.rentatix.stubs.ChannelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DataManager dataManager;
    /**
     * Stays null until a test starts the stub, so cleanUp stops only a server that was made.
     */
    private ChannelServer server = null;

    @Before
    public void device() {
        TestDevice.giveFreeSpace(app);
        // These coordinates are the ones the first expected /channels query must carry.
        TestDevice.moveTo(app, 51.5074, -0.1278);
        dataManager = DataManager.getInstance(app, TAG, VERSION);
    }

    @After
    public void cleanUp() {
        // Runs after every test, passed or failed, so state is reset for the next one.
        dataManager.cleanUp();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void setupSyncsTheChannelsNearTheDevice() throws Exception {
        server = TestDevice.startServer(app);
        dataManager.startSetup(new TestDevice.Recorder());

        // waitFor gives up silently after about 5 s, so a timeout shows up as a failed assertion
        // below.
        waitFor(() -> storedIds(dataManager).contains("thames"));

        // The list is asked for first, at the device's position; then the data of exactly the
        // three ids the list returned.
        assertEquals(Arrays.asList("/channels?lat=51.5074&lng=-0.1278", "/channeldata?ids=thames,market,gallery"),
                server.getRequests());
        // Alphabetic because storedIds sorts by id; setup also leaves help and welcome beside the
        // three synced channels.
        assertEquals(Arrays.asList("gallery", "help", "market", "thames", "welcome"), storedIds(dataManager));
    }

    @Test
    public void failedListIsAskedAgainAfterTenSeconds() throws Exception {
        ChannelSync.start(); // no server yet: the list request fails
        // Two settle rounds, about 100 ms, let the request fail before the stub starts, so any
        // later request can only be the retry.
        settle();
        settle();
        server = TestDevice.startServer(app);

        // Nine seconds in, no retry has reached the server; one more second, ten in all, brings
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        settle();
        assertTrue(server.getRequests().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> storedIds(dataManager).contains("thames"));
        // Only the three synced ids here, since ChannelSync.start alone stores no help or welcome
        // rows.
        assertEquals(Arrays.asList("gallery", "market", "thames"), storedIds(dataManager));
    }

    @Test
    public void aStoppedSyncDropsItsRetry() throws Exception {
        ChannelSync.start(); // no server yet: the list request fails
        settle();
        settle();
        // Stopping before the ten seconds pass must cancel the pending retry, checked by the empty
        // log after the full ten seconds.
        ChannelSync.stop();
        server = TestDevice.startServer(app);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void onlyAMoveOfMoreThanTheBoundAsksAgain() throws Exception {
        server = TestDevice.startServer(app);
        ChannelSync.start();
        waitFor(() -> storedIds(dataManager).contains("thames"));
        dataManager.startServices();

        // Updates come at most once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestDevice.moveTo(app, 51.5074 + 0.004, -0.1278);
        settle();
        // A move of 0.004 degrees adds nothing to the list and data requests of the first sync.
        assertEquals(2, server.getRequests().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both moves are measured from the start point: 51.5074 + 0.006 = 51.5134, which the third
        // request's lat must begin with.
        TestDevice.moveTo(app, 51.5074 + 0.006, -0.1278);
        waitFor(() -> server.getRequests().size() > 2);
        // The request itself is the failure message, so a wrong query is shown.
        assertTrue(server.getRequests().get(2), server.getRequests().get(2).startsWith("/channels?lat=51.513"));
    }

    @Test
    public void stopCancelsSoNoResultArrives() throws Exception {
        server = TestDevice.startServer(app);
        ChannelSync.start();
        ChannelSync.stop();

        waitFor(() -> !server.getRequests().isEmpty());
        settle();

        // The list request still reaches the server, but after stop no /channeldata follows and
        // thames is never stored.
        assertEquals(1, server.getRequests().size());
        assertFalse(storedIds(dataManager).contains("thames"));
    }

    @Test
    public void aStoppedSyncNoLongerFollowsTheDevice() throws Exception {
        server = TestDevice.startServer(app);
        ChannelSync.start();
        waitFor(() -> server.getRequests().size() == 2);
        ChannelSync.stop();
        ChannelSync.start();
        // Two requests from each start, list and data, make four.
        waitFor(() -> server.getRequests().size() == 4);
        dataManager.startServices();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestDevice.moveTo(app, 51.5074 + 0.006, -0.1278);
        waitFor(() -> server.getRequests().size() > 5);
        settle();

        // Two /channels from the two starts plus one from the move; a first sync still following
        // the device would make four.
        assertEquals(3, server.getRequests().stream().filter(r -> r.startsWith("/channels?")).count());
    }
}
