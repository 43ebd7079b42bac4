/*
 * Checks resource integrity during setup, releasing one setup permit when ResourceChecker reports
 * success. A false result and any Exception both become failure 6 with cleanup and logging, and
 * neither path releases a permit.
 */
package com.rentatix.rentatix.application;

import android.util.Log;

import com.rentatix.rentatix.integrity.ResourceChecker;

final class IntegrityTask implements Runnable {
    final AppSetup setup;

    IntegrityTask(AppSetup setup) {
        this.setup = setup;
    }

    @Override
    public final void run() {
        try {
            if (new ResourceChecker(DataManager.getInstance()).check()) {
                setup.permits.release();
            } else {
                setup.reportFailure(6);
                if (DataManager.getInstance() != null) {
                    DataManager.getInstance().cleanUp(); // clean up after the failure
                }
                Log.e("RentatixKernel", "Resource integrity check failed");
            }
        } catch (Exception e) {
            setup.reportFailure(6);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
            AppSetup.logger.error(e);
        }
    }
}
