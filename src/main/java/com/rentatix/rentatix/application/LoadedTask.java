/*
 * Marks setup ready, so the next start goes straight to finishSetup, then notifies and clears the
 * callback.
 */
package com.rentatix.rentatix.application;

final class LoadedTask implements Runnable {
    final AppSetup setup;

    LoadedTask(AppSetup setup) {
        this.setup = setup;
    }

    @Override
    public final void run() {
        setup.ready = true;
        setup.callback.onLoaded();
        setup.callback = null;
    }
}
