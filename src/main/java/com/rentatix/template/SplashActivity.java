/*
 * Shows a full-screen splash with a spinning indicator, then after four seconds starts the
 * Rentatix activity from an intent built from two string resources. A single Runnable is posted on
 * a Handler created in onCreate. onStop removes it and onRestart posts it again with the full
 * delay, so the wait starts over each time the screen returns. If the intent cannot be built, the
 * error is logged and a dialog opens whose OK button closes the activity.
 */
package com.rentatix.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.rentatix.rentatix.RentatixCustomIntentFactory;
import com.rentatix.rentatix.R;
import com.rentatix.rentatix.exceptions.RentatixLaunchException;

/**
 * Splash screen Activity to be shown after Launch
 */
public class SplashActivity extends Activity {

    /**
     * This id is passed to showDialog and matched again in onCreateDialog.
     */
    private static final int ERROR_DIALOG = 1001;

    // number of milli secs to display splash screen
    private static final long SPLASH_DURATION_MS = 4000;

    private Handler handler;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // The full-screen flag is set before the content view is inflated.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.launchsplash);

        // rotate loading spinner
        final ProgressBar loadingIcon = findViewById(R.id.loadingIcon);
        loadingIcon.setIndeterminate(true);

        // Start Rentatix after SPLASH_DURATION_MS
        handler = new Handler();
        // The field initialiser has already created the runnable by the time onCreate runs. The
        // Handler is built on the main thread, so the launch runs on the UI thread.
        handler.postDelayed(startRentatixRunnable, SPLASH_DURATION_MS);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the splash, by Back or otherwise, drops the pending start; onRestart posts it again.
        handler.removeCallbacks(startRentatixRunnable);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The delay restarts in full. For example, leaving after 3 s and coming back still means a
        // 4 s wait.
        handler.postDelayed(startRentatixRunnable, SPLASH_DURATION_MS);
    }

    private final Runnable startRentatixRunnable = new Runnable() {

        @Override
        public void run() {
            final Resources resources = getResources();
            try {
                final Intent rentatixIntent = RentatixCustomIntentFactory.getRentatixLaunchIntent(
                        SplashActivity.this,
                    resources.getString(R.string.userAgentTag), resources.getString(R.string.appVersion));
                startActivity(rentatixIntent);
                // Finishing the splash means Back from Rentatix does not return here.
                finish();
            } catch (RentatixLaunchException e) {
                Log.e(SplashActivity.class.getSimpleName(), "Error getting intent", e);
                 // The activity stays open behind the dialog, so the user sees the error.
                 showDialog(ERROR_DIALOG);
            }
        }
    };

    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        if (id == ERROR_DIALOG) {
            // Because the dialog is cancelable, Back only closes it; only OK finishes the
            // activity.
            return new AlertDialog.Builder(this).setCancelable(true)
                    .setMessage(com.rentatix.skinned.htlivepage.R.string.rentatix_nativeCodeError)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }
                    }).create();
        }

        // Any other id falls through to the default handling.
        return super.onCreateDialog(id, args);
    }

}
