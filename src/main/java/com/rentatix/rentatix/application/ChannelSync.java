/*
 * Keeps channel data in step with the device location through one lazily created instance.
 * Creating it registers a kernel status listener and a location listener; location changes and
 * kernel readiness then call updateLocation, which requests a new channel list unless one is in
 * flight or the device is still near the last requested spot. A successful list response leads to
 * a channel data request through the callbacks. stop cancels both requests, drops any pending list
 * retry and unregisters the listeners.
 */
package com.rentatix.rentatix.application;

import com.rentatix.rentatix.LatLong;
import com.rentatix.rentatix.actions.ChannelDataRequest;
import com.rentatix.rentatix.actions.ChannelListRequest;
import com.rentatix.rentatix.actions.RequestCallback;
import com.rentatix.rentatix.exceptions.LocationNotFoundException;
import com.rentatix.rentatix.interfaces.LocationUpdateListener;
import com.rentatix.rentatix.interfaces.StatusListener;
import com.rentatix.rentatix.location.LocationProvider;

import java.util.List;

public final class ChannelSync implements LocationUpdateListener {
    static final TagLogger logger = new TagLogger("chsync");
    private final int retries;
    private final LatLong unusedLocation = null;

    LatLong lastLocation;

    private boolean started;
    boolean active;

    final LocationProvider locationProvider;

    private final RequestCallback<List<String>> listCallback;
    final RequestCallback<List<String>> dataCallback;
    ChannelListRequest listRequest;
    ChannelDataRequest dataRequest;
    private final StatusListener lifecycleListener;

    private static ChannelSync instance = null;
    private static final Object instanceLock = new Object();

    private ChannelSync() {
        retries = 0;
        lastLocation = null;
        listRequest = null;
        dataRequest = null;
        started = false;
        active = false;
        listCallback = new ListRequestCallback(this);
        dataCallback = new ChannelDataCallback(this);
        lifecycleListener = new ChannelLifecycleListener(this);

        DataManager d = DataManager.getInstance();
        d.getKernel().addStatusListener(lifecycleListener);
        locationProvider = d.getLocationProvider();
        locationProvider.addLocationListener(this);
    }

    /**
     * Setting started forces the following updateLocation to request a list even if the device has
     * not moved, unless a list request is already in flight.
     */
    public static void start() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new ChannelSync();
            }
        }
        instance.started = true;
        instance.updateLocation(instance.locationProvider.getLastLocation());
    }

    public static void stop() {
        ChannelSync i = instance;
        if (i != null) {
            if (i.listRequest != null) {
                i.listRequest.cancel();
            }
            if (i.dataRequest != null) {
                i.dataRequest.cancel();
            }
            // Drops a pending list retry, detaches the listeners registered in the constructor and
            // clears the instance.
            DataManager.getInstance().getHandler().removeCallbacksAndMessages(i.listCallback);
            DataManager.getInstance().getKernel().removeStatusListener(i.lifecycleListener);
            i.locationProvider.removeLocationListener(i);
            instance = null;
        }
    }

    /**
     * A new list request is sent when none is pending and any of these holds: the cycle went
     * inactive, start was just called, no location was recorded yet, or the device has moved away.
     * The request uses latLng, but nearness is judged from the provider's current location.
     */
    final void updateLocation(LatLong latLng) {
        if (listRequest != null) {
            // A channel list request is already in progress
        } else if ((!active) || (started) || (lastLocation == null) || (!isNearLastLocation())) {
            listRequest = new ChannelListRequest(latLng, listCallback);
            DataManager.getInstance().submit(listRequest);
            lastLocation = latLng;
            started = false;
            active = true;
        } else {
            // Still near the last location, nothing to reload
        }
    }

    /**
     * Near means within 0.005 degrees on both axes: with a last location of 51.500, -0.120 and a
     * current one of 51.504, -0.126, the latitude gap 0.004 passes but the longitude gap 0.006
     * fails, so the result is false. An unknown current location also counts as not near.
     */
    private boolean isNearLastLocation() {
        LatLong loc;
        boolean inBounds = false;
        try {
            loc = new LatLong(DataManager.getInstance().getLocationProvider().getCurrentLocation());
            if ((Math.abs(loc.getLatitude() - lastLocation.getLatitude()) <= 0.005)
                    && ((Math.abs(loc.getLongitude() - lastLocation.getLongitude()) <= 0.005))) {
                inBounds = true;
            }
        } catch (LocationNotFoundException e) {
            // Nothing to do as inBounds start false
        }
        return inBounds;
    }

    @Override
    public final void onLocationChanged(LatLong latLng) {
        updateLocation(latLng);
    }
}
