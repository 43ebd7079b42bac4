/*
 * Feeds kernel status into ChannelSync: readiness triggers a channel refresh from the last known
 * location, while an error or idling clears active so the next update reissues the list request.
 */
package com.rentatix.rentatix.application;

import com.rentatix.rentatix.interfaces.StatusListener;

final class ChannelLifecycleListener implements StatusListener {
    final ChannelSync owner;

    ChannelLifecycleListener(ChannelSync c) {
        owner = c;
    }

    @Override
    public final void onReady() {
        owner.updateLocation(owner.locationProvider.getLastLocation());
    }

    @Override
    public final void onError(int errorCode) {
        owner.active = false;
    }

    @Override
    public final void onIdle() {
        owner.active = false;
    }
}
