/*
 * Delivers a setup failure reason on the handler thread and clears the callback, so a later
 * failure from the same run finds none and is dropped.
 */
package com.rentatix.rentatix.application;

final class LoadFailTask implements Runnable {
    final AppSetup setup;
    final int reason;

    LoadFailTask(AppSetup setup, int reason) {
        this.setup = setup;
        this.reason = reason;
    }

    @Override
    public final void run() {
        if (setup.callback != null) {
            setup.callback.onLoadFail(reason);
            setup.callback = null;
        }
    }
}
