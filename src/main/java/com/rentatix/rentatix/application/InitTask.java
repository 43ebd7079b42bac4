/*
 * Posted to the handler by AppSetup.start, it initialises the data manager and only then queues
 * ContextInitTask, so context setup never runs after a failed initialisation. Numbered exceptions
 * are mapped to failure reasons by message id: the preview size message gives 3, the manifest
 * message gives 8 and any other id gives 4, while ExceptionInInitializerError and
 * NoClassDefFoundError give 5. Every failure path logs, reports the reason and then cleans up the
 * data manager.
 */
package com.rentatix.rentatix.application;

import com.rentatix.rentatix.R;
import com.rentatix.rentatix.exceptions.RentatixNumberedException;

final class InitTask implements Runnable {
    final AppSetup setup;

    InitTask(AppSetup setup) {
        this.setup = setup;
    }

    @Override
    public final void run() {
        try {
            setup.dataManager.initialise();
            // Queued on the executor rather than called inline, so it does not run inside this
            // handler callback.
            setup.dataManager.getExecutor().execute(setup.contextInitTask);
        } catch (RentatixNumberedException e) {
            AppSetup.logger.error(e);
            if (e.getMessageId() == R.string.rentatix_noPreviewSizeError) {
                setup.reportFailure(3);
                if (DataManager.getInstance() != null) {
                    DataManager.getInstance().cleanUp(); // clean up after the failure
                }
            } else if (e.getMessageId() == R.string.rentatix_noTrActInManifestError) {
                setup.reportFailure(8);
                if (DataManager.getInstance() != null) {
                    DataManager.getInstance().cleanUp(); // clean up after the failure
                }
            } else {
                setup.reportFailure(4);
                if (DataManager.getInstance() != null) {
                    DataManager.getInstance().cleanUp(); // clean up after the failure
                }
            }
        } catch (ExceptionInInitializerError e) {
            AppSetup.logger.error(e);
            setup.reportFailure(5);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
        } catch (NoClassDefFoundError e) {
            AppSetup.logger.error(e);
            setup.reportFailure(5);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
        }
    }
}
