package com.rentatix.rentatix.application;

import android.os.Handler;
import android.os.StatFs;

import com.rentatix.rentatix.interfaces.StatusListener;

import java.io.File;
import java.util.concurrent.Semaphore;

/**
 * Manages setup needed before the application is ready.
 */
public final class AppSetup {
    static final TagLogger logger = new TagLogger("setup");
    /**
     * Data manager that is doing the (re-)loading
     */
    final DataManager dataManager;
    /**
     * Cached result handler
     */
    RentatixSetupCallback callback;
    /**
     * Semaphore controlling how many tasks must complete before setup can finish
     */
    final Semaphore permits = new Semaphore(0);
    /**
     * Whether setup has already completed
     */
    boolean ready = false;
    /**
     * The resource id to preload
     */
    int preloadResourceId = 0;
    /**
     * Listener registered with the kernel to learn when it is ready
     */
    final StatusListener statusListener = new SetupListener(this);
    /**
     * Handler to post UI events onto
     */
    private final Handler handler;
    /**
     * Task that initialises the augmentation host
     */
    final Runnable contextInitTask = new ContextInitTask(this);
    /**
     * Task that checks the integrity of the resources
     */
    private final Runnable integrityTask = new IntegrityTask(this);
    /**
     * Task that pre-loads resources referenced by the app
     */
    private final Runnable resourceTask = new ResourceLoadTask(this);
    /**
     * Task that starts the kernel
     */
    private final Runnable kernelTask = new DataCheckTask(this);
    /**
     * Task that waits for the permits to be claimed by the other tasks and reports when ready for normal use
     */
    private final Runnable waitTask = new AwaitPermitsTask(this);

    /**
     * Takes the handler from the data manager, so all callback tasks run on that handler's thread.
     */
    AppSetup(DataManager d) {
        dataManager = d;
        handler = dataManager.getHandler();
    }

    /**
     * Starts setup, reporting the result to the given callback
     */
    final void start(RentatixSetupCallback listener) {
        final RentatixSetupCallback old;
        File store;
        StatFs fs;
        long free;

        // A second start while a callback is pending hands the previous callback to a task instead
        // of running setup again.
        old = callback;
        callback = listener;  // Cache new handler for success / failures
        if (old != null) {
            handler.post(new PreviousCallbackTask(this, old));
        } else if (ready) {
            // Setup already completed, so only the finishing steps and the loaded notification are
            // repeated.
            finishSetup();
        } else {
            handler.post(new InitTask(this));
            store = dataManager.getExternalFilesDir(null); // get the base data directory
            if (store == null) {
                // Without an external files directory setup cannot continue, and no background
                // tasks are started.
                reportFailure(1);
            } else {
                // Check there is enough free space on the device to hold everything
                fs = new StatFs(store.getAbsolutePath());
                // Multiplied separately in a long so large volumes do not overflow int arithmetic.
                free = fs.getAvailableBlocks();
                free *= fs.getBlockSize();
                // 20971520 bytes is 20 MiB; less free space is reported as a recoverable error,
                // not a failure.
                if (free < 20971520L) {
                    reportError(101);
                }
                if (!DataManager.getInstance().getLocationProvider().isEnabled()) {
                    reportError(102);
                }
                // Run the setup tasks in the background
                permits.drainPermits();
                // When nothing is to be preloaded its permit is released directly so the count of
                // four still holds.
                if (preloadResourceId > 0) {
                    dataManager.getExecutor().execute(resourceTask);
                } else {
                    permits.release();
                }
                dataManager.getExecutor().execute(kernelTask);
                dataManager.getExecutor().execute(integrityTask);
                dataManager.getExecutor().execute(waitTask);
            }
        }
    }

    /**
     * Sets the resource to be preloaded
     * @param resId Id of resource to be loaded
     */
    final void setPreloadResourceId(int resId) {
        // The value is used as a raw resource id; zero or less means no preload.
        preloadResourceId = resId;
    }

    /**
     * Reports that setup has ended in failure
     */
    final void reportFailure(int reason) {
        handler.post(new LoadFailTask(this, reason));
    }

    /**
     * Reports that something has gone wrong during setup but the user can elect to continue
     * @param error The error detected during setup
     */
    final void reportError(int error) {
        handler.post(new SetupErrorTask(this, error));
    }

    /**
     * Finishes setup once all setup tasks have completed
     */
    final void finishSetup() {
        // Runs on the executor thread that collected all permits, before the loaded notice is
        // posted.
        SelectionTracker.reset();
        dataManager.startServices();
        handler.post(new LoadedTask(this));
    }

    /**
     * Clears the ready flag so that the next start runs setup again
     */
    final void clearReady() {
        ready = false;
    }
}
