package com.rentatix.rentatix.actions;

/**
 * Why a server request failed: the HTTP status (0 when no reply came) and a message.
 */
public final class RequestError {
    private final int status;
    private final String message;

    public RequestError(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public final String toString() {
        // For example "404 Not Found", or "0" followed by the exception's message.
        return status + " " + message;
    }
}
