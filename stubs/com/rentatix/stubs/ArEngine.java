package com.rentatix.stubs;

import com.rentatix.rentatix.augmentationevents.AugmentationDataRequired;
import com.rentatix.rentatix.interfaces.AugmentationHost;

/**
 * STAND-IN for the native AR engine, which is not part of this build. It raises
 * AugmentationDataRequired through the application's AugmentationHost, as the engine does when
 * an augmentation needs its overlay, and prints the XML that it gets back.
 */
public final class ArEngine {
    private final AugmentationHost host;

    public ArEngine(AugmentationHost host) {
        this.host = host;
    }

    /**
     * Asks the host for an augmentation's overlay.
     * @return the event raised, which holds the XML once it is handed back
     */
    public AugmentationDataRequired requestOverlay(final String augmentationId, String overlayURL,
                                                  String augmentationURL, boolean preview, boolean suppressErrors) {
        AugmentationDataRequired event = new AugmentationDataRequired(augmentationId, overlayURL, augmentationURL,
                preview, suppressErrors) {
            @Override
            public void provideData(String data) {
                super.provideData(data);
                System.out.println("[AR engine] overlay of " + augmentationId + ":\n" + data);
            }
        };
        System.out.println("[AR engine] needs the overlay of " + augmentationId + " from " + overlayURL);
        host.getEventHandler().onAugmentationEvent(event);
        return event;
    }
}
