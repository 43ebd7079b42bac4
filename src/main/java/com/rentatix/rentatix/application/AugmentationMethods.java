package com.rentatix.rentatix.application;

import com.rentatix.rentatix.augmentationevents.AugmentationEventHandler;
import com.rentatix.rentatix.interfaces.AugmentationHost;

/**
 * The application's side of the AR engine: holds the handler its events go to.
 */
public final class AugmentationMethods implements AugmentationHost {
    /**
     * The handler is volatile because it is set by a screen and read by whatever thread asks for
     * it. It stays null until a screen sets it.
     */
    private volatile AugmentationEventHandler eventHandler = null;

    /**
     * Instances come through DataManager.getAugmentationHost.
     */
    AugmentationMethods() {
    }

    @Override
    public final AugmentationEventHandler getEventHandler() {
        return eventHandler;
    }

    public final void setEventHandler(AugmentationEventHandler handler) {
        eventHandler = handler;
    }
}
