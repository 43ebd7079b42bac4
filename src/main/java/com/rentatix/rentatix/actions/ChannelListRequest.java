/*
 * Asks for the channel ids near a location and returns the reply's non-empty lines, one id each,
 * to the callback given at construction.
 */
package com.rentatix.rentatix.actions;

import com.rentatix.rentatix.LatLong;

import java.util.List;

/**
 * Asks the server for the ids of the channels near a location.
 */
public final class ChannelListRequest extends ServerRequest<List<String>> {
    private final LatLong location;

    public ChannelListRequest(LatLong location, RequestCallback<List<String>> callback) {
        super(callback);
        this.location = location;
    }

    @Override
    protected final String getURL(String serverURL) {
        // Coordinates use Double's default text form, unencoded: 51.5 and -0.12 give
        // channels?lat=51.5&lng=-0.12.
        return serverURL + "channels?lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
    }

    @Override
    protected final List<String> parse(String reply) {
        return lines(reply);
    }
}
