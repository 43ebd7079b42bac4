/*
 * Requests an overlay's XML from the overlay URL itself rather than from the server's base URL,
 * passing the augmentation URL and the preview flag as query parameters. The no-argument super
 * constructor makes the request its own callback, so subclasses must implement onResult and
 * onFailure.
 */
package com.rentatix.rentatix.actions;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Fetches the XML of an augmentation's overlay; the request is its own callback.
 */
public abstract class DataRequest extends ServerRequest<String> implements RequestCallback<String> {
    private final String overlayURL;
    private final String augmentationURL;
    private final boolean preview;

    protected DataRequest(String overlayURL, String augmentationURL, boolean preview) {
        super();
        this.overlayURL = overlayURL;
        this.augmentationURL = augmentationURL;
        this.preview = preview;
    }

    @Override
    protected final String getURL(String serverURL) throws IOException {
        // serverURL is unused; the augmentation URL is UTF-8 form-encoded and preview is written
        // as true or false.
        return overlayURL + "?augmentation=" + URLEncoder.encode(augmentationURL, "UTF-8") + "&preview=" + preview;
    }

    @Override
    protected final String parse(String reply) {
        return reply;
    }
}
