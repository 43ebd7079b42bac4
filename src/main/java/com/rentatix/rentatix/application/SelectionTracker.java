package com.rentatix.rentatix.application;

/**
 * Holds the augmentation that the user has selected.
 */
final class SelectionTracker {
    /**
     * Volatile so that a reset made on one thread is seen by the others.
     */
    private static volatile String selectedAugmentationId = null;

    private SelectionTracker() {
    }

    /**
     * Clears the selection.
     */
    static void reset() {
        selectedAugmentationId = null;
    }
}
