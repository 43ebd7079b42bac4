package com.rentatix.rentatix.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.rentatix.rentatix.R;
import com.rentatix.rentatix.TrackerActivity;
import com.rentatix.rentatix.actions.ServerRequest;
import com.rentatix.rentatix.exceptions.RentatixNumberedException;
import com.rentatix.rentatix.location.LocationProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application's shared parts, one per application: the kernel, the data store, location,
 * the server requests' executor and the setup that brings them up.
 */
public final class DataManager extends ContextWrapper {
    /**
     * Name of the manifest's meta-data that gives the server's base URL
     */
    public static final String SERVER_URL = "com.rentatix.rentatix.SERVER_URL";
    static final TagLogger logger = new TagLogger("data");

    /**
     * The field is volatile so the lock-free getInstance() sees an instance set under the lock.
     */
    private static volatile DataManager instance = null;

    /**
     * Request results and kernel status run on the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each request running at the same time gets a thread, and idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Kernel kernel = new Kernel(handler);
    private final LocationProvider locationProvider;
    private final AppSetup setup;
    private final String serverURL;
    private String userAgent;
    private DataStore dataStore = null;
    private AugmentationMethods augmentationHost = null;

    private DataManager(Context base) {
        super(base);
        locationProvider = new LocationProvider(this);
        try {
            // The value is read once, when the instance is made.
            serverURL = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(SERVER_URL);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        setup = new AppSetup(this);
        setup.setPreloadResourceId(R.raw.rentatix_res);
    }

    /**
     * This returns null until the getInstance with a context has run.
     */
    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Takes the data manager of the context's application, creating it on first use.
     */
    public static synchronized DataManager getInstance(Context context, String userAgentTag, String appVersion) {
        Context application = context.getApplicationContext();
        // The instance is kept while the application context is the same one.
        if ((instance == null) || (instance.getBaseContext() != application)) {
            instance = new DataManager(application);
        }
        // The user agent is set on every call, so the last caller's values hold: "myapp" and "2.1"
        // give "myapp/2.1".
        instance.userAgent = userAgentTag + "/" + appVersion;
        return instance;
    }

    /**
     * Starts setup, telling the callback how it goes.
     */
    public final void startSetup(RentatixSetupCallback callback) {
        setup.start(callback);
    }

    public final Handler getHandler() {
        return handler;
    }

    public final ExecutorService getExecutor() {
        return executor;
    }

    public final Kernel getKernel() {
        return kernel;
    }

    public final LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public final String getServerURL() {
        return serverURL;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    /**
     * @return the data store, opened on first use, or null when it can't be opened
     */
    public final synchronized DataStore getDataStore() {
        if (dataStore == null) {
            try {
                DataStore store = new DataStore(this);
                // Opening now makes a failure show here. The store is kept only once it opened, so
                // a later call tries again.
                store.getWritableDatabase();
                dataStore = store;
            } catch (SQLiteException e) {
                logger.error(e);
            }
        }
        return dataStore;
    }

    public final synchronized AugmentationMethods getAugmentationHost() {
        // The method is synchronized, so only one host is ever made.
        if (augmentationHost == null) {
            augmentationHost = new AugmentationMethods();
        }
        return augmentationHost;
    }

    /**
     * Checks that the tracker can run here: its activity is declared and the camera has a
     * preview size.
     */
    final void initialise() throws RentatixNumberedException {
        try {
            // The flags are 0 because only whether the activity is declared matters.
            getPackageManager().getActivityInfo(new ComponentName(this, TrackerActivity.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RentatixNumberedException(R.string.rentatix_noTrActInManifestError);
        }
        Camera camera;
        try {
            // Camera.open throws when the camera is in use, and gives null when there is no
            // back-facing camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new RentatixNumberedException(R.string.rentatix_cameraBeingUsedError);
        }
        if (camera == null) {
            throw new RentatixNumberedException(R.string.rentatix_noPreviewSizeError);
        }
        try {
            if (camera.getParameters().getSupportedPreviewSizes().isEmpty()) {
                throw new RentatixNumberedException(R.string.rentatix_noPreviewSizeError);
            }
        } finally {
            // The camera is released on both paths, including the throw above.
            camera.release();
        }
    }

    /**
     * Starts what runs once setup is done.
     */
    final void startServices() {
        locationProvider.startUpdates();
    }

    /**
     * Stops everything that setup started, so that the next start runs setup again.
     */
    public final void cleanUp() {
        locationProvider.stopUpdates();
        ChannelSync.stop();
        kernel.stop();
        // The store is closed under the lock that getDataStore holds, so a closed store is never
        // handed out. The next call opens a new one.
        synchronized (this) {
            if (dataStore != null) {
                dataStore.close();
                dataStore = null;
            }
        }
        setup.clearReady();
    }

    public final void submit(ServerRequest<?> request) {
        // This returns at once, and the request runs on a pool thread.
        executor.execute(request);
    }
}
