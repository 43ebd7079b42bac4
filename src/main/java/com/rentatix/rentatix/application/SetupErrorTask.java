package com.rentatix.rentatix.application;

/**
 * Tells the callback of a warning; the callback is kept for the result.
 */
final class SetupErrorTask implements Runnable {
    final AppSetup setup;
    final int error;

    SetupErrorTask(AppSetup setup, int error) {
        this.setup = setup;
        this.error = error;
    }

    @Override
    public final void run() {
        // With no callback set, the warning is dropped and nothing else happens.
        if (setup.callback != null) {
            setup.callback.onLoadWarning(error);
        }
    }
}
