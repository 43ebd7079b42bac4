package com.rentatix.rentatix.application;

import com.rentatix.rentatix.interfaces.StatusListener;

final class SetupListener implements StatusListener {
    final AppSetup setup;

    SetupListener(AppSetup appSetup) {
        setup = appSetup;
    }

    /**
     * Error status also counts as ready for setup so the permit count is not left short.
     */
    @Override
    public final void onReady() {
        finish();
    }

    @Override
    public final void onError(int errorType) {
        finish();
    }

    @Override
    public final void onIdle() {
    }

    /**
     * Removes itself first so later status changes release no extra permits.
     */
    private void finish() {
        // No more need to listen for status changed
        DataManager.getInstance().getKernel().removeStatusListener(this);
        // Now we are close to the start state synchronize the channels
        ChannelSync.start();
        // Signal that the kernel is ready
        setup.permits.release();
    }
}
