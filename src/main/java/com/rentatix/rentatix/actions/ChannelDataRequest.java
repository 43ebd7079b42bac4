package com.rentatix.rentatix.actions;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the server for the data of channels: a line per channel, its id, a tab and its name.
 */
public final class ChannelDataRequest extends ServerRequest<List<String>> {
    private final List<String> channels;

    public ChannelDataRequest(List<String> channels, RequestCallback<List<String>> callback) {
        super(callback);
        this.channels = channels;
    }

    @Override
    protected final String getURL(String serverURL) throws IOException {
        // The ids are joined with commas and encoded as one value, so ["a","b"] is sent as
        // ids=a%2Cb. An empty list gives "ids=".
        return serverURL + "channeldata?ids=" + URLEncoder.encode(TextUtils.join(",", channels), "UTF-8");
    }

    @Override
    protected final List<String> parse(String reply) {
        return lines(reply);
    }
}
