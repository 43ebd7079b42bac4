package com.rentatix.rentatix.application;

/**
 * Told, on the data manager's handler, how setup goes.
 */
public interface RentatixSetupCallback {
    /**
     * Setup has completed and the application is ready.
     */
    void onLoaded();

    /**
     * Setup has ended in failure.
     * @param reason 0 when a later start took over, else the failure (1 to 8)
     */
    void onLoadFail(int reason);

    /**
     * Something went wrong that the user can go on from (101 low space, 102 location off,
     * 103 preload failed).
     */
    void onLoadWarning(int warning);
}
