package com.rentatix.rentatix.application;

import com.rentatix.rentatix.augmentationevents.AugmentationDataRequired;

/**
 * Fetches the overlay data that the AR engine asks for and hands it back.
 */
public final class AugmentationDataLoader {

    /**
     * Submits a request for the event's overlay.
     */
    public final void load(AugmentationDataRequired event) {
        // The request runs on the data manager's executor, and this method returns at once.
        DataManager.getInstance().submit(new AugmentationDataCallback(this, event.getOverlayURL(),
                event.getAugmentationURL(), event.isPreview(), event, event, event.isSuppressErrors(),
                event.getAugmentationId()));
    }

    /**
     * The XML is handed to the event that asked for it.
     */
    static void provideData(AugmentationDataRequired dataRequired, String xml) {
        dataRequired.provideData(xml);
    }
}
