package com.rentatix.rentatix.augmentationevents;

/**
 * Raised by the AR engine when an augmentation needs its overlay; the overlay's XML is handed
 * back to the engine through {@link #provideData(String)}.
 */
public class AugmentationDataRequired extends AugmentationEvent {
    private final String overlayURL;
    private final String augmentationURL;
    private final boolean preview;
    private final boolean suppressErrors;
    /**
     * Volatile so that XML handed over on one thread is seen by a thread polling getXml.
     */
    private volatile String xml;

    public AugmentationDataRequired(String augmentationId, String overlayURL, String augmentationURL,
                                    boolean preview, boolean suppressErrors) {
        super(augmentationId);
        this.overlayURL = overlayURL;
        this.augmentationURL = augmentationURL;
        this.preview = preview;
        this.suppressErrors = suppressErrors;
    }

    public final String getOverlayURL() {
        return overlayURL;
    }

    public final String getAugmentationURL() {
        return augmentationURL;
    }

    public final boolean isPreview() {
        return preview;
    }

    public final boolean isSuppressErrors() {
        return suppressErrors;
    }

    /**
     * Hands the overlay's XML to the engine.
     */
    public void provideData(String data) {
        // A later call replaces any XML given earlier.
        xml = data;
    }

    /**
     * Null until provideData has been called.
     */
    public final String getXml() {
        return xml;
    }
}
