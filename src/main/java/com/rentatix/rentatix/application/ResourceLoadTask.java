/*
 * Preloads the configured raw resource; AppSetup queues this only when the id is positive.
 * Success, any Exception and OutOfMemoryError all release the permit, so a failed preload reports
 * the continuable error 103 without withholding its permit from the wait.
 */
package com.rentatix.rentatix.application;

import java.io.InputStream;

final class ResourceLoadTask implements Runnable {
    final AppSetup setup;

    ResourceLoadTask(AppSetup appSetup) {
        setup = appSetup;
    }

    @Override
    public final void run() {
        InputStream stream;
        try {
            stream = setup.dataManager.getResources().openRawResource(setup.preloadResourceId);
            ResourcePreloader.preload(setup.dataManager, stream);
            setup.permits.release();
        } catch (Exception e) {
            setup.reportError(103);
            AppSetup.logger.error(e);
            setup.permits.release();
        } catch (OutOfMemoryError e) {
            // The pre-load data may be too large to be loaded
            setup.reportError(103);
            AppSetup.logger.error(e);
            setup.permits.release();
        }
    }
}
