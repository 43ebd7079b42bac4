package com.rentatix.rentatix.exceptions;

/**
 * Thrown when the AR browser cannot be launched with the values it was given.
 */
public class RentatixLaunchException extends Exception {
    /**
     * A fixed version id, so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public RentatixLaunchException(String message) {
        super(message);
    }
}
