package com.rentatix.rentatix.augmentationevents;

/**
 * An event about one augmentation, raised to the host's event handler.
 */
public class AugmentationEvent {
    /**
     * Set once in the constructor; each event names exactly one augmentation.
     */
    private final String augmentationId;

    public AugmentationEvent(String augmentationId) {
        this.augmentationId = augmentationId;
    }

    public final String getAugmentationId() {
        return augmentationId;
    }
}
