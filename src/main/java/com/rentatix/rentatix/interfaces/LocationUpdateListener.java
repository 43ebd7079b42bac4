package com.rentatix.rentatix.interfaces;

import com.rentatix.rentatix.LatLong;

/**
 * Told when the device's location changes.
 */
public interface LocationUpdateListener {
    /**
     * Runs on the main looper when the update comes from LocationProvider.startUpdates.
     */
    void onLocationChanged(LatLong latLng);
}
