/*
 * An immutable pair of coordinates, made from two doubles or from an Android Location, and read
 * back through two getters.
 */
package com.rentatix.rentatix;

import android.location.Location;

/**
 * A latitude and longitude in degrees.
 */
public final class LatLong {
    private final double latitude;
    private final double longitude;

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Only latitude and longitude are taken from the Location; its other readings are not kept.
     */
    public LatLong(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }
}
