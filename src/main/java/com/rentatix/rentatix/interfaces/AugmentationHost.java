package com.rentatix.rentatix.interfaces;

import com.rentatix.rentatix.augmentationevents.AugmentationEventHandler;

/**
 * What the AR engine sees of the application: where its augmentation events go.
 */
public interface AugmentationHost {
    /**
     * The engine raises every augmentation event through the handler returned here.
     */
    AugmentationEventHandler getEventHandler();
}
