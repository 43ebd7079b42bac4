package com.rentatix.rentatix.augmentationevents;

/**
 * Receives the augmentation events that the AR engine and the loaders raise.
 */
public interface AugmentationEventHandler {
    /**
     * Every event kind comes through this one method, so handlers tell the kinds apart by class.
     */
    void onAugmentationEvent(AugmentationEvent event);
}
