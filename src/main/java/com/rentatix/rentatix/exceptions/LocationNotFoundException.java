package com.rentatix.rentatix.exceptions;

/**
 * Thrown when the device has no location fix.
 */
public class LocationNotFoundException extends Exception {
    /**
     * A fixed version id, so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public LocationNotFoundException(String message) {
        super(message);
    }
}
