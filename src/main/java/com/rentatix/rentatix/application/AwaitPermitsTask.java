/*
 * Waits on an executor thread for four permits on the setup semaphore, which resource preloading,
 * context init, the integrity check and the kernel-ready listener each release, then finishes
 * setup.
 */
package com.rentatix.rentatix.application;

final class AwaitPermitsTask implements Runnable {
    final AppSetup setup;

    AwaitPermitsTask(AppSetup setup) {
        this.setup = setup;
    }

    @Override
    public final void run() {
        try {
            setup.permits.acquire(4);
            setup.finishSetup();
        } catch (InterruptedException e) {
            setup.reportFailure(7);
            if (DataManager.getInstance() != null) {
                DataManager.getInstance().cleanUp(); // clean up after the failure
            }
        }
    }
}
