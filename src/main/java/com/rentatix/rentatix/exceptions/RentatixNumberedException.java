package com.rentatix.rentatix.exceptions;

/**
 * An exception carrying the id of the string resource that tells the user what went wrong.
 */
public class RentatixNumberedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int messageId;

    public RentatixNumberedException(int messageId) {
        // The id goes into the message too, so logs show it without looking up the resource.
        super("Rentatix error, message id " + messageId);
        this.messageId = messageId;
    }

    public final int getMessageId() {
        return messageId;
    }
}
