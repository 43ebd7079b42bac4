package com.rentatix.rentatix.augmentationevents;

/**
 * Raised when an augmentation's overlay data could not be had.
 */
public class AugmentationErrorEvent extends AugmentationEvent {

    /**
     * Carries only the id; the event's type is what tells of the failure.
     */
    public AugmentationErrorEvent(String augmentationId) {
        super(augmentationId);
    }
}
