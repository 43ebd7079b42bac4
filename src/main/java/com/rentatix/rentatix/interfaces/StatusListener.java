package com.rentatix.rentatix.interfaces;

/**
 * Told of the kernel's status changes.
 */
public interface StatusListener {
    /**
     * One method for each kernel status: ready, error and idle.
     */
    void onReady();

    void onError(int errorType);

    void onIdle();
}
