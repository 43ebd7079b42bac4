/*
 * Shows a progress bar while the shared data manager runs setup, then reacts to how setup ends and
 * to events from the augmentation host. onCreate reads the user agent tag and app version extras,
 * gets or creates the data manager with them, registers this activity as the host's event handler
 * and starts setup with itself as the callback. Setup reports back through onLoaded, onLoadFail or
 * onLoadWarning. Data-required events go to the loader, which fetches the data on the data
 * manager's executor.
 */
package com.rentatix.rentatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rentatix.rentatix.application.AugmentationDataLoader;
import com.rentatix.rentatix.application.DataManager;
import com.rentatix.rentatix.application.RentatixSetupCallback;
import com.rentatix.rentatix.augmentationevents.AugmentationDataRequired;
import com.rentatix.rentatix.augmentationevents.AugmentationErrorEvent;
import com.rentatix.rentatix.augmentationevents.AugmentationEvent;
import com.rentatix.rentatix.augmentationevents.AugmentationEventHandler;

/**
 * The AR browser's tracker screen: runs setup, then handles the augmentation events.
 */
public class TrackerActivity extends Activity implements RentatixSetupCallback, AugmentationEventHandler {
    /**
     * Keys of the string extras that onCreate reads; the launch intent factory sets both.
     */
    public static final String EXTRA_USER_AGENT_TAG = "com.rentatix.rentatix.USER_AGENT_TAG";
    public static final String EXTRA_APP_VERSION = "com.rentatix.rentatix.APP_VERSION";

    private final AugmentationDataLoader dataLoader = new AugmentationDataLoader();
    private ProgressBar progressIndicator;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentatix_tracker);
        progressIndicator = findViewById(R.id.rentatix_progress_indicator);
        // Stays visible until onLoaded hides it; a failed setup leaves it showing behind the
        // dialog.
        progressIndicator.setVisibility(View.VISIBLE);

        // The tag and version become the User-Agent header of every server request, as
        // tag/version.
        final DataManager dataManager = DataManager.getInstance(this,
                getIntent().getStringExtra(EXTRA_USER_AGENT_TAG), getIntent().getStringExtra(EXTRA_APP_VERSION));
        // Set before startSetup, so the handler is already in place while setup runs.
        dataManager.getAugmentationHost().setEventHandler(this);
        dataManager.startSetup(this);
    }

    @Override
    public void onLoaded() {
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Tells the user why setup failed; the dialog's button finishes the screen.
     */
    @Override
    public void onLoadFail(final int reason) {
        // Codes not listed fall to the generic message; for example, reason 4 shows
        // rentatix_errorOops.
        final int message;
        switch (reason) {
            case 1:
                message = R.string.rentatix_sdCardError;
                break;
            case 2:
                message = R.string.rentatix_databaseError;
                break;
            case 3:
                message = R.string.rentatix_noPreviewSizeError;
                break;
            case 5:
                message = R.string.rentatix_nativeCodeError;
                break;
            case 8:
                message = R.string.rentatix_noTrActInManifestError;
                break;
            default:
                message = R.string.rentatix_errorOops;
                break;
        }
        // Not cancelable, so back can't close the dialog and the user has to press OK.
        new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Tells the user of a warning; dismissing it goes on.
     */
    @Override
    public void onLoadWarning(final int warning) {
        // Unlisted codes, such as 103, show the generic warning text.
        final int message;
        switch (warning) {
            case 101:
                message = R.string.rentatix_lowSDCardSpaceError;
                break;
            case 102:
                message = R.string.rentatix_location_services_off_error;
                break;
            default:
                message = R.string.rentatix_errorWarning;
                break;
        }
        // A null button listener only dismisses the dialog, and back closes it too, so the
        // activity stays open.
        new AlertDialog.Builder(this).setCancelable(true).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onAugmentationEvent(final AugmentationEvent event) {
        // Events of any other type are ignored; error events only show a toast.
        if (event instanceof AugmentationDataRequired) {
            dataLoader.load((AugmentationDataRequired) event);
        } else if (event instanceof AugmentationErrorEvent) {
            Toast.makeText(this, R.string.rentatix_download_error, Toast.LENGTH_LONG).show();
        }
    }
}
