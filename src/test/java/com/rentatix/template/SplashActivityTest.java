/*
 * Robolectric tests of SplashActivity. They check its timed launch of TrackerActivity and that
 * leaving the screen holds the launch back until it returns. They also check that the
 * launch-intent factory refuses an empty or null value, and how the activity's dialog 1001 reacts
 * to back and to its OK button.
 */
package com.rentatix.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.rentatix.rentatix.RentatixCustomIntentFactory;
import com.rentatix.rentatix.TrackerActivity;
import com.rentatix.rentatix.exceptions.RentatixLaunchException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsTheTrackerWithTheTwoStringsAfterFourSecondsAndFinishes() {
        // setup() takes the activity through create, start and resume, so the splash timer is
        // already running.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // At 3900 ms nothing is launched; the next 100 ms reach exactly 4000 ms, when the tracker
        // must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the tag and version the splash hands to the tracker.
        assertEquals("HTLivePage", intent.getStringExtra(TrackerActivity.EXTRA_USER_AGENT_TAG));
        assertEquals("1.0", intent.getStringExtra(TrackerActivity.EXTRA_APP_VERSION));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashStartsNothingUntilItIsBack() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Leaves the screen after 2000 of the 4000 ms.
        controller.pause().stop();
        // 8000 ms in all, well past the launch time, and still nothing starts while the activity
        // is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertNull(shadowOf(splash).getNextStartedActivity());

        controller.restart().start().resume();
        // 4000 ms after returning the tracker has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(TrackerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void factoryRefusesAnEmptyValue() {
        // An empty tag and a null version each make the factory throw instead of building an
        // intent.
        assertThrows(RentatixLaunchException.class, () -> RentatixCustomIntentFactory.getRentatixLaunchIntent(
                RuntimeEnvironment.getApplication(), "", "1.0"));
        assertThrows(RentatixLaunchException.class, () -> RentatixCustomIntentFactory.getRentatixLaunchIntent(
                RuntimeEnvironment.getApplication(), "HTLivePage", null));
    }

    @Test
    public void errorDialogOkFinishesTheSplashAndBackOnlyDismisses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric's showDialog skips onCreateDialog(int, Bundle), so the dialog is made here
        AlertDialog dialog = (AlertDialog) splash.onCreateDialog(1001, null);

        dialog.show();
        // Back only closes the dialog; the splash keeps running.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(splash.isFinishing());

        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog passes button clicks to a handler on the main looper, so idle runs the click
        // listener before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
