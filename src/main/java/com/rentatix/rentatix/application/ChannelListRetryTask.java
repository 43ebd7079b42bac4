package com.rentatix.rentatix.application;

/**
 * Asks for the channel list again after a failure.
 */
final class ChannelListRetryTask implements Runnable {
    final ListRequestCallback callback;

    ChannelListRetryTask(ListRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ChannelSync sync = callback.owner;
        // Inactive makes the update request again whatever the distance.
        sync.active = false;
        // The list is asked for again at the last location the sync had.
        sync.updateLocation(sync.lastLocation);
    }
}
