package com.rentatix.rentatix.application;

/**
 * Tells a callback that a later start has taken its place.
 */
final class PreviousCallbackTask implements Runnable {
    final AppSetup setup;
    final RentatixSetupCallback previous;

    PreviousCallbackTask(AppSetup setup, RentatixSetupCallback previous) {
        this.setup = setup;
        this.previous = previous;
    }

    @Override
    public final void run() {
        // Reason 0 tells the replaced callback that a later start took over; it is not a failure
        // code from 1 to 8.
        previous.onLoadFail(0);
    }
}
