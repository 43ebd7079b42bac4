package com.rentatix.rentatix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.rentatix.rentatix.LatLong;
import com.rentatix.rentatix.exceptions.LocationNotFoundException;
import com.rentatix.rentatix.interfaces.LocationUpdateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's location, from Android's LocationManager, and its changes to the listeners.
 */
public final class LocationProvider implements LocationListener {
    private final LocationManager manager;
    /**
     * Copy-on-write, so listeners can be added or removed while an update is being delivered, with
     * no lock.
     */
    private final List<LocationUpdateListener> listeners = new CopyOnWriteArrayList<LocationUpdateListener>();
    /**
     * Written by updates on the main looper and read by any caller of getLastLocation.
     */
    private volatile LatLong lastLocation = null;

    public LocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return whether location services are on
     */
    public final boolean isEnabled() {
        // LocationManager.isLocationEnabled needs API level 28 or later.
        return manager.isLocationEnabled();
    }

    /**
     * @return the last location heard of, or the device's current fix, or null without either
     */
    public final LatLong getLastLocation() {
        LatLong latLng = lastLocation;
        if (latLng == null) {
            try {
                // Falls back to a provider's cached fix but does not store it; only updates set
                // lastLocation.
                latLng = new LatLong(getCurrentLocation());
            } catch (LocationNotFoundException e) {
                // No fix yet
            }
        }
        return latLng;
    }

    /**
     * @return the device's fix from the first enabled provider that has one
     */
    public final Location getCurrentLocation() throws LocationNotFoundException {
        // Only enabled providers are tried, in the order the manager lists them, and the first one
        // with a fix wins.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        throw new LocationNotFoundException("No location fix");
    }

    public final void addLocationListener(LocationUpdateListener listener) {
        listeners.add(listener);
    }

    public final void removeLocationListener(LocationUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks for the GPS provider's updates, told on the main thread.
     */
    public final void startUpdates() {
        // A 1000 ms minimum interval and a 0 m minimum distance give at most about one update a
        // second, however little the device moves.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
    }

    public final void stopUpdates() {
        manager.removeUpdates(this);
    }

    @Override
    public final void onLocationChanged(Location location) {
        LatLong latLng = new LatLong(location);
        lastLocation = latLng;
        // Every listener gets the same LatLong instance.
        for (LocationUpdateListener listener : listeners) {
            listener.onLocationChanged(latLng);
        }
    }
}
