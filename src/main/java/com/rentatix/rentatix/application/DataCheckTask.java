/*
 * Kernel step of setup: it fails with reason 2 if there is no data store, otherwise it starts the
 * kernel, whose readiness later releases a setup permit through SetupListener.
 */
package com.rentatix.rentatix.application;

final class DataCheckTask implements Runnable {
    final AppSetup setup;

    DataCheckTask(AppSetup setup) {
        this.setup = setup;
    }

    @Override
    public final void run() {
        if (DataManager.getInstance().getDataStore() == null) {
            setup.reportFailure(2);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
        } else {
            setup.dataManager.getKernel().addStatusListener(setup.statusListener);
            setup.dataManager.getKernel().start();
        }
    }
}
